package com.brinotia.study.dertastudy;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    private static StartPage start() {
        return Robolectric.buildActivity(StartPage.class).setup().get();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void login(StartPage page, String username, String password) {
        type(page, R.id.username, username);
        type(page, R.id.password, password);
        page.findViewById(R.id.sploginbtn1).performClick();
        Robo.idle();
    }

    private static String title() {
        return ((TextView) Robo.dialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) Robo.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idle();
    }

    /** Types the daily word count into its dialog, while none is set yet. */
    private static void dailyCount(StartPage page, String typed) {
        page.findViewById(R.id.spv3btn2).performClick();
        ((EditText) ((ViewGroup) Robo.dialog().findViewById(R.id.custom)).getChildAt(0)).setText(typed);
        confirm();
    }

    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** A user with gender and daily count on the server row logs in and sees the plan panel. */
    private static StartPage planPanel(String dailyword, String learningcurve) {
        StartPage.Users user = new StartPage.Users();
        user.setUserName("amy");
        user.setPassword("pw");
        user.setNickName("Amy");
        user.setLevel("0");
        user.setCoin("0");
        user.setGender("girl");
        user.setDailyword(dailyword);
        user.setLearningcurve(learningcurve);
        user.save(RuntimeEnvironment.getApplication(), new cn.bmob.v3.listener.SaveListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        Robo.idle();
        StartPage page = start();
        login(page, "amy", "pw");
        return page;
    }

    /** A bank of words w1..wN as cikuashare leaves it after the download, on a current install. */
    private static void bank(int size) {
        prefs("app_database").edit().putInt("version", 1).commit();
        prefs("ten3500").edit().putString("nowtitle", "cet").putString("nowbei", "四级词汇").commit();
        prefs("ciku_cet").edit().putInt("cikuasize", size).putInt("dla", 1).commit();
        for (int i = 1; i <= size; i++) {
            prefs("ciku_cet" + i).edit().putInt("xuhao", i).putString("word", "w" + i).putString("mean", "m" + i).commit();
        }
    }

    /** Today's planned word numbers. */
    private static String today() {
        SharedPreferences today = prefs("today_cet");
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
        SharedPreferences today = prefs("today_cet");
        int size = today.getInt("todaynum", 0);
        SharedPreferences.Editor dayrecord = prefs("dayrecord_cet").edit().putInt("todaypass_size", size);
        for (int i = 1; i <= size; i++) {
            int word = today.getInt("today" + i, 0);
            dayrecord.putInt("todaypass_" + i, word);
            prefs("app_wrongtime").edit().putInt("w" + word, wrongtimes[i - 1]).commit();
        }
        dayrecord.commit();
        today.edit().putInt("nownum", size).commit();
        prefs("dailydaily").edit().putBoolean("show1", false).commit();
        start().findViewById(R.id.spv3btnok).performClick();
    }

    @Test
    public void launchShowsTheLoginPanelToANewUser() {
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();

        assertEquals(View.VISIBLE, page.findViewById(R.id.spv1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.spv2).getVisibility());
        assertEquals("用户名/ID", ((EditText) page.findViewById(R.id.username)).getHint().toString());
        assertEquals("ID登录", ((TextView) page.findViewById(R.id.splogin_id_text)).getText().toString());
    }

    @Test
    public void loginFindsTheSavedUserAndRefusesAWrongPassword() {
        Robo.user("lily", "pw123", "0", "0");
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();

        ((EditText) page.findViewById(R.id.username)).setText("lily");
        ((EditText) page.findViewById(R.id.password)).setText("nope");
        page.findViewById(R.id.sploginbtn1).performClick();
        Robo.idle();
        assertEquals("用户名或密码错误", Robo.toast());
        assertEquals(0, page.getSharedPreferences("user", 0).getInt("lon", 0));

        ((EditText) page.findViewById(R.id.password)).setText("pw123");
        page.findViewById(R.id.sploginbtn1).performClick();
        Robo.idle();
        assertEquals("登录成功", Robo.toast());
        assertEquals("lily", page.getSharedPreferences("user", 0).getString("username", ""));
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv2).getVisibility());
    }

    @Test
    public void registerSavesAUserThatLoginFinds() {
        StartPage page = start();
        page.findViewById(R.id.sploginbtn2).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        Register register = Robolectric.buildActivity(Register.class, intent).setup().get();
        type(register, R.id.username, "tom");
        type(register, R.id.password, "pw1");
        register.findViewById(R.id.login2).performClick();
        assertEquals("必填项目未完整", Robo.toast());

        type(register, R.id.nickname, "Tom");
        register.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("此id可用，再次点击以注册", Robo.toast());
        register.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("注册成功，请登录", Robo.toast());
        assertTrue(register.isFinishing());

        Register again = Robolectric.buildActivity(Register.class, intent).setup().get();
        type(again, R.id.username, "tom");
        type(again, R.id.password, "pw2");
        type(again, R.id.nickname, "Tom2");
        again.findViewById(R.id.login2).performClick();
        Robo.idle();
        again.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("此id已被1人注册，换一个吧", Robo.toast());

        login(page, "tom", "pw1");
        SharedPreferences user = prefs("user");
        assertEquals("Tom", user.getString("nickname", ""));
        assertEquals("0", user.getString("coin", ""));
        assertEquals(7, prefs("app_learningcurve").getInt("saveto_passtime_0_wrongtime_0", 0));
        // no gender yet: the gender panel
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv2).getVisibility());
    }

    @Test
    public void loginByPhoneOnceAPhoneIsLinked() {
        Robo.user("amy", "pw", "0", "0");
        login(start(), "amy", "pw");
        User_linkphone link = Robolectric.buildActivity(User_linkphone.class).setup().get();
        type(link, R.id.cellphone_input, "13800000000");
        link.findViewById(R.id.register_cellphonebtn).performClick();
        Robo.idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String log = logs.get(logs.size() - 1).msg;
        type(link, R.id.cellphone_code, log.substring(log.length() - 4));
        link.findViewById(R.id.register_confirmbtn).performClick();
        Robo.idle();
        prefs("user").edit().clear().commit();

        StartPage page = start();
        page.findViewById(R.id.splogin_cellphone).performClick();
        assertEquals("手机号", ((EditText) page.findViewById(R.id.username)).getHint().toString());
        login(page, "13800000000", "pw");
        assertEquals("amy", prefs("user").getString("username", ""));
    }

    @Test
    public void forgotPasswordShowsTheHelp() {
        start().findViewById(R.id.spv1forget).performClick();
        assertEquals("忘记密码", title());
    }

    @Test
    public void genderAndDailyCountAreStoredOnTheServerRow() {
        Robo.user("lily", "pw", "0", "0");
        StartPage page = start();
        login(page, "lily", "pw");
        page.findViewById(R.id.spboy).performClick();
        confirm();
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv3).getVisibility());
        assertEquals("待选择词库", text(page, R.id.spv3_cikuacname));
        page.findViewById(R.id.spv3btnok).performClick();
        assertEquals("请设置每日单词数量", Robo.toast());

        dailyCount(page, "2o");
        assertEquals("仅允许填写纯数字", Robo.toast());
        assertEquals("0", text(page, R.id.spv3_dailyword_num));
        dailyCount(page, "20");
        assertEquals("20", text(page, R.id.spv3_dailyword_num));
        page.findViewById(R.id.spv3btnok).performClick();
        assertEquals("未找到词库", Robo.toast());

        // a fresh login reads both back from the server
        prefs("user").edit().clear().commit();
        login(start(), "lily", "pw");
        assertEquals("boy", prefs("user").getString("gender", ""));
        assertEquals(20, prefs("user").getInt("dailyword", 0));
    }

    @Test
    public void planFactorsBankChoiceAndSkip() {
        StartPage page = planPanel("2", null);
        page.findViewById(R.id.spv3btn3).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv3situation3_2).getVisibility());
        page.findViewById(R.id.spv3b4btn3).performClick();
        page.findViewById(R.id.spv3btn4).performClick();
        page.findViewById(R.id.spv3babtn2).performClick();
        page.findViewById(R.id.spv3btn7).performClick();
        assertEquals("收起更多项目", text(page, R.id.spv3text7));
        assertEquals(3, prefs("dailydaily").getInt("tired", 0));
        assertEquals(2, prefs("dailydaily").getInt("personal", 0));
        assertEquals(View.GONE, page.findViewById(R.id.spv3situation3_2).getVisibility());

        page.findViewById(R.id.spv3btn1).performClick();
        assertEquals(cikuasharelist.class.getName(), started(page));
        page.findViewById(R.id.spv3btnskip).performClick();
        assertEquals(FP.class.getName(), started(page));
        assertTrue(prefs("guihua_skip").getBoolean("guihua_skip", false));
    }

    @Test
    public void planFillsTodayWithNewWordsThenFPOpens() {
        bank(10);
        StartPage page = planPanel("2", null);
        assertEquals("四级词汇", text(page, R.id.spv3_cikuacname));
        page.findViewById(R.id.spv3btnok).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv4).getVisibility());
        assertEquals("1,2", today());
        assertTrue(text(page, R.id.spv4_text).contains("一共2词，\n其中：\n新学2词，复习0词。"));

        page.findViewById(R.id.spv4btnok).performClick();
        assertEquals(FP.class.getName(), started(page));
        // planned today: the next launch goes straight to FP
        assertEquals(FP.class.getName(), started(start()));
    }

    @Test
    public void planningAgainBringsBackTheWordsDueByTheLearningCurve() {
        bank(10);
        // no mistakes: back in 2 days; one mistake: back the next day
        planPanel("2", "2,1,0,0,2,1,0,0,2,1,0,0,2,1,0,0,2,1,0,0,0,7,2,0").findViewById(R.id.spv3btnok).performClick();
        studyAndPlan(0, 1);
        assertEquals("3,4", today());
        studyAndPlan(0, 0);
        assertEquals("2,5", today());
        assertEquals(1, prefs("today_cet").getInt("todayreviewnum", 0));
        assertEquals(2, prefs("ciku_cet2").getInt("xuehui", 0));
        studyAndPlan(0, 0);
        assertEquals("1,6", today());
    }

    @Test
    public void eachPassLevelUsesItsOwnInterval() {
        bank(10);
        // a word passed p times before comes back after p + 1 days
        planPanel("5", "1,1,0,0,2,1,0,0,3,1,0,0,4,1,0,0,5,1,0,0,0,7,2,0").findViewById(R.id.spv3btnok).performClick();
        for (int i = 1; i <= 5; i++) {
            prefs("app_passtime").edit().putInt("w" + i, i - 1).commit();
        }
        studyAndPlan(0, 0, 0, 0, 0);
        for (int day = 1; day <= 5; day++) {
            assertEquals(day, prefs("dayrecord_cet").getInt("day" + day + "_1", 0));
        }
    }

    @Test
    public void aChangedServerBankOffersTheUpdate() {
        bank(3);
        StartPage page = planPanel("2", null);
        assertEquals("更新词库", title());
        confirm();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(cikuashare.class.getName(), intent.getComponent().getClassName());
        assertEquals("四级词汇", intent.getStringExtra("cikuacname"));
        assertEquals(3, intent.getIntExtra("cikuasize", 0));
    }

    @Test
    public void theUpgradeMigratesALegacyBankAndReturnsToTheLoginFlow() throws InterruptedException {
        // as the old version left it: the bank in files "cet" and "cet1".., its name in lifehist
        prefs("ten3500").edit().putString("nowtitle", "cet").commit();
        prefs("lifehist").edit().putString("nowbei", "四级词汇").commit();
        prefs("cet").edit().putInt("cikuasize", 2).putInt("nownum", 1).commit();
        prefs("cet1").edit().putString("word", "apple").commit();
        prefs("cet2").edit().putString("word", "pear").commit();
        prefs("user").edit().putInt("lon", 1).putString("gender", "girl").commit();

        StartPage page = start();
        assertEquals("数据库升级", title());
        confirm();
        cikua_db1 upgrade = Robolectric.buildActivity(cikua_db1.class, shadowOf(page).getNextStartedActivity()).setup().get();
        upgrade.findViewById(R.id.shenmimi).performClick();
        for (int i = 0; i < 100 && page.findViewById(R.id.spv3).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            Robo.idle();
        }
        assertEquals("pear", prefs("ciku_cet2").getString("word", ""));
        assertEquals(1, prefs("ciku_cet").getInt("nownum", 0));
        assertEquals(1, prefs("app_database").getInt("version", 0));
        assertEquals("四级词汇", text(page, R.id.spv3_cikuacname));
    }
}
