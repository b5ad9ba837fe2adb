package com.brinotia.study.dertastudy;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 41-46: profile, password, phone, Plus, about pages and posts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The Plus prices, a row the server keeps in its table Plus_Info. */
    static class PlusInfo extends BmobObject {
        String price_1 = "6元", price_2 = "30元", price_3 = "68元";
        String price_1_old = "6元", price_2_old = "36元", price_3_old = "98元";
        String price_1_discount = "null", price_2_discount = "八折", price_3_discount = "七折";
        String price_1_long = "600", price_2_long = "3000", price_3_long = "6800";

        PlusInfo() {
            setTableName("Plus_Info");
        }
    }

    /** A release in the server's table Ver. */
    static class Ver extends BmobObject {
        String ver;

        Ver(String ver) {
            this.ver = ver;
            setTableName("Ver");
        }
    }

    private static final SaveListener SAVED = new SaveListener() {
        public void onSuccess() {
        }

        public void onFailure(int code, String msg) {
            throw new AssertionError(msg);
        }
    };

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String pref(String key) {
        return app().getSharedPreferences("user", 0).getString(key, "");
    }

    /** Registers the user and logs in on the launcher's login panel. */
    private static void login(String username, String level) {
        Robo.user(username, "pw123", level, "0");
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        ((EditText) page.findViewById(R.id.username)).setText(username);
        ((EditText) page.findViewById(R.id.password)).setText("pw123");
        page.findViewById(R.id.sploginbtn1).performClick();
        Robo.idle();
        assertEquals("登录成功", Robo.toast());
    }

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
    }

    /** Clicks the view and returns the intent of the screen it starts. */
    private static Intent click(Activity from, int id) {
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(id).performClick();
        Robo.idle();
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void answer(int button) {
        ((AlertDialog) Robo.dialog()).getButton(button).performClick();
        Robo.idle();
    }

    private static EditText editIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void profileShowsTheUserCopiesTheIdSavesTheBioAndLogsOut() {
        login("lily", "0");
        FP fp = start(FP.class);
        User_info info = open(click(fp, R.id.fm_avatar), User_info.class);
        assertEquals("lily", text(info, R.id.userinfo_id_text));
        assertEquals("lily", text(info, R.id.userinfo_nickname_text));
        assertEquals("没有个人签名的人莫得灵魂", text(info, R.id.userinfo_bio_text));

        click(info, R.id.userinfo_id);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("lily", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(info, R.id.userinfo_bio);
        editIn(Robo.dialog().getWindow().getDecorView()).setText("天天向上");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("设置成功", Robo.toast());
        assertEquals("天天向上", text(info, R.id.userinfo_bio_text));
        assertEquals("天天向上", fm.fm_bio.getText().toString());
        assertEquals("天天向上", pref("bio"));

        click(info, R.id.userinfo_logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(StartPage.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertTrue(fp.isFinishing());
        assertEquals("", pref("username"));
        assertEquals(0, app().getSharedPreferences("user", 0).getInt("lon", 1));
    }

    @Test
    public void passwordChangeChecksTheOldPasswordAndTheRepeatAndKeepsTheUserFound() {
        login("lily", "0");
        Changepw change = open(click(start(User_info.class), R.id.userinfo_password), Changepw.class);

        click(change, R.id.login2);
        assertEquals("必填项目未完整", Robo.toast());
        type(change, R.id.oldpass, "wrong");
        type(change, R.id.password, "new456");
        click(change, R.id.login2);
        assertEquals("旧密码错误啦", Robo.toast());
        type(change, R.id.oldpass, "pw123");
        type(change, R.id.password2, "new457");
        click(change, R.id.login2);
        assertEquals("密码输入不一致，请重试", Robo.toast());

        type(change, R.id.password2, "new456");
        click(change, R.id.login2);
        assertEquals("完成", ((TextView) Robo.dialog().findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("new456", pref("PP"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(change.isFinishing());

        // pro looks the user up by username and the stored password
        Robo.idle();
        pro plus = start(pro.class);
        Robo.idle();
        assertFalse(plus.isFinishing());
    }

    @Test
    public void passwordChangeOnAnAccountGoneFromTheServerShowsTheRetryToast() {
        login("lily", "0");
        new StartPage.Users().delete(app(), pref("oid"), new DeleteListener() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        Changepw change = start(Changepw.class);
        type(change, R.id.oldpass, "pw123");
        type(change, R.id.password, "new456");
        type(change, R.id.password2, "new456");
        click(change, R.id.login2);
        assertEquals("Oops，失败啦，重新试试吧", Robo.toast());
        assertEquals("pw123", pref("PP"));
        click(change, R.id.login2);
        assertEquals("Oops，失败啦，重新试试吧", Robo.toast());
    }

    private static String issuedCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    @Test
    public void phoneIsLinkedOnlyWithTheCodeTheSmsServiceIssued() {
        login("lily", "0");
        ActivityController<User_linkphone> controller = Robolectric.buildActivity(User_linkphone.class).setup();
        User_linkphone link = controller.get();
        assertEquals("lily", text(link, R.id.linkphone_current_id));
        assertEquals(View.GONE, link.findViewById(R.id.cellphone_code).getVisibility());

        type(link, R.id.cellphone_input, "13800000000");
        click(link, R.id.register_cellphonebtn);
        assertEquals("验证码发送成功，请注意查收", Robo.toast());
        assertEquals(View.VISIBLE, link.findViewById(R.id.cellphone_code).getVisibility());
        String code = issuedCode();

        type(link, R.id.cellphone_code, code.equals("0000") ? "0001" : "0000");
        click(link, R.id.register_confirmbtn);
        assertEquals("验证码匹配错误", Robo.toast());
        assertEquals("", pref("cellphone"));

        type(link, R.id.cellphone_code, code);
        click(link, R.id.register_confirmbtn);
        assertEquals("绑定成功", Robo.toast());
        assertTrue(link.isFinishing());
        assertEquals("13800000000", pref("cellphone"));
        controller.destroy();

        // the number now belongs to lily: another user cannot link it
        login("tom", "0");
        controller = Robolectric.buildActivity(User_linkphone.class).setup();
        type(controller.get(), R.id.cellphone_input, "13800000000");
        click(controller.get(), R.id.register_cellphonebtn);
        assertEquals("此手机号已被绑定，换一个吧", Robo.toast());
        controller.destroy();
    }

    @Test
    public void proShowsThePricesAndTheCardAndItsPurchaseEndsUnpaid() {
        new PlusInfo().save(app(), SAVED);
        login("lily", "69");
        StartPage.Users plus = new StartPage.Users();
        plus.setDDL("2030-06-15 12:00:00");
        plus.update(app(), pref("oid"), new UpdateListener() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        pro page = start(pro.class);
        Robo.idle();
        assertEquals("30元", text(page, R.id.buybtn_2_text));
        assertEquals("36元", text(page, R.id.buybtn_2_oldprice));
        assertEquals(View.GONE, page.findViewById(R.id.buybtn_1_oldprice).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.buybtn_1_discount).getVisibility());
        assertEquals("七折", text(page, R.id.buybtn_3_discount));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pro_card).getVisibility());
        assertEquals("lily's Plus", text(page, R.id.pluscard_name));
        assertEquals("2030年06月15日过期", text(page, R.id.pluscard_ddl));

        click(page, R.id.buybtn_2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.gotopay).getVisibility());
        assertEquals("30元", text(page, R.id.gotopay_price));
        assertEquals("购买半年会员", text(page, R.id.gotopay_time));
        click(page, R.id.gotopay);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("支付未完成：此环境没有支付服务", Robo.toast());
        assertFalse(page.isFinishing());

        Support web = open(click(page, R.id.pro_plusclub), Support.class);
        WebView view = (WebView) web.findViewById(R.id.webview_new);
        assertEquals("http://site.example/plus-club/", shadowOf(view).getLastLoadedUrl());
        click(web, R.id.setbackbtn);
        assertTrue(web.isFinishing());
    }

    @Test
    public void pro2OpensProOnlyFromLevel98() {
        login("lily", "69");
        assertNull(click(start(pro2.class), R.id.gotopay));
        login("admin", "98");
        assertEquals(pro.class.getName(), click(start(pro2.class), R.id.gotopay).getComponent().getClassName());
    }

    @Test
    public void ususChecksTheVersionSharesRatesAndWritesTheLetter() {
        Ver release = new Ver("135");
        release.save(app(), SAVED);
        Robo.idle();
        usus page = start(usus.class);
        assertEquals("当前 · 8.0.3-alpha (135)", text(page, R.id.usus_versiontext));
        click(page, R.id.usus_update);
        assertEquals("当前版本已是最新", Robo.toast());
        new Ver("136").update(app(), release.getObjectId(), new UpdateListener() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        click(page, R.id.usus_update);
        assertEquals("有新版可供更新，请前往酷安或塔词官网下载", Robo.toast());

        Intent share = click(page, R.id.usus_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("com.brinotia.study.dertastudy"));
        assertEquals("market://details?id=com.brinotia.study.dertastudy", click(page, R.id.usus_score).getDataString());

        click(page, R.id.usus_support);
        shadowOf(page).clearNextStartedActivities();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(pro.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ususEggShowsTheServerTimeAndTheCurveOnlyToTheAdmin() {
        login("lily", "69");
        usus page = start(usus.class);
        Intent opened = null;
        for (int i = 0; i < 5; i++) {
            opened = click(page, R.id.caidan667788);
        }
        assertNull(opened);
        assertEquals("网络保护已关闭（建议开启）", Robo.toast());
        page.findViewById(R.id.usus_score).performLongClick();
        assertEquals("网络保护已关闭（建议开启）", Robo.toast());

        login("admin", "99");
        page = start(usus.class);
        for (int i = 0; i < 5; i++) {
            opened = click(page, R.id.caidan667788);
        }
        assertEquals(User_learningcurve.class.getName(), opened.getComponent().getClassName());
        assertTrue(Robo.toast().startsWith("当前服务器时间："));
        app().getSharedPreferences("dakadayday", 0).edit().putLong("daterecorded", 20240101L).apply();
        page.findViewById(R.id.usus_score).performLongClick();
        assertEquals("Cleaning Data Finished.", Robo.toast());
        assertEquals(0L, app().getSharedPreferences("dakadayday", 0).getLong("daterecorded", -1));
    }

    @Test
    public void contactUsJoinsTheQqGroupAndTheContentPagesClose() {
        Intent qq = click(start(usus_contactus.class), R.id.contactus_joinqqgroup);
        assertTrue(qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));

        about about = start(about.class);
        click(about, R.id.setbackbtn);
        assertTrue(about.isFinishing());
        souluo souluo = start(souluo.class);
        click(souluo, R.id.setbackbtn);
        assertTrue(souluo.isFinishing());
    }

    private static Map<?, ?> post(p1 page, int row) {
        return (Map<?, ?>) ((ListView) page.findViewById(R.id.list)).getAdapter().getItem(row);
    }

    @Test
    public void pinginRefusesAnEmptyPostAndP1ListsTheNewestFirst() {
        login("lily", "0");
        p1 list = start(p1.class);
        Robo.idle();
        assertEquals(0, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());

        Pingin write = open(click(list, R.id.inping), Pingin.class);
        click(write, R.id.fasongbtn);
        assertEquals("请填写内容", Robo.toast());
        assertFalse(write.isFinishing());
        type(write, R.id.replytext, "第一条");
        click(write, R.id.fasongbtn);
        assertEquals("发布成功", Robo.toast());
        assertTrue(write.isFinishing());
        write = start(Pingin.class);
        type(write, R.id.replytext, "第二条");
        click(write, R.id.fasongbtn);

        list = start(p1.class);
        Robo.idle();
        assertEquals("第二条", post(list, 0).get("info"));
        assertEquals("2#", post(list, 0).get("yb"));
        assertEquals("lily", post(list, 1).get("title"));
        assertEquals("第一条", post(list, 1).get("info"));
    }
}
