/*
 * Robolectric tests that drive StartPage, the launcher, through login, registration, the gender
 * and daily-count dialogs and the day's plan, checking the toasts, the visible panels and the
 * SharedPreferences files it leaves behind. The helpers build state directly. planPanel saves a
 * Users row with gender and daily count, then logs in. bank writes a downloaded bank through
 * Robo.downloadedBank. studyAndPlan writes a finished study day into dayrecord_cet, today_cet and
 * app_wrongtime, then relaunches StartPage so it plans the next day. today reads the plan back as
 * a comma list, so day-by-day tests compare each plan as one short string.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    /** Types the daily word count into its dialog, while none is set yet. */
    private static void dailyCount(StartPage page, String typed) {
        // The button opens the dialog whose text box typeInDialog fills; confirmDialog also runs
        // the main looper, so the count or the refusal toast is visible right after.
        page.findViewById(R.id.spv3btn2).performClick();
        Robo.typeInDialog(typed);
        Robo.confirmDialog();
    }

    /** A user with gender and daily count on the server row logs in and sees the plan panel. */
    private static StartPage planPanel(String dailyword, String learningcurve) {
        // With a gender on the row, login goes past the gender panel that
        // registerSavesAUserThatLoginFinds ends on. learningcurve may be null, as several tests
        // pass it.
        StartPage.Users user = Robo.userRow("amy", "pw", "0", "0");
        user.setGender("girl");
        user.setDailyword(dailyword);
        user.setLearningcurve(learningcurve);
        Robo.save(user);
        return Robo.logIn("amy", "pw");
    }

    /** A bank of the words w1..wN (see Robo.downloadedBank). */
    private static void bank(int size) {
        // Word i is named "w" + i, and downloadedBank gives it yb "yb" + i and mean "mean" + i;
        // bank(3), for example, writes w1, w2, w3 into ciku_cet1..ciku_cet3 with cikuasize 3.
        String[] words = new String[size];
        for (int i = 1; i <= size; i++) {
            words[i - 1] = "w" + i;
        }
        Robo.downloadedBank("四级词汇", words);
    }

    /** Today's planned word numbers. */
    private static String today() {
        // The plan is todaynum entries today1..todayN, each a word number; todaynum 2 with today1
        // = 1 and today2 = 2 gives "1,2", and an absent todaynum gives "".
        SharedPreferences today = Robo.prefs("today_cet");
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= today.getInt("todaynum", 0); i++) {
            list.append(i == 1 ? "" : ",").append(today.getInt("today" + i, 0));
        }
        return list.toString();
    }

    /**
     * Today's words studied to the end, as ten3500 leaves them (each passed with its count of
     * mistakes); then a new day's launch plans again.
     */
    private static void studyAndPlan(int... wrongtimes) {
        // Every planned word is recorded as passed, in plan order: todaypass_size is the plan's
        // size and todaypass_i is the i-th word. wrongtimes needs at least that many values, or
        // the loop runs past the end of the array.
        SharedPreferences today = Robo.prefs("today_cet");
        int size = today.getInt("todaynum", 0);
        SharedPreferences.Editor dayrecord = Robo.prefs("dayrecord_cet").edit().putInt("todaypass_size", size);
        for (int i = 1; i <= size; i++) {
            int word = today.getInt("today" + i, 0);
            dayrecord.putInt("todaypass_" + i, word);
            // The key is the word's own text, because bank names word n "w" + n; StudyTest reads
            // the same file by word text (banana).
            Robo.prefs("app_wrongtime").edit().putInt("w" + word, wrongtimes[i - 1]).commit();
        }
        dayrecord.commit();
        // nownum one past the last entry places the study after the day's final word;
        // aLastWordLeftUnansweredComesBackTheNextDay sets it lower instead.
        today.edit().putInt("nownum", size + 1).commit();
        Robo.prefs("dailydaily").edit().putBoolean("show1", false).commit();
        // A new launcher plans from these records when its OK button is pressed; the plan it
        // writes replaces today_cet, which today() then reads.
        Robo.open(StartPage.class).findViewById(R.id.spv3btnok).performClick();
    }

    @Test
    public void launchShowsTheLoginPanelToANewUser() {
        // Nobody is logged in, so the login panel spv1 shows and spv2 stays gone.
        StartPage page = Robo.open(StartPage.class);

        assertEquals(View.VISIBLE, page.findViewById(R.id.spv1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.spv2).getVisibility());
        assertEquals("用户名/ID", ((EditText) page.findViewById(R.id.username)).getHint().toString());
        assertEquals("ID登录", Robo.text(page, R.id.splogin_id_text));
    }

    @Test
    public void loginFindsTheSavedUserAndRefusesAWrongPassword() {
        Robo.user("lily", "pw123", "0", "0");
        StartPage page = Robo.open(StartPage.class);

        // The same page takes both attempts, so the refusal leaves the form usable, and lon in the
        // user prefs is still 0 after it.
        Robo.logIn(page, "lily", "nope");
        assertEquals("用户名或密码错误", Robo.toast());
        assertEquals(0, page.getSharedPreferences("user", 0).getInt("lon", 0));

        // Robo.user sets no gender, so a successful login opens spv2, the gender panel.
        Robo.logIn(page, "lily", "pw123");
        assertEquals("登录成功", Robo.toast());
        assertEquals("lily", page.getSharedPreferences("user", 0).getString("username", ""));
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv2).getVisibility());
    }

    @Test
    public void registerSavesAUserThatLoginFinds() {
        StartPage page = Robo.open(StartPage.class);
        page.findViewById(R.id.sploginbtn2).performClick();
        Register register = Robo.openNext(page, Register.class);
        Robo.type(register, R.id.username, "tom");
        Robo.type(register, R.id.password, "pw1");
        // Without a nickname the form is refused at once, with no server query.
        register.findViewById(R.id.login2).performClick();
        assertEquals("必填项目未完整", Robo.toast());

        Robo.type(register, R.id.nickname, "Tom");
        // Registering takes two presses: the first checks the username with the server, and only
        // the second, after that answer, saves the row; each press needs idle() to run the answer.
        register.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("\u6b64id\u53ef\u7528\uff0c\u518d\u6b21\u70b9\u51fb\u4ee5\u6ce8\u518c", Robo.toast());
        register.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("注册成功，请登录", Robo.toast());
        assertTrue(register.isFinishing());

        // A second registration of tom, pressed twice in the same way, gets a different toast from
        // the first; the login below still finds pw1 and nickname Tom, so the first row was not
        // replaced.
        Register again = Robo.open(Register.class);
        Robo.type(again, R.id.username, "tom");
        Robo.type(again, R.id.password, "pw2");
        Robo.type(again, R.id.nickname, "Tom2");
        again.findViewById(R.id.login2).performClick();
        Robo.idle();
        again.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("\u6b64id\u5df2\u88ab1\u4eba\u6ce8\u518c\uff0c\u6362\u4e00\u4e2a\u5427", Robo.toast());

        Robo.logIn(page, "tom", "pw1");
        SharedPreferences user = Robo.prefs("user");
        assertEquals("Tom", user.getString("nickname", ""));
        assertEquals("0", user.getString("coin", ""));
        // Login writes the default learning curve into app_learningcurve; StudyTest shows the same
        // cell as a review after 7 days.
        assertEquals(7, Robo.prefs("app_learningcurve").getInt("saveto_passtime_0_wrongtime_0", 0));
        // no gender yet: the gender panel
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv2).getVisibility());
    }

    @Test
    public void forgotPasswordShowsTheHelp() {
        // The link only opens a help dialog, whose title is read from its alertTitle view.
        Robo.open(StartPage.class).findViewById(R.id.spv1forget).performClick();
        assertEquals("忘记密码", Robo.dialogText(R.id.alertTitle));
    }

    @Test
    public void genderAndDailyCountAreStoredOnTheServerRow() {
        StartPage page = Robo.logInNewUser("lily", "pw", "0", "0");
        // The gender choice is confirmed in a dialog before the plan panel spv3 appears; with no
        // bank downloaded, the bank name shows its placeholder text.
        page.findViewById(R.id.spboy).performClick();
        Robo.confirmDialog();
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv3).getVisibility());
        assertEquals("待选择词库", Robo.text(page, R.id.spv3_cikuacname));
        page.findViewById(R.id.spv3btnok).performClick();
        assertEquals("请设置每日单词数量", Robo.toast());

        // "2o" holds the letter o, so it is refused and the count stays "0"; "20" below is
        // accepted.
        dailyCount(page, "2o");
        assertEquals("仅允许填写纯数字", Robo.toast());
        assertEquals("0", Robo.text(page, R.id.spv3_dailyword_num));
        dailyCount(page, "20");
        assertEquals("20", Robo.text(page, R.id.spv3_dailyword_num));
        // A count alone is not enough: with no bank on the device, OK stops with a toast and plans
        // nothing.
        page.findViewById(R.id.spv3btnok).performClick();
        assertEquals("未找到词库", Robo.toast());

        // a fresh login reads both back from the server
        Robo.prefs("user").edit().clear().commit();
        Robo.logIn("lily", "pw");
        assertEquals("boy", Robo.prefs("user").getString("gender", ""));
        assertEquals(20, Robo.prefs("user").getInt("dailyword", 0));
    }

    @Test
    public void planFactorsBankChoiceAndSkip() {
        StartPage page = planPanel("2", null);
        page.findViewById(R.id.spv3btn3).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv3situation3_2).getVisibility());
        // The two choices pressed in the expanded section are stored as tired 3 and personal 2 in
        // dailydaily; spv3btn7 then collapses the section and changes its label.
        page.findViewById(R.id.spv3b4btn3).performClick();
        page.findViewById(R.id.spv3btn4).performClick();
        page.findViewById(R.id.spv3babtn2).performClick();
        page.findViewById(R.id.spv3btn7).performClick();
        assertEquals("收起更多项目", Robo.text(page, R.id.spv3text7));
        assertEquals(3, Robo.prefs("dailydaily").getInt("tired", 0));
        assertEquals(2, Robo.prefs("dailydaily").getInt("personal", 0));
        assertEquals(View.GONE, page.findViewById(R.id.spv3situation3_2).getVisibility());

        page.findViewById(R.id.spv3btn1).performClick();
        // getNextStartedActivity removes each intent it returns, so the check after the skip sees
        // FP, not the bank list started before it.
        assertEquals(cikuasharelist.class.getName(), Robo.nextStartedClass(page));
        page.findViewById(R.id.spv3btnskip).performClick();
        assertEquals(FP.class.getName(), Robo.nextStartedClass(page));
        assertTrue(Robo.prefs("guihua_skip").getBoolean("guihua_skip", false));
    }

    @Test
    public void planFillsTodayWithNewWordsThenFPOpens() {
        bank(10);
        StartPage page = planPanel("2", null);
        assertEquals("四级词汇", Robo.text(page, R.id.spv3_cikuacname));
        // With ten words and a daily count of 2, the first plan takes only new words, numbers 1
        // and 2, and the summary counts 2 new words and 0 reviews.
        page.findViewById(R.id.spv3btnok).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv4).getVisibility());
        assertEquals("1,2", today());
        assertTrue(Robo.text(page, R.id.spv4_text).contains("一共2词，\n其中：\n新学2词，复习0词。"));

        page.findViewById(R.id.spv4btnok).performClick();
        assertEquals(FP.class.getName(), Robo.nextStartedClass(page));
        // planned today: the next launch goes straight to FP
        assertEquals(FP.class.getName(), Robo.nextStartedClass(Robo.open(StartPage.class)));
    }

    @Test
    public void planningAgainBringsBackTheWordsDueByTheLearningCurve() {
        bank(10);
        // no mistakes: back in 2 days; one mistake: back the next day
        planPanel("2", "2,1,0,0,2,1,0,0,2,1,0,0,2,1,0,0,2,1,0,0,0,7,2,0").findViewById(R.id.spv3btnok).performClick();
        // Word 1 passes with no mistakes and word 2 with one. The next plan, "3,4", holds only new
        // words. The plan after that brings back word 2 with one new word, 5. The third brings
        // back word 1 with 6. A review takes the place of a new word, so each plan keeps the daily
        // count of 2.
        studyAndPlan(0, 1);
        assertEquals("3,4", today());
        studyAndPlan(0, 0);
        assertEquals("2,5", today());
        assertEquals(1, Robo.prefs("today_cet").getInt("todayreviewnum", 0));
        assertEquals(2, Robo.prefs("ciku_cet2").getInt("xuehui", 0));
        studyAndPlan(0, 0);
        assertEquals("1,6", today());
    }

    @Test
    public void eachPassLevelUsesItsOwnInterval() {
        bank(10);
        // a word passed p times before comes back after p + 1 days
        planPanel("5", "1,1,0,0,2,1,0,0,3,1,0,0,4,1,0,0,5,1,0,0,0,7,2,0").findViewById(R.id.spv3btnok).performClick();
        // Words 1..5 get pass counts 0..4 in app_passtime, which, like app_wrongtime, is keyed by
        // word text. After one clean day, word d sits alone in the record for day d, so pass count
        // p maps to day p + 1, matching the first value of each group of four in the curve.
        for (int i = 1; i <= 5; i++) {
            Robo.prefs("app_passtime").edit().putInt("w" + i, i - 1).commit();
        }
        studyAndPlan(0, 0, 0, 0, 0);
        for (int day = 1; day <= 5; day++) {
            assertEquals(day, Robo.prefs("dayrecord_cet").getInt("day" + day + "_1", 0));
        }
    }

    @Test
    public void aLastWordLeftUnansweredComesBackTheNextDay() {
        bank(10);
        planPanel("2", null).findViewById(R.id.spv3btnok).performClick();
        // word 1 passed; the user left on word 2
        Robo.prefs("dayrecord_cet").edit().putInt("todaypass_size", 1).putInt("todaypass_1", 1).commit();
        Robo.prefs("today_cet").edit().putInt("nownum", 2).commit();
        Robo.prefs("dailydaily").edit().putBoolean("show1", false).commit();
        Robo.open(StartPage.class).findViewById(R.id.spv3btnok).performClick();
        assertEquals("2,3", today());
    }

    @Test
    public void theDaysMoveOneForwardAndTheLastDayEmpties() {
        bank(10);
        // The curve's first value, 30, sends word 1, with no mistakes, to day 30. After the next
        // day's plan it has moved to day29_1, and day 30 holds only word 2, from the second day.
        planPanel("1", "30,1,0,0,2,1,0,0,2,1,0,0,2,1,0,0,2,1,0,0,0,7,2,0").findViewById(R.id.spv3btnok).performClick();
        studyAndPlan(0);
        studyAndPlan(0);
        SharedPreferences days = Robo.prefs("dayrecord_cet");
        assertEquals(1, days.getInt("day29_1", 0));
        assertEquals(1, days.getInt("day30_size", 0));
        assertEquals(2, days.getInt("day30_1", 0));
    }

    @Test
    public void aChangedServerBankOffersTheUpdate() {
        bank(3);
        // With a three-word local bank, login raises the update dialog. Confirming it starts
        // cikuashare with the bank's display name and its local word count, 3, as extras.
        StartPage page = planPanel("2", null);
        assertEquals("更新词库", Robo.dialogText(R.id.alertTitle));
        Robo.confirmDialog();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(cikuashare.class.getName(), intent.getComponent().getClassName());
        assertEquals("四级词汇", intent.getStringExtra("cikuacname"));
        assertEquals(3, intent.getIntExtra("cikuasize", 0));
    }

    @Test
    public void theUpgradeMigratesALegacyBankAndReturnsToTheLoginFlow() throws Exception {
        // as the old version left it: the bank in files "cet" and "cet1".., its name in lifehist
        Robo.prefs("ten3500").edit().putString("nowtitle", "cet").commit();
        Robo.prefs("lifehist").edit().putString("nowbei", "四级词汇").commit();
        Robo.prefs("cet").edit().putInt("cikuasize", 2).putInt("nownum", 1).commit();
        Robo.prefs("cet1").edit().putString("word", "apple").commit();
        Robo.prefs("cet2").edit().putString("word", "pear").commit();
        Robo.prefs("user").edit().putInt("lon", 1).putString("gender", "girl").commit();

        StartPage page = Robo.open(StartPage.class);
        assertEquals("数据库升级", Robo.dialogText(R.id.alertTitle));
        Robo.confirmDialog();
        cikua_db1 upgrade = Robo.openNext(page, cikua_db1.class);
        // Only the first press starts the migration; the second just answers with a toast. The
        // copy runs on the app's own threads, so waitUntilFinished polls until cikua_db1 closes
        // itself and then lets those threads end.
        upgrade.findViewById(R.id.shenmimi).performClick();
        upgrade.findViewById(R.id.shenmimi).performClick();
        assertEquals("已经收到您的访问，求求您别再戳啦", Robo.toast());
        Robo.waitUntilFinished(upgrade);
        assertEquals("词库数据转移完成", Robo.toast());
        // The launcher opened before the upgrade now shows the plan panel and the migrated bank's
        // name without being reopened. The bank's prefs match what downloadedBank writes: ciku_cet
        // files, dla 1, version 1, with nownum carried over.
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv3).getVisibility());
        assertEquals("pear", Robo.prefs("ciku_cet2").getString("word", ""));
        assertEquals(2, Robo.prefs("ciku_cet").getInt("cikuasize", 0));
        assertEquals(1, Robo.prefs("ciku_cet").getInt("nownum", 0));
        assertEquals(1, Robo.prefs("ciku_cet").getInt("dla", 0));
        assertEquals(0, Robo.prefs("ten3500").getInt("desnowxuhao", -1)); // the widget starts at entry 1
        assertEquals(1, Robo.prefs("app_database").getInt("version", 0));
        assertEquals("四级词汇", Robo.text(page, R.id.spv3_cikuacname));
    }
}
