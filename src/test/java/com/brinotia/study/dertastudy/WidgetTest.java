/*
 * Drives the desktop widget provider wid through a Robolectric widget host and checks its three
 * rendered text views, its button visibilities and the shared preferences that it reads and
 * writes. Each test first seeds preferences the way the app's download, planning or settings
 * screens would leave them, then creates a widget and records its id in a field. It then taps
 * widget views, which arrive at the provider as broadcasts, and compares the re-rendered views and
 * the stored values. Media players are collected as they are created so the last spoken URL can be
 * checked. The threads of java.util.Timer, which are found by their "Timer-" name, show whether
 * the flip-mode timer is waiting or has been duplicated.
 */
package com.brinotia.study.dertastudy;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import xml.wid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The desktop widget in both modes, its settings screen and its text-colour screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest {

    /**
     * Robolectric's widget host applies updates addressed by widget id only; the app addresses its
     * widgets by provider, which a launcher applies to every widget of that provider, one at a time.
     */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Turns the provider into the ids of its widgets and updates each one, so a provider with
         * no widgets updates nothing.
         */
        @Implementation
        protected synchronized void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled in creation order by the listener in setUp, so the last element is the newest player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Host host;
    /**
     * Set by each test from createWidget, and read by widget, text and every helper built on them,
     * so it must be set before any of them is called.
     */
    private int id;

    @Before
    public void setUp() {
        host = (Host) shadowOf(AppWidgetManager.getInstance(app));
        // Reports every media source with a duration of 1000 and no preparation delay, so players
        // that the widget starts reach the started state without a registered source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The bank "cet" as its download stores it and chooses it: entries 1..n, none shown yet. */
    private void bank(String... words) {
        // Entries are 1-based: bank("apple", "brave") writes ciku_cet1 as apple, "/apple/", "n.
        // apple" and writes ciku_cet2 as brave with the same pattern.
        for (int i = 1; i <= words.length; i++) {
            Robo.prefs("ciku_cet" + i).edit().putInt("xuhao", i).putString("word", words[i - 1])
                    .putString("yb", "/" + words[i - 1] + "/").putString("mean", "n. " + words[i - 1]).commit();
        }
        // A desnowxuhao of 0 means no entry has been shown yet, and the flip test waits for this
        // value to become 1.
        Robo.prefs("ten3500").edit().putString("nowtitle", "cet").putInt("desnowxuhao", 0).putInt("size", words.length).commit();
    }

    /** Today's plan as StartPage's planning leaves it: these entries in order, planned until tomorrow. */
    private void plan(int... entries) {
        SharedPreferences.Editor today = Robo.prefs("today_cet").edit().putInt("nownum", 1).putInt("todaynum", entries.length);
        for (int i = 1; i <= entries.length; i++) {
            today.putInt("today" + i, entries[i - 1]);
            // Copies the word, phonetic and meaning back from the bank entry, so bank must run
            // first or the slots get empty strings.
            SharedPreferences entry = Robo.prefs("ciku_cet" + entries[i - 1]);
            // Slot i in app_wordlist mirrors today slot i and points back to its bank entry
            // through oid.
            Robo.prefs("app_wordlist_" + i).edit().putString("word", entry.getString("word", "")).putString("yb", entry.getString("yb", ""))
                    .putString("mean", entry.getString("mean", "")).putInt("oid", entries[i - 1]).commit();
        }
        today.commit();
        Robo.prefs("app_wordlist").edit().putInt("size", entries.length).putInt("now", 0).commit();
        Robo.prefs("widstore").edit().putInt("learninginapp", 1).commit();
        // The recorded day is two days ahead (2 × 86,400,000 ms), so the plan still counts as
        // current; the sync test later moves it into the past.
        Robo.prefs("dakadayday").edit().putInt("guihua", 1).putLong("daterecorded", System.currentTimeMillis() + 2 * 86400000L).commit();
    }

    private View widget(int view) {
        // Reads the view that the host inflated for this widget id, so it shows only what the last
        // update applied.
        return host.getViewFor(id).findViewById(view);
    }

    private String text(int view) {
        return ((TextView) widget(view)).getText().toString();
    }

    private String screen() {
        // Joins the word, phonetic and meaning views, for example "brave|/brave/|n. brave".
        return text(R.id.appwidget_text) + "|" + text(R.id.ybt) + "|" + text(R.id.ybyb);
    }

    /** A tap on the widget: the view's PendingIntent reaches the provider as a broadcast. */
    private void tap(int view) {
        widget(view).performClick();
        // The click only queues the broadcast, so idling lets the provider handle it and push its
        // update before anything is asserted.
        Robo.idle();
    }

    /** Which of widclick, widclick2, control2 and control3 show: V visible, G gone; e.g. "GVGG". */
    private void assertShown(String expected) {
        String shown = "";
        for (int view : new int[]{R.id.widclick, R.id.widclick2, R.id.control2, R.id.control3}) {
            // The order is fixed as widclick, widclick2, control2, control3, matching the letters
            // in the expected string.
            shown += widget(view).getVisibility() == View.VISIBLE ? "V" : "G";
        }
        assertEquals(expected, shown);
    }

    private String lastVoice() {
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // Fails when the newest player was created but never started, not only when it has the
        // wrong source.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        return player.getSourceUri().toString();
    }

    private static boolean timerWaits() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any Timer thread that is running or blocked makes this false; with no Timer threads
            // at all the method returns true.
            if (thread.getName().startsWith("Timer-") && thread.getState() != Thread.State.TIMED_WAITING) {
                return false;
            }
        }
        return true;
    }

    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    private int shown(Activity screen, int view) {
        return screen.findViewById(view).getVisibility();
    }

    @Test
    public void flipModeShowsTheNextWordOnTheTimerAndOnATapAndSpeaksIt() throws Exception {
        bank("apple", "brave", "cider");
        // recitemode 0 is the mode that the settings screen below switches to and reports at
        // 337–339.
        Robo.prefs("desclick").edit().putInt("recitemode", 0).commit();
        // 720 × 60000 = 43,200,000 ms.
        Robo.prefs("despin").edit().putInt("despin", 720 * 60000).commit();

        id = host.createWidget(wid.class, R.layout.wid);
        // The timer's first run comes at once and shows the bank's first entry, then waits.
        Robo.waitFor(() -> Robo.prefs("ten3500").getInt("desnowxuhao", 0) == 1 && timerWaits());

        // The first run already showed entry 1, so this tap moves on to entry 2.
        tap(R.id.widclick);
        assertEquals("brave|/brave/|n. brave", screen());
        assertShown("VVGG");

        // This button speaks the shown word without changing the text.
        tap(R.id.widclick2);
        assertEquals("http://dict.youdao.com/dictvoice?audio=brave", lastVoice());
        assertEquals("brave|/brave/|n. brave", screen());

        // The system's periodic updates start the timer over rather than adding timers.
        long timers = timers();
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, wid.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
            Robo.idle();
        }
        // If each update broadcast added a timer, the count would end two higher than the count
        // taken before the loop and this wait would never succeed.
        Robo.waitFor(() -> timers() == timers && timerWaits());
    }

    @Test
    public void syncModeRevealsGradesAndRequeuesTheWordAsPlannedUntilTheDayPasses() throws Exception {
        // Sets up a five-entry bank and a user with a daily count of 5, then logs in and confirms,
        // so the plan comes from the app's own planning.
        Robo.downloadedBank("四级", "apple", "brave", "cider", "dome", "eagle");
        StartPage.Users user = Robo.userRow("lily", "pw", "0", "0");
        user.setGender("girl");
        user.setDailyword("5");
        Robo.save(user);
        Robo.logIn("lily", "pw").findViewById(R.id.spv3btnok).performClick();
        id = host.createWidget(wid.class, R.layout.wid);
        // A widget that has not shown any slot yet opens on the welcome screen.
        assertEquals("欢迎|Hello|欢迎您来到桌面单词，\n点击以开始你的初次体验吧~\n若重复出现欢迎界面，\n请联系小林进行报错。", screen());
        assertShown("GVGG");

        // The first tap shows today's first slot, which ten3500 also shows first; the second reveals.
        tap(R.id.widclick2);
        // The yb1 and mean1 texts come from the way downloadedBank stores entries, not from the
        // bank helper above.
        assertEquals("apple|yb1|任意点击查看释义", screen());
        assertShown("GVGG");
        tap(R.id.widclick2);
        assertEquals("apple|yb1|mean1", screen());
        assertShown("GVVG");
        assertEquals("http://dict.youdao.com/dictvoice?audio=apple", lastVoice());

        // The widget's process dies before the grade: what it held in memory starts over.
        Field shownWord = wid.class.getDeclaredField("wordhaoma");
        shownWord.setAccessible(true);
        // The field is static, so writing null as the target and 0 as the value clears it for
        // every instance, as a new process would.
        shownWord.setInt(null, 0);
        tap(R.id.widclick3);
        // The grade still lands on apple's entry ciku_cet1, so the widget recovers the current
        // slot from stored state rather than from the cleared field.
        assertEquals(1, Robo.prefs("ciku_cet1").getInt("xuehui", 0));
        assertEquals("brave|yb2|任意点击查看释义", screen());
        tap(R.id.widclick2);
        // widclick5 is the not-known grade, counted under the word's name in app_wrongtime.
        tap(R.id.widclick5);
        assertEquals(1, Robo.prefs("app_wrongtime").getInt("brave", 0));
        assertEquals("cider|yb3|任意点击查看释义", screen());
        // Known at level 0: apple comes back 3 places on; not known: brave comes back 1 place on;
        // the later slots move up one each time.
        String order = "";
        for (int i = 1; i <= Robo.prefs("today_cet").getInt("todaynum", 0); i++) {
            order += Robo.prefs("today_cet").getInt("today" + i, 0);
        }
        // Trace: 1 2 3 4 5 has apple from slot 1 re-queued at slot 4, giving 1 2 3 1 4 5; brave
        // from slot 2 is then re-queued at slot 4, giving 1 2 3 2 1 4 5.
        assertEquals("1232415", order);

        // The planned day has passed (fm's date reset moves it back to 2000).
        Robo.prefs("dakadayday").edit().putLong("daterecorded", 949363200000L).commit();
        // Once the recorded day is in the past, a tap shows the new-day screen instead of the next
        // slot.
        tap(R.id.widclick2);
        assertEquals("今天|Today|已经新的一天啦，\n快去App内规划吧。", screen());
        assertShown("GVGG");
    }

    @Test
    public void aPassedLastWordFinishesTheDayThenTheWidgetRollsThroughTodaysWords() {
        bank("apple", "brave");
        plan(2);
        // A learned level of 3 makes this known grade on the only slot the one that finishes the
        // day.
        Robo.prefs("ciku_cet2").edit().putInt("xuehui", 3).commit();
        id = host.createWidget(wid.class, R.layout.wid);
        tap(R.id.widclick2);
        tap(R.id.widclick2);
        tap(R.id.widclick3);
        // Finishing writes 2 under todaypass_1.
        assertEquals(2, Robo.prefs("dayrecord_cet").getInt("todaypass_1", 0));
        assertEquals("恭喜|Finished|今日任务已完成\n去休息一下吧", screen());
        assertShown("VGGG");
        // past the last slot, as the study leaves a finished day, so the study asks nothing again
        assertEquals(2, Robo.prefs("today_cet").getInt("nownum", 0));

        // After the day is finished, widclick rolls through today's words, and the meaning text
        // carries a rolling-review prefix.
        tap(R.id.widclick);
        assertEquals("brave|/brave/|（当前为滚动复习）\n任意点击查看释义", screen());
        assertShown("GVGG");
        tap(R.id.widclick2);
        assertEquals("brave|/brave/|（当前为滚动复习）\nn. brave", screen());
        assertShown("GVVG");
    }

    @Test
    public void settingsStoreEachSwitchAndPushTheBackgroundToTheWidget() {
        bank("apple", "brave", "cider");
        plan(1, 2, 3);
        id = host.createWidget(wid.class, R.layout.wid);
        User_widgetsetting screen = Robo.open(User_widgetsetting.class);
        // Because plan set learninginapp to 1, the screen reports sync mode and hides the
        // random-order switch.
        assertEquals("同步模式", Robo.text(screen, R.id.widget_type_text));
        assertEquals(View.GONE, shown(screen, R.id.widget_old_luanxumode));

        // Switching cnshow off lets the first tap at 323 show the meaning directly, where the sync
        // test needed a second tap.
        screen.findViewById(R.id.widget_clickshow).performClick();
        assertEquals("已关闭", Robo.toast());
        assertEquals(0, Robo.prefs("desclick").getInt("cnshow", 1));
        screen.findViewById(R.id.widget_clickvoice).performClick();
        assertEquals(0, Robo.prefs("desclick").getInt("cnvoice", 1));
        tap(R.id.widclick2);
        assertEquals("apple|/apple/|n. apple", screen());
        assertShown("GVVG");

        screen.findViewById(R.id.widget_backgroundtransparent).performClick();
        assertEquals("已开启", Robo.toast());
        assertEquals(View.GONE, shown(screen, R.id.widget_backgroundblack));
        assertEquals(View.GONE, widget(R.id.widbackground).getVisibility());
        assertEquals(View.GONE, widget(R.id.widbackground2).getVisibility());
        // A second click turns transparency back off, storing 0 under alpha and showing
        // widbackground again.
        screen.findViewById(R.id.widget_backgroundtransparent).performClick();
        assertEquals(0, Robo.prefs("desclick").getInt("alpha", 1));
        assertEquals(View.VISIBLE, widget(R.id.widbackground).getVisibility());

        // Switching to flip mode stores recitemode 0, shows the random-order switch and hides the
        // show-on-click switch.
        screen.findViewById(R.id.widget_type).performClick();
        assertEquals("已切换为 刷词模式", Robo.toast());
        assertEquals("刷词模式", Robo.text(screen, R.id.widget_type_text));
        assertEquals(0, Robo.prefs("desclick").getInt("recitemode", 1));
        assertEquals(View.VISIBLE, shown(screen, R.id.widget_old_luanxumode));
        assertEquals(View.GONE, shown(screen, R.id.widget_clickshow));
        screen.findViewById(R.id.widget_old_luanxumode).performClick();
        assertEquals(1, Robo.prefs("desclick").getInt("luan", 0));
    }

    @Test
    public void randomFlipModeDrawsEveryEntryOfTheBankAndNeverAMissingOne() {
        bank("apple", "brave");
        plan(1, 2);
        id = host.createWidget(wid.class, R.layout.wid);
        User_widgetsetting screen = Robo.open(User_widgetsetting.class);
        screen.findViewById(R.id.widget_type).performClick();
        screen.findViewById(R.id.widget_old_luanxumode).performClick();
        tap(R.id.widclick2);
        // The tap in flip mode brings back widclick, which the next-word taps below rely on.
        assertEquals(View.VISIBLE, widget(R.id.widclick).getVisibility());
        // Drawing goes on after the bank's last entry has been drawn.
        for (String word : new String[]{"brave", "apple"}) {
            // Up to 40 taps for each target word, and every screen along the way must be one of
            // the two entries, so a draw outside the bank fails at once; looking for apple after
            // brave makes drawing go on after the last entry.
            for (int i = 0; i < 40 && !text(R.id.appwidget_text).equals(word); i++) {
                tap(R.id.widclick);
                assertTrue(screen(), screen().equals("apple|/apple/|n. apple") || screen().equals("brave|/brave/|n. brave"));
            }
            assertEquals(word, text(R.id.appwidget_text));
        }
    }

    @Test
    public void onlyAPlusMemberMayHideTheLogoAndDarkenTheBackground() {
        id = host.createWidget(wid.class, R.layout.wid);
        User_widgetsetting screen = Robo.open(User_widgetsetting.class);
        screen.findViewById(R.id.widget_logo).performClick();
        // Without a plus member the click is refused, logobj stays 0 and the logo stays visible.
        assertEquals("抱歉，本功能为PLUS会员专享", Robo.toast());
        assertEquals(0, Robo.prefs("desclick").getInt("logobj", 1));
        assertEquals(View.VISIBLE, widget(R.id.widlogobj1).getVisibility());

        Robo.logInNewUser("lily", "pw123", "69", "0");
        // A new screen is opened so that it reads the membership of the user who has just logged
        // in.
        screen = Robo.open(User_widgetsetting.class);
        screen.findViewById(R.id.widget_logo).performClick();
        assertEquals("已开启", Robo.toast());
        assertEquals(View.GONE, widget(R.id.widlogobj1).getVisibility());
        // The dark background stores alpha2 as 1 and swaps widbackground for widbackground2.
        screen.findViewById(R.id.widget_backgroundblack).performClick();
        assertEquals(1, Robo.prefs("desclick").getInt("alpha2", 0));
        assertEquals(View.GONE, widget(R.id.widbackground).getVisibility());
        assertEquals(View.VISIBLE, widget(R.id.widbackground2).getVisibility());
    }

    @Test
    public void repairRebindsAWidgetPlacedBeforeTheDayWasPlanned() {
        bank("apple", "brave");
        id = host.createWidget(wid.class, R.layout.wid);
        assertEquals("今天|Today|已经新的一天啦，\n快去App内规划吧。", screen());
        plan(1, 2);
        tap(R.id.widclick2);
        // Planning after the widget was placed changes nothing on the widget, which keeps showing
        // the new-day screen.
        assertEquals("今天|Today|已经新的一天啦，\n快去App内规划吧。", screen());

        // Repair re-renders the widget with its fixed screen, after which the next tap shows
        // today's first slot.
        Robo.open(User_widgetsetting.class).findViewById(R.id.widget_repair).performClick();
        assertEquals("修复完成，快去桌面查收吧", Robo.toast());
        assertEquals("修复|Fixed|修复已完成，\n再次点击即可开始使用。", screen());
        assertShown("GVGG");
        tap(R.id.widclick2);
        assertEquals("apple|/apple/|任意点击查看释义", screen());
    }

    @Test
    public void theTextColourScreenColoursTheWidgetAndTheWidgetKeepsIt() {
        bank("apple", "brave");
        plan(1, 2);
        id = host.createWidget(wid.class, R.layout.wid);
        User_widgetsetting screen = Robo.open(User_widgetsetting.class);
        screen.findViewById(R.id.widget_textcolor).performClick();
        User_widgetsetting_textcolor colours = Robo.openNext(screen, User_widgetsetting_textcolor.class);
        // Choosing gold stores txcolor 2, recolours the widget and closes the colour screen.
        colours.findViewById(R.id.widget_textcolor_gold).performClick();
        assertEquals("已设置为金色", Robo.toast());
        assertEquals(2, Robo.prefs("desclick").getInt("txcolor", 0));
        assertTrue(colours.isFinishing());
        assertEquals(0xFFE6B422, ((TextView) widget(R.id.appwidget_text)).getCurrentTextColor());
        tap(R.id.widclick2);
        assertEquals("apple", text(R.id.appwidget_text));
        // After a tap re-renders the widget, the colour is still applied, and the grade button
        // widclick5 carries it too.
        assertEquals(0xFFE6B422, ((TextView) widget(R.id.widclick5)).getCurrentTextColor());
    }
}
