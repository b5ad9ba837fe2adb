/*
 * Tests the me tab of FP and the screens its rows open. meTab opens FP and selects tab 4; rows are
 * then clicked, and the started activity, stored preferences and the user's server row are
 * checked. Helpers find IndexBgSet's card buttons, read the home background through FP.indexbg,
 * and save and redeem gift codes through wallet2's own row class.
 */
package com.brinotia.study.dertastudy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /** FP with the me tab (tab 4) shown. */
    static FP meTab() {
        FP fp = Robo.open(FP.class);
        // The tab switch goes through a fragment transaction, so the idle call is needed before
        // fm's views exist.
        fp.findViewById(R.id.tab4btn).performClick();
        Robo.idle();
        return fp;
    }

    @Test
    public void meTabShowsTheProfileAndEachRowOpensItsScreen() {
        // The fourth argument, 20, is the coin balance that the wallet test later reads back.
        Robo.logInNewUser("mia", "pw", "0", "20");
        FP fp = meTab();

        assertEquals("mia", Robo.text(fp, R.id.ucenter));
        assertEquals("ID - mia", Robo.text(fp, R.id.fm_coin));
        // At level 0 the join-Plus row shows and the level badge stays gone.
        assertEquals(View.VISIBLE, fp.findViewById(R.id.fm_joinplus).getVisibility());
        assertEquals(View.GONE, fp.findViewById(R.id.ucenterlevel).getVisibility());
        // Rows and screens line up by index; for example fm_cdkey must start wallet2, and
        // fm_avatar must start User_info.
        int[] rows = {R.id.fm_wallet, R.id.cikuabtn, R.id.fm_cdkey, R.id.fm_helpcenter, R.id.fm_widgetsetting,
                R.id.fm_othersetting, R.id.fm_contactus, R.id.fm_usus, R.id.fm_joinplus, R.id.fm_avatar};
        Class<?>[] screens = {wallet.class, cikuacreatemenu.class, wallet2.class, freecoin.class,
                User_widgetsetting.class, fm_othersetting.class, usus_contactus.class, usus.class, pro.class, User_info.class};
        for (int i = 0; i < rows.length; i++) {
            fp.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), Robo.nextStartedClass(fp));
        }
        // The help row is clicked again so that the started freecoin can be built and its back
        // button checked.
        fp.findViewById(R.id.fm_helpcenter).performClick();
        freecoin help = Robo.openNext(fp, freecoin.class);
        help.findViewById(R.id.setbackbtn).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void accentAndRefreshIntervalAreStored() {
        Robo.logInNewUser("mia", "pw", "0", "20");
        FP fp = meTab();

        // The accent toggles between 1 and 0 in 'usuk'; each default is the opposite of the
        // expected value, so the check proves a write.
        fp.findViewById(R.id.fm_changevoice).performClick();
        assertEquals(1, fp.getSharedPreferences("usuk", 0).getInt("usuk", 0));
        assertEquals("美音", Robo.text(fp, R.id.fm_changevoice_text));
        fp.findViewById(R.id.fm_changevoice).performClick();
        assertEquals(0, fp.getSharedPreferences("usuk", 0).getInt("usuk", 1));

        fp.findViewById(R.id.setting_despin).performClick();
        AlertDialog dialog = (AlertDialog) Robo.dialog();
        // List item 4 stores 300000 ms, five minutes, under 'despin', and the toast confirms the
        // choice.
        dialog.getListView().performItemClick(null, 4, 4);
        assertEquals(300000, fp.getSharedPreferences("despin", 0).getInt("despin", 0));
        assertEquals("你设置成了5分钟，过一会儿就生效啦", Robo.toast());
    }

    @Test
    public void anAdminResetsTheDateAndAPlusUserSeesTheBadge() {
        Robo.logInNewUser("ada", "pw", "99", "0");
        FP fp = meTab();
        // At level 99 the badge shows and the join-Plus row is gone.
        assertEquals(View.VISIBLE, fp.findViewById(R.id.ucenterlevel).getVisibility());
        assertEquals(View.GONE, fp.findViewById(R.id.fm_joinplus).getVisibility());

        // The long press on the cdkey row, once confirmed, rewrites daterecorded; the test checks
        // only that the result is positive and below 10^12.
        fp.findViewById(R.id.fm_cdkey).performLongClick();
        Robo.confirmDialog();
        long reset = fp.getSharedPreferences("dakadayday", 0).getLong("daterecorded", 0);
        assertTrue(reset > 0 && reset < 1000000000000L);
    }

    @Test
    public void checkInPays500OnceADay() {
        Robo.logInNewUser("mia", "pw", "0", "20");
        FP fp = meTab();

        fp.findViewById(R.id.dakadayday).performClick();
        Robo.idle();
        // Check-in adds 500 coins: 20 + 500 = 520, written both to the 'user' preferences and to
        // the server row.
        assertEquals("签到成功，您当前拥有520金币", Robo.toast());
        assertEquals("520", fp.getSharedPreferences("user", 0).getString("coin", ""));
        assertEquals("520", Robo.savedUser("mia").optString("Coin"));

        fp.findViewById(R.id.dakadayday).performClick();
        Robo.idle();
        // A second check-in on the same day is refused and the server balance stays 520.
        assertEquals("今日已打过卡", Robo.toast());
        assertEquals("520", Robo.savedUser("mia").optString("Coin"));
    }

    /** The "use" button of the IndexBgSet card titled title. */
    static View cardButton(IndexBgSet set, String title) {
        // Only pages the pager has attached are searched, so a card off the created pages is not
        // found and the title is thrown as an AssertionError.
        ViewGroup pager = (ViewGroup) set.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (Robo.text(page, R.id.titleTextView).equals(title)) {
                return page.findViewById(R.id.adapter1button);
            }
        }
        throw new AssertionError(title);
    }

    static Bitmap homeBackground() {
        // The cast assumes that the home background is set from a bitmap.
        return ((BitmapDrawable) FP.indexbg.getDrawable()).getBitmap();
    }

    @Test
    public void theBackgroundChoiceChangesTheHomeBackground() throws Exception {
        Robo.logInNewUser("mia", "pw", "0", "20");
        FP fp = meTab();
        fp.findViewById(R.id.fm_othersetting).performClick();
        fm_othersetting other = Robo.openNext(fp, fm_othersetting.class);
        other.findViewById(R.id.othersetting_bgset).performClick();
        IndexBgSet set = Robo.openNext(other, IndexBgSet.class);

        // The first pixel of the light background is compared, so it must differ before the choice
        // and match after it.
        Bitmap light = BitmapFactory.decodeResource(set.getResources(), R.mipmap.bg_light);
        assertNotEquals(light.getPixel(0, 0), homeBackground().getPixel(0, 0));
        cardButton(set, "浅色背景").performClick();
        assertEquals(1, set.getSharedPreferences("indexbg", 0).getInt("pattern", 0));
        assertEquals(light.getPixel(0, 0), homeBackground().getPixel(0, 0));

        // A 4x3 PNG in the cache directory is the picked image; the pager is moved to page 2 so
        // that the custom card's page is attached.
        File picture = new File(set.getCacheDir(), "pick.png");
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        ((ViewPager) set.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        // a cancelled pick keeps the background
        cardButton(set, "自定义图片").performClick();
        // A cancelled pick leaves pattern 1, and a reopened FP still loads the light background.
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, set.getSharedPreferences("indexbg", 0).getInt("pattern", 0));
        Robo.open(FP.class);
        assertEquals(light.getPixel(0, 0), homeBackground().getPixel(0, 0));
        cardButton(set, "自定义图片").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A picked file URI sets pattern 3, and the home background becomes the 4-pixel-wide
        // picture.
        shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(3, set.getSharedPreferences("indexbg", 0).getInt("pattern", 0));
        assertEquals(4, homeBackground().getWidth());
    }

    @Test
    public void repairOpensTheCurrentBankInCikuashare() {
        Robo.logInNewUser("mia", "pw", "0", "20");
        fm_othersetting other = Robo.open(fm_othersetting.class);
        // The current bank's title and its size in that bank's own preference file are what repair
        // sends on.
        other.getSharedPreferences("ten3500", 0).edit().putString("nowtitle", "cet4").apply();
        other.getSharedPreferences("ciku_cet4", 0).edit().putInt("cikuasize", 30).apply();

        other.findViewById(R.id.othersetting_repaircikua).performClick();
        Robo.confirmDialog();
        Intent repair = shadowOf(other).getNextStartedActivity();
        assertEquals(cikuashare.class.getName(), repair.getComponent().getClassName());
        assertEquals("cet4", repair.getStringExtra("cikuaname"));
        assertEquals(30, repair.getIntExtra("cikuasize", 0));
        // Repair starts cikuashare with the bank name, its size of 30, and entrytype 1.
        assertEquals(1, repair.getIntExtra("entrytype", 0));
    }

    @Test
    public void walletShowsTheBalance() {
        Robo.logInNewUser("mia", "pw", "0", "20");
        FP fp = meTab();
        fp.findViewById(R.id.fm_wallet).performClick();
        wallet w = Robo.openNext(fp, wallet.class);
        assertEquals("20", Robo.text(w, R.id.mycoin));

        // a row whose Coin is no number shows it as it stands
        Robo.logInNewUser("leo", "pw", "0", "");
        assertEquals("", Robo.text(Robo.open(wallet.class), R.id.mycoin));
    }

    /** Saves a Duihuan code through wallet2's row class; the subject is set by the admin alone. */
    static String code(String subject, int number) throws Exception {
        // Duihuan is an inner class, so it needs a wallet2 instance to be built.
        wallet2.Duihuan code = new wallet2().new Duihuan();
        code.setNumber(number);
        // subject has no setter, so reflection writes the private field before saving.
        Field field = wallet2.Duihuan.class.getDeclaredField("subject");
        field.setAccessible(true);
        field.set(code, subject);
        Robo.save(code);
        return code.getObjectId();
    }

    static wallet2 redeem(String code) {
        wallet2 w = Robo.open(wallet2.class);
        Robo.type(w, R.id.lipinma, code);
        w.findViewById(R.id.wallet2_confirmbtn).performClick();
        Robo.idle();
        return w;
    }

    @Test
    public void aCoinsCodeAddsCoinsAPlusCodeGives30DaysAndAUsedCodeIsRefused() throws Exception {
        Robo.logInNewUser("mia", "pw", "0", "20");
        // Codes with subject "a" add coins and those with "v" grant Plus, as the checks below
        // show.
        String coins = code("a", 300);
        String plus = code("v", 0);

        redeem(coins);
        // Redeeming 300 coins on a balance of 20 gives 320.
        assertEquals("您当前拥有320金币", Robo.toast());
        assertEquals("320", Robo.savedUser("mia").optString("Coin"));

        wallet2 w = redeem(plus);
        assertEquals("开通成功", Robo.toast());
        // A Plus code sets the level to 69, both locally and on the server.
        assertEquals(69, w.getSharedPreferences("user", 0).getInt("lv", 0));
        JSONObject mia = Robo.savedUser("mia");
        assertEquals("69", mia.optString("Level"));
        // Integer division truncates the days left, so a deadline 30 days out reads as 29 once a
        // few milliseconds have passed; both are accepted.
        long days = (new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mia.optString("DDL")).getTime() - System.currentTimeMillis()) / 86400000L;
        assertTrue(days == 29 || days == 30);

        // Reusing a redeemed code is refused and leaves the balance at 320.
        redeem(coins);
        assertEquals("本码不可用", Robo.toast());
        assertEquals("320", Robo.savedUser("mia").optString("Coin"));
    }
}
