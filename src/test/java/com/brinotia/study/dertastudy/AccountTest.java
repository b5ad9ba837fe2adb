/*
 * Drives the account screens end to end under Robolectric. Each test logs a user in through Robo,
 * opens a screen, clicks its views, and then checks toasts, shown texts, the 'user' preferences,
 * rows kept on the server and the next activity started. The click helper clears pending starts
 * first, so the intent it returns is the one that click caused. Server rows are written through
 * BmobObject subclasses that set their table names, and they are saved before the screen under
 * test reads them.
 */
package com.brinotia.study.dertastudy;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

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
        /**
         * The field names are the columns the Plus screen reads; the Plus test expects tier 1,
         * whose old price equals its price and whose discount is the text "null", to hide both
         * views, while tiers 2 and 3 show theirs.
         */
        String price_1 = "6元", price_2 = "30元", price_3 = "68元";
        String price_1_old = "6元", price_2_old = "36元", price_3_old = "98元";
        String price_1_discount = "null", price_2_discount = "八折", price_3_discount = "七折";
        String price_1_long = "600", price_2_long = "3000", price_3_long = "6800";

        PlusInfo() {
            // The table name is set in the constructor, so every instance is saved to and updated
            // in Plus_Info.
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

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String pref(String key) {
        // A missing key reads as the empty string, which the logout check relies on to see that
        // the username was cleared.
        return Robo.prefs("user").getString(key, "");
    }

    /** Clicks the view and returns the intent of the screen it starts, left for Robo.openNext. */
    private static Intent click(Activity from, int id) {
        // Without clearing, peekNextStartedActivity could return a start left by an earlier step;
        // with it, a click that starts nothing returns null, as the pro2 test expects.
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(id).performClick();
        // Idling lets posted work and server callbacks run, so that toasts, dialogs and starts
        // exist before the caller reads them.
        Robo.idle();
        return shadowOf(from).peekNextStartedActivity();
    }

    @Test
    public void profileShowsTheUserCopiesTheIdSavesTheBioAndLogsOut() {
        Robo.logInNewUser("lily", "pw123", "0", "0");
        FP fp = Robo.open(FP.class);
        click(fp, R.id.fm_avatar);
        User_info info = Robo.openNext(fp, User_info.class);
        assertEquals("lily", Robo.text(info, R.id.userinfo_id_text));
        assertEquals("lily", Robo.text(info, R.id.userinfo_nickname_text));
        assertEquals("没有个人签名的人莫得灵魂", Robo.text(info, R.id.userinfo_bio_text));

        // Tapping the ID row copies the username to the system clipboard, which is read back as
        // the first item of the primary clip.
        click(info, R.id.userinfo_id);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("lily", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(info, R.id.userinfo_bio);
        Robo.typeInDialog("天天向上");
        Robo.confirmDialog();
        assertEquals("设置成功", Robo.toast());
        assertEquals("天天向上", Robo.text(info, R.id.userinfo_bio_text));
        // The new bio also reaches the me tab through fm's static bio view and is stored under
        // 'bio', so three places must agree.
        assertEquals("天天向上", fm.fm_bio.getText().toString());
        assertEquals("天天向上", pref("bio"));

        click(info, R.id.userinfo_logout);
        Robo.confirmDialog();
        // Confirming logout starts StartPage and finishes both this screen and FP beneath it.
        assertEquals(StartPage.class.getName(), Robo.nextStartedClass(info));
        assertTrue(info.isFinishing());
        assertTrue(fp.isFinishing());
        assertEquals("", pref("username"));
        // The default of 1 makes the check meaningful: only a logout that writes lon = 0 passes.
        assertEquals(0, Robo.prefs("user").getInt("lon", 1));
    }

    @Test
    public void passwordChangeChecksTheOldPasswordAndTheRepeatAndKeepsTheUserFound() {
        Robo.logInNewUser("lily", "pw123", "0", "0");
        // Sets the QQ and Check columns on the user's row before the change, so the test can prove
        // that the password update leaves them untouched.
        Changepw.Users flags = new Changepw.Users();
        flags.setQQ(1);
        flags.setCheck(1);
        flags.update(app(), pref("oid"), Robo.UPDATE_MUST_SUCCEED);
        Robo.idle();
        User_info info = Robo.open(User_info.class);
        click(info, R.id.userinfo_password);
        Changepw change = Robo.openNext(info, Changepw.class);

        // Three refused submissions in order (all fields empty, wrong old password, then a repeat
        // that differs) each get their own toast and change nothing.
        click(change, R.id.login2);
        assertEquals("\u5fc5\u586b\u9879\u76ee\u672a\u5b8c\u6574", Robo.toast());
        Robo.type(change, R.id.oldpass, "wrong");
        Robo.type(change, R.id.password, "new456");
        click(change, R.id.login2);
        assertEquals("\u65e7\u5bc6\u7801\u9519\u8bef\u5566", Robo.toast());
        Robo.type(change, R.id.oldpass, "pw123");
        Robo.type(change, R.id.password2, "new457");
        click(change, R.id.login2);
        assertEquals("\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u8bd5", Robo.toast());

        Robo.type(change, R.id.password2, "new456");
        click(change, R.id.login2);
        // On success a dialog is titled, the new password is stored under PP, and the server row
        // still holds QQ and Check at 1.
        assertEquals("\u5b8c\u6210", Robo.dialogText(R.id.alertTitle));
        assertEquals("new456", pref("PP"));
        assertEquals(1, Robo.savedUser("lily").optInt("QQ"));
        assertEquals(1, Robo.savedUser("lily").optInt("Check"));
        Robo.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(change.isFinishing());

        // pro looks the user up by username and the stored password
        Robo.idle();
        pro plus = Robo.open(pro.class);
        assertFalse(plus.isFinishing());
    }

    @Test
    public void passwordChangeOnAnAccountGoneFromTheServerShowsTheRetryToast() {
        Robo.logInNewUser("lily", "pw123", "0", "0");
        // Deletes the user's row on the server, so the password update that follows has nothing to
        // change; onFailure throws so that a failed delete fails the test.
        StartPage.Users gone = new StartPage.Users();
        gone.setObjectId(pref("oid"));
        gone.delete(app(), new DeleteListener() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        Changepw change = Robo.open(Changepw.class);
        Robo.type(change, R.id.oldpass, "pw123");
        Robo.type(change, R.id.password, "new456");
        Robo.type(change, R.id.password2, "new456");
        click(change, R.id.login2);
        assertEquals("Oops\uff0c\u5931\u8d25\u5566\uff0c\u91cd\u65b0\u8bd5\u8bd5\u5427", Robo.toast());
        // The failed update leaves the stored password at the old value.
        assertEquals("pw123", pref("PP"));
        // A second submit gets the same toast, showing that a failure leaves the screen ready to
        // retry.
        click(change, R.id.login2);
        assertEquals("Oops\uff0c\u5931\u8d25\u5566\uff0c\u91cd\u65b0\u8bd5\u8bd5\u5427", Robo.toast());
    }

    /**
     * Returns the text after the last space of the newest SMSSDK log message, taken as the issued
     * code; with no log it throws, and with no space lastIndexOf gives -1, so the whole message is
     * returned.
     */
    private static String issuedCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    @Test
    public void phoneIsLinkedOnlyWithTheCodeTheSmsServiceIssuedAndThenLogsIn() {
        Robo.logInNewUser("lily", "pw123", "0", "0");
        // A controller is kept so the screen can be destroyed before the next user opens a fresh
        // one.
        ActivityController<User_linkphone> controller = Robolectric.buildActivity(User_linkphone.class).setup();
        User_linkphone link = controller.get();
        assertEquals("lily", Robo.text(link, R.id.linkphone_current_id));
        // The code field stays gone until a code has been sent.
        assertEquals(View.GONE, link.findViewById(R.id.cellphone_code).getVisibility());

        Robo.type(link, R.id.cellphone_input, "13800000000");
        click(link, R.id.register_cellphonebtn);
        assertEquals("验证码发送成功，请注意查收", Robo.toast());
        assertEquals(View.VISIBLE, link.findViewById(R.id.cellphone_code).getVisibility());
        String code = issuedCode();

        // Picks a code that cannot match: "0001" if the issued code is "0000", otherwise "0000".
        Robo.type(link, R.id.cellphone_code, code.equals("0000") ? "0001" : "0000");
        click(link, R.id.register_confirmbtn);
        assertEquals("验证码匹配错误", Robo.toast());
        // A wrong code must not store the number.
        assertEquals("", pref("cellphone"));

        Robo.type(link, R.id.cellphone_code, code);
        click(link, R.id.register_confirmbtn);
        assertEquals("绑定成功", Robo.toast());
        assertTrue(link.isFinishing());
        assertEquals("13800000000", pref("cellphone"));
        // Destroying the first screen keeps it from reacting while the second user's screen runs.
        controller.destroy();

        // the number now belongs to lily: another user cannot link it
        Robo.logInNewUser("tom", "pw123", "0", "0");
        controller = Robolectric.buildActivity(User_linkphone.class).setup();
        Robo.type(controller.get(), R.id.cellphone_input, "13800000000");
        click(controller.get(), R.id.register_cellphonebtn);
        assertEquals("此手机号已被绑定，换一个吧", Robo.toast());
        controller.destroy();

        // logged out, lily logs in by the linked phone
        Robo.prefs("user").edit().clear().commit();
        // StartPage opens on a cleared 'user' preference file, which is the logged-out state.
        StartPage page = Robo.open(StartPage.class);
        // Switching to phone login changes the username field's hint, which shows the mode took
        // effect before logging in.
        page.findViewById(R.id.splogin_cellphone).performClick();
        assertEquals("手机号", ((EditText) page.findViewById(R.id.username)).getHint().toString());
        Robo.logIn(page, "13800000000", "pw123");
        assertEquals("lily", pref("username"));
    }

    @Test
    public void aPhoneLinkTheServerDidNotSaveCanBeTriedAgain() {
        Robo.logInNewUser("lily", "pw123", "0", "0");
        // An object id with no server row makes the update of the link fail after the code has
        // matched.
        Robo.prefs("user").edit().putString("oid", "gone").commit();
        User_linkphone link = Robo.open(User_linkphone.class);
        Robo.type(link, R.id.cellphone_input, "13800000000");
        click(link, R.id.register_cellphonebtn);
        Robo.type(link, R.id.cellphone_code, issuedCode());
        click(link, R.id.register_confirmbtn);
        assertEquals("绑定数据提交失败，请重试", Robo.toast());

        // After the failed submit the code field is still editable and a new code can be
        // requested, so the user can try again.
        assertTrue(link.findViewById(R.id.cellphone_code).isFocusableInTouchMode());
        click(link, R.id.register_cellphonebtn);
        assertEquals("验证码发送成功，请注意查收", Robo.toast());
        Robo.type(link, R.id.cellphone_code, issuedCode());
        click(link, R.id.register_confirmbtn);
        assertEquals("绑定数据提交失败，请重试", Robo.toast());
    }

    @Test
    public void proShowsThePricesAndTheCardAndItsPurchaseEndsUnpaid() {
        // The prices are saved before pro opens so that its query finds them.
        Robo.save(new PlusInfo());
        Robo.logInNewUser("lily", "pw123", "69", "0");
        StartPage.Users plus = new StartPage.Users();
        // The DDL column is written in the "yyyy-MM-dd HH:mm:ss" form, and the card shows it
        // reformatted as a date text.
        plus.setDDL("2030-06-15 12:00:00");
        plus.update(app(), pref("oid"), Robo.UPDATE_MUST_SUCCEED);
        pro page = Robo.open(pro.class);
        assertEquals("30元", Robo.text(page, R.id.buybtn_2_text));
        assertEquals("36元", Robo.text(page, R.id.buybtn_2_oldprice));
        // Tier 1 hides its old price and discount, while tier 3 shows its discount text.
        assertEquals(View.GONE, page.findViewById(R.id.buybtn_1_oldprice).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.buybtn_1_discount).getVisibility());
        assertEquals("七折", Robo.text(page, R.id.buybtn_3_discount));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pro_card).getVisibility());
        assertEquals("lily's Plus", Robo.text(page, R.id.pluscard_name));
        assertEquals("2030年06月15日过期", Robo.text(page, R.id.pluscard_ddl));

        // Choosing tier 2 shows the pay bar with that tier's price and term.
        click(page, R.id.buybtn_2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.gotopay).getVisibility());
        assertEquals("30元", Robo.text(page, R.id.gotopay_price));
        assertEquals("购买半年会员", Robo.text(page, R.id.gotopay_time));
        click(page, R.id.gotopay);
        // Confirming the purchase ends with the toast that payment did not complete, and the page
        // stays open.
        Robo.confirmDialog();
        assertEquals("支付未完成：此环境没有支付服务", Robo.toast());
        assertFalse(page.isFinishing());

        click(page, R.id.pro_plusclub);
        // The plus club row opens Support, whose web view has loaded a fixed address.
        Support web = Robo.openNext(page, Support.class);
        WebView view = (WebView) web.findViewById(R.id.webview_new);
        assertEquals("http://site.example/plus-club/", shadowOf(view).getLastLoadedUrl());
        click(web, R.id.setbackbtn);
        assertTrue(web.isFinishing());
    }

    @Test
    public void pro2OpensProOnlyFromLevel98() {
        Robo.logInNewUser("lily", "pw123", "69", "0");
        // At level 69 the pay button starts nothing.
        assertNull(click(Robo.open(pro2.class), R.id.gotopay));
        Robo.logInNewUser("admin", "pw123", "98", "0");
        // At level 98 the same button starts pro.
        assertEquals(pro.class.getName(), click(Robo.open(pro2.class), R.id.gotopay).getComponent().getClassName());
    }

    @Test
    public void ususChecksTheVersionSharesRatesAndWritesTheLetter() {
        // The release row starts at the build number the page shows, 135, so the first check
        // reports the app as current.
        Ver release = new Ver("135");
        Robo.save(release);
        usus page = Robo.open(usus.class);
        assertEquals("当前 · 8.0.3-alpha (135)", Robo.text(page, R.id.usus_versiontext));
        click(page, R.id.usus_update);
        assertEquals("当前版本已是最新", Robo.toast());
        // Raising the server's version to 136 makes the same button report a newer version.
        new Ver("136").update(app(), release.getObjectId(), Robo.UPDATE_MUST_SUCCEED);
        click(page, R.id.usus_update);
        assertEquals("有新版可供更新，请前往酷安或塔词官网下载", Robo.toast());

        // Share goes through a chooser that wraps a send intent whose text contains the package
        // name.
        Intent share = click(page, R.id.usus_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("com.brinotia.study.dertastudy"));
        assertEquals("market://details?id=com.brinotia.study.dertastudy", click(page, R.id.usus_score).getDataString());
        // On a device with no app store the rate row does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, a start whose intent nothing resolves throws, so this click
        // takes the rate row's no-store path; checking is turned off again before any later start.
        click(page, R.id.usus_score);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertFalse(page.isFinishing());

        click(page, R.id.usus_support);
        // Clearing after the support click leaves only the start caused by the dialog's negative
        // button, which opens pro.
        shadowOf(page).clearNextStartedActivities();
        Robo.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(pro.class.getName(), Robo.nextStartedClass(page));
    }

    @Test
    public void ususEggShowsTheServerTimeAndTheCurveOnlyToTheAdmin() {
        Robo.logInNewUser("lily", "pw123", "69", "0");
        usus page = Robo.open(usus.class);
        Intent opened = null;
        // Five taps on the egg view; only the last tap's started intent is kept.
        for (int i = 0; i < 5; i++) {
            opened = click(page, R.id.caidan667788);
        }
        // At level 69 no tap opens a screen and a toast about network protection is shown, and the
        // long press on the rate row shows the same toast.
        assertNull(opened);
        assertEquals("网络保护已关闭（建议开启）", Robo.toast());
        page.findViewById(R.id.usus_score).performLongClick();
        assertEquals("网络保护已关闭（建议开启）", Robo.toast());

        // The level 99 user gets the hidden screen and a server time toast from the same five
        // taps.
        Robo.logInNewUser("admin", "pw123", "99", "0");
        page = Robo.open(usus.class);
        for (int i = 0; i < 5; i++) {
            opened = click(page, R.id.caidan667788);
        }
        assertEquals(User_learningcurve.class.getName(), opened.getComponent().getClassName());
        assertTrue(Robo.toast().startsWith("当前服务器时间："));
        // daterecorded is given a value, so the admin's long press can be seen to reset it to 0;
        // the default of -1 tells that apart from a missing key.
        Robo.prefs("dakadayday").edit().putLong("daterecorded", 20240101L).apply();
        page.findViewById(R.id.usus_score).performLongClick();
        assertEquals("Cleaning Data Finished.", Robo.toast());
        assertEquals(0L, Robo.prefs("dakadayday").getLong("daterecorded", -1));
    }

    @Test
    public void contactUsJoinsTheQqGroupAndTheContentPagesClose() {
        // Joining the group opens a URI with a fixed scheme prefix, not a screen in this app.
        Intent qq = click(Robo.open(usus_contactus.class), R.id.contactus_joinqqgroup);
        assertTrue(qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));

        about about = Robo.open(about.class);
        click(about, R.id.setbackbtn);
        // The about and souluo pages each close from their back button.
        assertTrue(about.isFinishing());
        souluo souluo = Robo.open(souluo.class);
        click(souluo, R.id.setbackbtn);
        assertTrue(souluo.isFinishing());
    }

    /**
     * The list's adapter holds one map per post, keyed by "title", "info" and "yb".
     */
    private static Map<?, ?> post(p1 page, int row) {
        return (Map<?, ?>) ((ListView) page.findViewById(R.id.list)).getAdapter().getItem(row);
    }

    @Test
    public void pinginRefusesAnEmptyPostAndP1ListsTheNewestFirst() {
        Robo.logInNewUser("lily", "pw123", "0", "0");
        p1 list = Robo.open(p1.class);
        // A fresh server has no posts, so the list starts empty.
        assertEquals(0, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());

        click(list, R.id.inping);
        Pingin write = Robo.openNext(list, Pingin.class);
        // An empty post is refused with a toast, and the writing screen stays open.
        click(write, R.id.fasongbtn);
        assertEquals("请填写内容", Robo.toast());
        assertFalse(write.isFinishing());
        Robo.type(write, R.id.replytext, "第一条");
        click(write, R.id.fasongbtn);
        assertEquals("发布成功", Robo.toast());
        assertTrue(write.isFinishing());
        write = Robo.open(Pingin.class);
        Robo.type(write, R.id.replytext, "第二条");
        click(write, R.id.fasongbtn);

        // p1 is reopened so that it queries again and includes both posts.
        list = Robo.open(p1.class);
        // The newest post comes first, with "2#" as its yb value; the older post's title is the
        // poster's username.
        assertEquals("第二条", post(list, 0).get("info"));
        assertEquals("2#", post(list, 0).get("yb"));
        assertEquals("lily", post(list, 1).get("title"));
        assertEquals("第一条", post(list, 1).get("info"));
    }
}
