/*
 * Exercises FP, the tabbed home, under Robolectric. Most tests start from planned(), which logs a
 * user in with a downloaded word bank and confirms StartPage's planning steps, so that FP opens
 * with today's plan. Checks reach FP's views through the static fields of FP, MainActivity and
 * des, which the first test shows are repointed when a new home fragment is built; this is why
 * reads follow Robo.idle, which lets fragment transactions run. Rows of table Ver drive the notice
 * and version dialogs.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FPTest {

    /** A row of the table FP reads its announcements from and the home the app's versions. */
    static class Ver extends BmobObject {
        /**
         * The columns FP reads: news for the notice text, and ver and appversionmin for the update
         * offer and the forced update.
         */
        String news;
        String ver;
        String appversionmin;

        Ver(String news) {
            this.news = news;
            setTableName("Ver");
        }
    }

    /** A user with a gender and a daily count of 2 logs in, has a three-word bank, plans today and enters FP. */
    private static FP planned() {
        // A three-word bank and a daily count of 2 give the home a known "2/2" plan.
        Robo.downloadedBank("CET", "word1", "word2", "word3");
        StartPage.Users user = Robo.userRow("lily", "pw", "0", "0");
        user.setGender("girl");
        user.setDailyword("2");
        Robo.save(user);
        StartPage page = Robo.logIn("lily", "pw");
        // The two confirm buttons accept the planning steps in order, after which StartPage starts
        // FP.
        page.findViewById(R.id.spv3btnok).performClick();
        page.findViewById(R.id.spv4btnok).performClick();
        return Robo.openNext(page, FP.class);
    }

    private static boolean shown(Fragment fragment) {
        // A fragment can be added yet hidden, so both conditions are checked.
        return fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void afterPlanningTheHomeShowsTodayAndItsStartButtonOpensTheStudy() {
        FP fp = planned();
        assertFalse(fp.isFinishing());
        assertTrue(shown(FP.mainlayout));
        // With a daily count of 2 and nothing studied yet, the headline and the counter both show
        // 2 remaining.
        assertEquals("剩余 2 词", MainActivity.mainheadline2.getText().toString());
        assertEquals("2/2", MainActivity.spv3_dailyword_num.getText().toString());
        MainActivity.readybtnrelative.performClick();
        assertEquals(ten3500.class.getName(), Robo.nextStartedClass(fp));

        // The more tab's back button puts a new home in place, which shows today's progress itself.
        fp.findViewById(R.id.tab3btn).performClick();
        // The tab switch and the back button's replacement each need idling before the fragment
        // state is read.
        Robo.idle();
        FP.morelayout.getView().findViewById(R.id.backbtn).performClick();
        Robo.idle();
        assertEquals(1, FP.nowscreen);
        assertTrue(shown(FP.mainlayout));
        assertFalse(FP.morelayout.isAdded());
        // The static headline now points into the new home's view, and that view shows the same
        // count without a restart.
        assertEquals(FP.mainlayout.getView().findViewById(R.id.mainheadline2), MainActivity.mainheadline2);
        assertEquals("剩余 2 词", MainActivity.mainheadline2.getText().toString());
        assertEquals(View.GONE, MainActivity.readybtnm2.getVisibility());
    }

    @Test
    public void eachTabShowsItsFragmentAndHighlightsItsIconWhileTab2DoesNothing() {
        FP fp = planned();
        // The highlight is the fp1 colour that the selected tab's label takes.
        int highlight = fp.getResources().getColor(R.color.fp1);
        // The four arrays line up by index: tab t must show fragments[t], highlight labels[t] and
        // set nowscreen to screens[t]; for example tab4btn shows fmlayout, highlights fpbtn3t and
        // sets screen 4. Tab 1 comes last, so the home is shown again afterwards.
        Fragment[] fragments = {FP.morelayout, FP.fmlayout, FP.deslayout, FP.mainlayout};
        int[] tabs = {R.id.tab3btn, R.id.tab4btn, R.id.tab5btn, R.id.tab1btn};
        TextView[] labels = {FP.fpbtn4t, FP.fpbtn3t, FP.fpbtn2t, FP.fpbtn1t};
        int[] screens = {3, 4, 5, 1};
        for (int t = 0; t < tabs.length; t++) {
            fp.findViewById(tabs[t]).performClick();
            Robo.idle();
            assertEquals(screens[t], FP.nowscreen);
            for (int f = 0; f < fragments.length; f++) {
                // In every round exactly one fragment is shown and one label highlighted.
                assertEquals(f == t, shown(fragments[f]));
                assertEquals(f == t, labels[f].getCurrentTextColor() == highlight);
            }
        }
        // Visiting tab 5 leaves des's overlay hidden.
        assertEquals(View.GONE, des.layout_include.getVisibility());

        // Tab 2 switches nothing: nowscreen stays 1, the home stays shown and des stays hidden.
        fp.findViewById(R.id.tab2btn).performClick();
        Robo.idle();
        assertEquals(1, FP.nowscreen);
        assertTrue(shown(FP.mainlayout));
        assertFalse(shown(FP.deslayout));
    }

    @Test
    public void aRecreatedHomeShowsOneSetOfTabsAndTheyStillSwitch() {
        planned();
        // A second FP is built over the first and then recreated, so restored fragments and any
        // new ones could both be present.
        ActivityController<FP> controller = Robolectric.buildActivity(FP.class).setup();
        controller.recreate();
        Robo.idle();
        FP fp = controller.get();
        List<Fragment> fragments = fp.getSupportFragmentManager().getFragments();
        // Exactly four fragments after recreation means the restored ones were reused rather than
        // added again.
        assertEquals(4, fragments.size());
        assertTrue(fragments.containsAll(Arrays.asList(FP.mainlayout, FP.morelayout, FP.fmlayout, FP.deslayout)));
        assertTrue(shown(FP.mainlayout));
        fp.findViewById(R.id.tab4btn).performClick();
        Robo.idle();
        for (Fragment fragment : fragments) {
            assertEquals(fragment == FP.fmlayout, shown(fragment));
        }
    }

    @Test
    public void backClosesAnOpenDesOverlayElseExitsOnTheSecondPress() {
        FP fp = planned();
        fp.findViewById(R.id.tab5btn).performClick();
        Robo.idle();
        // The overlay is opened directly, standing for whatever in des would show it.
        des.layout_include.setVisibility(View.VISIBLE);
        // The toast count before the press proves that closing the overlay shows no toast.
        int toasts = ShadowToast.shownToastCount();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(fp.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, des.layout_include.getVisibility());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With the overlay closed, the next back press shows a custom toast with an image view and
        // keeps FP open.
        fp.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.iv));
        assertFalse(fp.isFinishing());
        // The security manager allows every permission but turns System.exit into a
        // SecurityException, so the exit press can be observed without stopping the test JVM; the
        // finally block removes it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            fp.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second press exits");
        } catch (SecurityException exit) {
            // FP is already finishing when the exit is attempted.
            assertTrue(fp.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void aVerNoticeShowsUntilDontRemindAgainIsPressed() {
        Robo.save(new Ver("明天维护"));
        FP fp = planned();
        // The notice row is saved before planning, so the dialog is up when FP opens.
        AlertDialog notice = (AlertDialog) Robo.dialog();
        assertTrue(notice.isShowing());
        assertEquals("明天维护", Robo.dialogText(android.R.id.message));
        // Cancelling dismisses the notice without remembering it, so getnews shows it again.
        notice.cancel();
        Robo.idle();

        fp.getnews();
        Robo.idle();
        notice = (AlertDialog) Robo.dialog();
        assertTrue(notice.isShowing());
        // Confirming stores the notice text under 'news', and the next getnews compares against it
        // and shows nothing.
        Robo.confirmDialog();
        assertEquals("明天维护", fp.getSharedPreferences("news", 0).getString("news", ""));

        fp.getnews();
        Robo.idle();
        assertFalse(Robo.dialog().isShowing());
    }

    @Test
    public void theNextStartOffersAnUpdateAboveTheServersVersionAndForcesOneBelowItsMinimum() {
        // A null news keeps the notice dialog out of these version checks, and fm.now is the app's
        // own version number.
        Ver current = new Ver(null);
        current.ver = "" + fm.now;
        current.appversionmin = "" + fm.now;
        Robo.save(current);
        planned();
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robo.open(FP.class);
        // With ver and appversionmin equal to the app's version, opening FP adds no dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        Ver newer = new Ver(null);
        newer.ver = "" + (fm.now + 1);
        Robo.save(newer);
        Robo.open(FP.class);
        FP later = Robo.open(FP.class);
        AlertDialog offer = (AlertDialog) Robo.dialog();
        assertEquals("\u77e5\u9053\u5566", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The offer's negative button only dismisses it, so FP stays open.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(later.isFinishing());

        Ver required = new Ver(null);
        required.appversionmin = "" + (fm.now + 1);
        Robo.save(required);
        Robo.open(FP.class);
        FP fp = Robo.open(FP.class);
        AlertDialog gate = (AlertDialog) Robo.dialog();
        assertEquals("\u4ee5\u540e\u518d\u8bf4", gate.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The forced update's negative button finishes FP.
        gate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Robo.idle();
        assertTrue(fp.isFinishing());
    }

    @Test
    public void onTheNextDayTheHomeSendsTheUserToPlanUnlessPlanningWasSkipped() {
        // Planning stores guihua = 1 in 'dakadayday'.
        SharedPreferences day = planned().getSharedPreferences("dakadayday", 0);
        assertEquals(1, day.getInt("guihua", 0));
        // Moves daterecorded back by 86,400,000 ms, one day, so the next FP sees a new day.
        day.edit().putLong("daterecorded", day.getLong("daterecorded", 0) - 24 * 3600 * 1000L).apply();

        Robo.save(new Ver("明天维护"));
        StartPage launcher = Robo.open(StartPage.class);
        int dialogs = ShadowDialog.getShownDialogs().size();
        FP fp = Robo.openNext(launcher, FP.class);
        // On the new day FP closes itself, resets guihua to 0 and starts StartPage with fromindex
        // true.
        assertTrue(fp.isFinishing());
        // The notice that answers after FP has closed itself shows no dialog on it.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0, day.getInt("guihua", 0));
        Intent plan = shadowOf(fp).peekNextStartedActivity();
        assertTrue(plan.getBooleanExtra("fromindex", false));
        StartPage page = Robo.openNext(fp, StartPage.class);
        // StartPage opens on its planning step.
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv3).getVisibility());

        // Skipping planning lets the next FP stay open even though guihua was reset.
        page.findViewById(R.id.spv3btnskip).performClick();
        assertFalse(Robo.openNext(page, FP.class).isFinishing());
    }
}
