package com.brinotia.study.dertastudy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /** Registers a Users row and logs in with it on the launcher, as a user does. */
    static void login(String name, String level, String coin) {
        Robo.user(name, "pw", level, coin);
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        ((EditText) page.findViewById(R.id.username)).setText(name);
        ((EditText) page.findViewById(R.id.password)).setText("pw");
        page.findViewById(R.id.sploginbtn1).performClick();
        Robo.idle();
    }

    /** FP with the me tab (tab 4) shown. */
    static FP meTab() {
        FP fp = Robolectric.buildActivity(FP.class).setup().get();
        fp.findViewById(R.id.tab4btn).performClick();
        Robo.idle();
        return fp;
    }

    /** The Users row named name, as the server holds it. */
    static StartPage.Users serverUser(String name) {
        final List<StartPage.Users> found = new ArrayList<StartPage.Users>();
        BmobQuery<StartPage.Users> query = new BmobQuery<StartPage.Users>();
        query.addWhereEqualTo("Username", name);
        query.findObjects(RuntimeEnvironment.getApplication(), new FindListener<StartPage.Users>() {
            @Override
            public void onSuccess(List<StartPage.Users> list) {
                found.addAll(list);
            }

            @Override
            public void onError(int i, String s) {
                throw new AssertionError(s);
            }
        });
        Robo.idle();
        return found.get(0);
    }

    static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void meTabShowsTheProfileAndEachRowOpensItsScreen() {
        login("mia", "0", "20");
        FP fp = meTab();

        assertEquals("mia", ((TextView) fp.findViewById(R.id.ucenter)).getText().toString());
        assertEquals("ID - mia", ((TextView) fp.findViewById(R.id.fm_coin)).getText().toString());
        assertEquals(View.VISIBLE, fp.findViewById(R.id.fm_joinplus).getVisibility());
        assertEquals(View.GONE, fp.findViewById(R.id.ucenterlevel).getVisibility());
        int[] rows = {R.id.fm_wallet, R.id.cikuabtn, R.id.fm_cdkey, R.id.fm_helpcenter, R.id.fm_widgetsetting,
                R.id.fm_othersetting, R.id.fm_contactus, R.id.fm_usus, R.id.fm_joinplus, R.id.fm_avatar};
        Class<?>[] screens = {wallet.class, cikuacreatemenu.class, wallet2.class, freecoin.class,
                User_widgetsetting.class, fm_othersetting.class, usus_contactus.class, usus.class, pro.class, User_info.class};
        for (int i = 0; i < rows.length; i++) {
            fp.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(fp));
        }
    }

    @Test
    public void accentAndRefreshIntervalAreStored() {
        login("mia", "0", "20");
        FP fp = meTab();

        fp.findViewById(R.id.fm_changevoice).performClick();
        assertEquals(1, fp.getSharedPreferences("usuk", 0).getInt("usuk", 0));
        assertEquals("美音", ((TextView) fp.findViewById(R.id.fm_changevoice_text)).getText().toString());
        fp.findViewById(R.id.fm_changevoice).performClick();
        assertEquals(0, fp.getSharedPreferences("usuk", 0).getInt("usuk", 1));

        fp.findViewById(R.id.setting_despin).performClick();
        AlertDialog dialog = (AlertDialog) Robo.dialog();
        dialog.getListView().performItemClick(null, 4, 4);
        assertEquals(300000, fp.getSharedPreferences("despin", 0).getInt("despin", 0));
        assertEquals("你设置成了5分钟，过一会儿就生效啦", Robo.toast());
    }

    @Test
    public void anAdminResetsTheDateAndAPlusUserSeesTheBadge() {
        login("ada", "99", "0");
        FP fp = meTab();
        assertEquals(View.VISIBLE, fp.findViewById(R.id.ucenterlevel).getVisibility());
        assertEquals(View.GONE, fp.findViewById(R.id.fm_joinplus).getVisibility());

        fp.findViewById(R.id.fm_cdkey).performLongClick();
        ((AlertDialog) Robo.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idle();
        long reset = fp.getSharedPreferences("dakadayday", 0).getLong("daterecorded", 0);
        assertTrue(reset > 0 && reset < 1000000000000L);
    }

    @Test
    public void checkInPays500OnceADay() {
        login("mia", "0", "20");
        FP fp = meTab();

        fp.findViewById(R.id.dakadayday).performClick();
        Robo.idle();
        assertEquals("签到成功，您当前拥有520金币", Robo.toast());
        assertEquals("520", fp.getSharedPreferences("user", 0).getString("coin", ""));
        assertEquals("520", serverUser("mia").getCoin());

        fp.findViewById(R.id.dakadayday).performClick();
        Robo.idle();
        assertEquals("今日已打过卡", Robo.toast());
        assertEquals("520", serverUser("mia").getCoin());
    }

    /** The "use" button of the IndexBgSet card titled title. */
    static View cardButton(IndexBgSet set, String title) {
        ViewGroup pager = (ViewGroup) set.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.titleTextView)).getText().toString().equals(title)) {
                return page.findViewById(R.id.adapter1button);
            }
        }
        throw new AssertionError(title);
    }

    static Bitmap homeBackground() {
        return ((BitmapDrawable) FP.indexbg.getDrawable()).getBitmap();
    }

    @Test
    public void theBackgroundChoiceChangesTheHomeBackground() throws Exception {
        login("mia", "0", "20");
        FP fp = meTab();
        fp.findViewById(R.id.fm_othersetting).performClick();
        fm_othersetting other = Robolectric.buildActivity(fm_othersetting.class, shadowOf(fp).getNextStartedActivity()).setup().get();
        other.findViewById(R.id.othersetting_bgset).performClick();
        IndexBgSet set = Robolectric.buildActivity(IndexBgSet.class, shadowOf(other).getNextStartedActivity()).setup().get();
        Robo.idle();

        Bitmap light = BitmapFactory.decodeResource(set.getResources(), R.mipmap.bg_light);
        assertNotEquals(light.getPixel(0, 0), homeBackground().getPixel(0, 0));
        cardButton(set, "浅色背景").performClick();
        assertEquals(1, set.getSharedPreferences("indexbg", 0).getInt("pattern", 0));
        assertEquals(light.getPixel(0, 0), homeBackground().getPixel(0, 0));

        File picture = new File(set.getCacheDir(), "pick.png");
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        ((ViewPager) set.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        cardButton(set, "自定义图片").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(3, set.getSharedPreferences("indexbg", 0).getInt("pattern", 0));
        assertEquals(4, homeBackground().getWidth());
    }

    @Test
    public void repairOpensTheCurrentBankInCikuashare() {
        login("mia", "0", "20");
        fm_othersetting other = Robolectric.buildActivity(fm_othersetting.class).setup().get();
        other.getSharedPreferences("ten3500", 0).edit().putString("nowtitle", "cet4").apply();
        other.getSharedPreferences("ciku_cet4", 0).edit().putInt("cikuasize", 30).apply();

        other.findViewById(R.id.othersetting_repaircikua).performClick();
        ((AlertDialog) Robo.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idle();
        Intent repair = shadowOf(other).getNextStartedActivity();
        assertEquals(cikuashare.class.getName(), repair.getComponent().getClassName());
        assertEquals("cet4", repair.getStringExtra("cikuaname"));
        assertEquals(30, repair.getIntExtra("cikuasize", 0));
        assertEquals(1, repair.getIntExtra("entrytype", 0));
    }

    @Test
    public void theHelpCentreOpensAndItsBackButtonClosesIt() {
        login("mia", "0", "20");
        FP fp = meTab();
        fp.findViewById(R.id.fm_helpcenter).performClick();
        freecoin help = Robolectric.buildActivity(freecoin.class, shadowOf(fp).getNextStartedActivity()).setup().get();

        help.findViewById(R.id.setbackbtn).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void walletShowsTheBalance() {
        login("mia", "0", "20");
        FP fp = meTab();
        fp.findViewById(R.id.fm_wallet).performClick();
        wallet w = Robolectric.buildActivity(wallet.class, shadowOf(fp).getNextStartedActivity()).setup().get();
        Robo.idle();
        assertEquals("20", ((TextView) w.findViewById(R.id.mycoin)).getText().toString());
    }

    /** Saves a Duihuan code through wallet2's row class; the subject is set by the admin alone. */
    static String code(String subject, int number) throws Exception {
        wallet2.Duihuan code = new wallet2().new Duihuan();
        code.setNumber(number);
        Field field = wallet2.Duihuan.class.getDeclaredField("subject");
        field.setAccessible(true);
        field.set(code, subject);
        save(code);
        return code.getObjectId();
    }

    static void save(BmobObject row) {
        row.save(RuntimeEnvironment.getApplication(), new SaveListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int i, String s) {
                throw new AssertionError(s);
            }
        });
        Robo.idle();
    }

    static wallet2 redeem(String code) {
        wallet2 w = Robolectric.buildActivity(wallet2.class).setup().get();
        ((EditText) w.findViewById(R.id.lipinma)).setText(code);
        w.findViewById(R.id.wallet2_confirmbtn).performClick();
        Robo.idle();
        return w;
    }

    @Test
    public void aCoinsCodeAddsCoinsAPlusCodeGives30DaysAndAUsedCodeIsRefused() throws Exception {
        login("mia", "0", "20");
        String coins = code("a", 300);
        String plus = code("v", 0);

        redeem(coins);
        assertEquals("您当前拥有320金币", Robo.toast());
        assertEquals("320", serverUser("mia").getCoin());

        wallet2 w = redeem(plus);
        assertEquals("开通成功", Robo.toast());
        assertEquals(69, w.getSharedPreferences("user", 0).getInt("lv", 0));
        StartPage.Users mia = serverUser("mia");
        assertEquals("69", mia.getLevel());
        long days = (new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mia.getDDL()).getTime() - System.currentTimeMillis()) / 86400000L;
        assertTrue(days == 29 || days == 30);

        redeem(coins);
        assertEquals("本码不可用", Robo.toast());
        assertEquals("320", serverUser("mia").getCoin());
    }

    @Test
    public void aPurchaseIsRefusedWithoutEnoughCoinsElsePaysTheOwner() {
        Robo.user("olga", "pw", "0", "5");
        login("mia", "0", "20");
        cikuashare dear = buy("dear", 50);
        assertEquals("金币不足，需要50金币，您当前拥有20金币", Robo.toast());
        assertEquals(0, bought("mia", "dear"));
        assertEquals("20", serverUser("mia").getCoin());

        buy("fair", 20);
        assertEquals(1, bought("mia", "fair"));
        assertEquals("0", serverUser("mia").getCoin());
        assertEquals("25", serverUser("olga").getCoin());
    }

    @Test
    public void theOwnerTakesHerOwnBankFreeAndTheDownloadStillCounts() throws Exception {
        login("olga", "0", "5");
        // the download's threads close the screen 3.2 s later: wait for them, so that none reaches the next test
        Robo.waitUntilFinished(buy("own", 30));
        assertEquals(1, bought("olga", "own"));
        assertEquals("5", serverUser("olga").getCoin());
    }

    static cikuashare buy(String bank, int price) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cikuashare.class)
                .putExtra("cikuaname", bank).putExtra("cikuacname", bank).putExtra("cikuaowner", "olga")
                .putExtra("cikuacowner", "olga").putExtra("cikuaprice", price);
        cikuashare share = Robolectric.buildActivity(cikuashare.class, intent).setup().get();
        Robo.idle();
        share.findViewById(R.id.actionbtn).performClick();
        Robo.idle();
        share.findViewById(R.id.fulldialog_positiveclick).performClick();
        Robo.idle();
        return share;
    }

    static int bought(String user, String bank) {
        final int[] count = new int[1];
        BmobQuery<cikuasharelist.Buyciku> query = new BmobQuery<cikuasharelist.Buyciku>();
        query.addWhereEqualTo("username", user);
        query.addWhereEqualTo("cikuaname", bank);
        query.count(RuntimeEnvironment.getApplication(), cikuasharelist.Buyciku.class, new CountListener() {
            @Override
            public void onSuccess(int n) {
                count[0] = n;
            }

            @Override
            public void onFailure(int i, String s) {
                throw new AssertionError(s);
            }
        });
        Robo.idle();
        return count[0];
    }
}
