package com.brinotia.study.dertastudy;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    private static final String[] WORDS = {"apple", "banana", "book", "cat", "dog", "water", "house", "school",
            "teacher", "student", "friend", "family"};

    private static final SaveListener SAVED = new SaveListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int code, String msg) {
            throw new AssertionError(msg);
        }
    };

    /** The voice URLs have no server here: a player's loading never finishes. */
    @Before
    public void noVoice() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, -1));
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** A user of that level with a daily count of 5 logs in on StartPage, which saves the user prefs and learning curve. */
    private static StartPage login(String level) {
        StartPage.Users user = new StartPage.Users();
        user.setUserName("lily");
        user.setPassword("pw");
        user.setNickName("lily");
        user.setLevel(level);
        user.setCoin("100");
        user.setGender("girl");
        user.setDailyword("5");
        user.save(RuntimeEnvironment.getApplication(), SAVED);
        Robo.idle();
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        ((EditText) page.findViewById(R.id.username)).setText("lily");
        ((EditText) page.findViewById(R.id.password)).setText("pw");
        page.findViewById(R.id.sploginbtn1).performClick();
        Robo.idle();
        return page;
    }

    /** With a 12-word bank downloaded (as cikuashare leaves it), the user logs in and StartPage plans the day. */
    private static StartPage plan() {
        prefs("app_database").edit().putInt("version", 1).apply();
        prefs("ten3500").edit().putString("nowtitle", "cet").putString("nowbei", "四级").apply();
        prefs("ciku_cet").edit().putInt("cikuasize", WORDS.length).putInt("dla", 1).apply();
        for (int i = 1; i <= WORDS.length; i++) {
            prefs("ciku_cet" + i).edit().putInt("xuhao", i).putString("word", WORDS[i - 1])
                    .putString("yb", "yb" + i).putString("mean", "mean" + i).apply();
        }
        StartPage page = login("1");
        page.findViewById(R.id.spv3btnok).performClick();
        return page;
    }

    /** The planned day entered: FP opens on its home. */
    private static FP plannedHome() {
        StartPage page = plan();
        page.findViewById(R.id.spv4btnok).performClick();
        return Robolectric.buildActivity(FP.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** The rows of a table, as the Bmob stand-in holds them. */
    private static JSONArray rows(String table) {
        final JSONArray[] found = new JSONArray[1];
        new BmobQuery<Object>(table).findObjects(RuntimeEnvironment.getApplication(), new FindCallback() {
            @Override
            public void onSuccess(JSONArray array) {
                found[0] = array;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        Robo.idle();
        return found[0];
    }

    private static void confirm() {
        ((AlertDialog) Robo.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idle();
    }

    /** The home's start button, as the user taps it, opens today's study. */
    private static ten3500 startStudy(FP home) {
        MainActivity.readybtnrelative.performClick();
        ten3500 study = Robolectric.buildActivity(ten3500.class, shadowOf(home).getNextStartedActivity()).setup().get();
        study.findViewById(R.id.start_layout_btn).performClick();
        return study;
    }

    private static boolean shown(Activity s, int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static void click(Activity s, int id) {
        s.findViewById(id).performClick();
    }

    /**
     * Answers the words on show, one a letter (g knows it, n is unsure, b does not know it), and
     * closes the learn card that a new word or a wrong answer opens; returns what each showed: L the
     * learn card, 1 self-rating, 3 choosing the meaning, 2 spelling.
     */
    private static String answer(ten3500 s, String answers) {
        StringBuilder shown = new StringBuilder();
        for (char a : answers.toCharArray()) {
            if (shown(s, R.id.learn_layout)) {
                shown.append('L');
                click(s, R.id.learn_layout_btn);
                continue;
            }
            if (shown(s, R.id.bottompattern1)) {
                shown.append('1');
                click(s, a == 'g' ? R.id.ten_back : a == 'n' ? R.id.igetit : R.id.ten_re);
            } else if (shown(s, R.id.bottompattern3)) {
                shown.append('3');
                String right = "mean" + (Arrays.asList(WORDS).indexOf(text(s, R.id.word_p3)) + 1);
                int pick = R.id.p3d;
                for (int id : new int[]{R.id.p3a, R.id.p3b, R.id.p3c}) {
                    if (a != 'n' && text(s, id).equals(right) == (a == 'g')) {
                        pick = id;
                    }
                }
                click(s, pick);
            } else {
                shown.append('2');
                String mean = text(s, R.id.mean_p1);
                ((EditText) s.findViewById(R.id.ten_p2b1)).setText(a == 'g' ? WORDS[Integer.parseInt(mean.substring(4)) - 1] : "x");
                click(s, R.id.ten_p2b2);
            }
            if (a != 'g') {
                click(s, R.id.learn_layout_btn);
            }
        }
        return shown.toString();
    }

    private static int level(int word) {
        return prefs("ciku_cet" + word).getInt("xuehui", -1);
    }

    @Test
    public void aDayFromTheHomeTakesEachWordThroughEveryPatternAndFinishesTheHome() throws Exception {
        FP home = plannedHome();
        assertEquals("剩余 5 词", MainActivity.mainheadline2.getText().toString());
        // a voice server answering every voice URL, as a device online has
        HttpServer voice = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        voice.createContext("/", x -> {
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        voice.start();
        String dictPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "" + voice.getAddress().getPort());
        try {
            ten3500 study = startStudy(home);
            assertEquals("LLLL1111L333132", answer(study, "ggggggggggggggg"));
            assertEquals("拼写正确，这个单词今天将不再出现", Robo.toast());
            // banana, at level 3, is spelled wrong: it drops to 1 and comes back
            assertEquals("2", answer(study, "b"));
            assertEquals("拼错啦，再接再厉", Robo.toast());
            assertEquals(1, level(2));
            // book is not spelled: skipping asks it, and the rest of the day's spelling, as a choice
            click(study, R.id.no_pinxie);
            assertEquals("book", text(study, R.id.word_p3));
            assertEquals("333133", answer(study, "gggggg"));
            assertEquals("剩余 1 词", MainActivity.mainheadline2.getText().toString());
            assertEquals("3", answer(study, "g"));
            assertEquals("今日目标已完成", Robo.toast());
            assertTrue(study.isFinishing());
        } finally {
            System.setProperty("http.proxyPort", dictPort);
            voice.stop(0);
        }
        for (int word = 1; word <= 5; word++) {
            assertEquals(4, level(word));
        }
        assertEquals(5, prefs("dayrecord_cet").getInt("todaypass_size", 0));
        assertEquals(23, prefs("today_cet").getInt("todaynum", 0));
        assertEquals(1, prefs("app_wrongtime").getInt("banana", 0));
        assertEquals("今日目标已完成", MainActivity.mainheadline2.getText().toString());
        assertEquals("5", MainActivity.spv3_dailyword_num.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.readybtnm2.getVisibility());
        assertEquals(1, prefs("widstore").getInt("learninginapp", 0));
        // the finished day closes the study at once
        MainActivity.readybtnrelative.performClick();
        assertTrue(Robolectric.buildActivity(ten3500.class, shadowOf(home).getNextStartedActivity()).setup().get().isFinishing());
    }

    @Test
    public void wrongAnswersLowerTheLevelAndRequeueTheWordSoonerAndWithoutVoiceSpellingBecomesAChoice() {
        ten3500 study = startStudy(plannedHome());
        assertEquals("LLLL11", answer(study, "ggggnb"));
        // unsure: apple stays at 1 and comes back after 3 words; unknown: banana drops to 0 and comes back after 2
        assertEquals(1, level(1));
        assertEquals(0, level(2));
        SharedPreferences today = prefs("today_cet");
        assertEquals(2, today.getInt("today9", 0));
        assertEquals(1, today.getInt("today10", 0));
        assertEquals(11, today.getInt("todaynum", 0));
        // book reaches level 3 at the 17th slot: with no voice it is a choice; wrong, it drops by two; banana unsure drops by one
        assertEquals("11L1L31313", answer(study, "gggggggggg"));
        assertEquals("book", text(study, R.id.word_p3));
        assertEquals("33", answer(study, "bn"));
        assertEquals(3, level(1));
        assertEquals(1, level(2));
        assertEquals(1, level(3));
        assertEquals(2, level(5));
        assertEquals(2, prefs("app_wrongtime").getInt("banana", 0));
        assertEquals(1, prefs("app_wrongtime").getInt("book", 0));
        assertEquals(3, today.getInt("today21", 0));
        assertEquals(1, today.getInt("today22", 0));
        assertEquals(2, today.getInt("today23", 0));
        assertEquals(23, today.getInt("todaynum", 0));
    }

    @Test
    public void aWordLearnedForeverIsPassedInEveryBankAndAReportCopiesWhereItIs() {
        ten3500 study = startStudy(plannedHome());
        answer(study, "gggg");
        assertEquals("apple", text(study, R.id.word_p1));
        click(study, R.id.ten3500_instantpass);
        confirm();
        assertEquals("再见，apple。\n噢不，再也不见！", Robo.toast());
        assertEquals(6, prefs("app_passtime").getInt("apple", 0));
        assertEquals("apple", prefs("app_passlist").getString("1", ""));
        assertEquals(1, prefs("app_passlist").getInt("size", 0));
        assertEquals("banana", text(study, R.id.word_p1));
        click(study, R.id.ten3500_report);
        confirm();
        ClipboardManager clipboard = (ClipboardManager) study.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Cikuaname = cet, Wordnum = 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已将报错日志保存至您的剪切板", Robo.toast());
    }

    @Test
    public void theWordlistShowsTodaysPlannedWords() {
        plan();
        Wordlist screen = Robolectric.buildActivity(Wordlist.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("banana", ((TextView) row.findViewById(R.id.word77)).getText().toString());
        assertEquals("mean2", ((TextView) row.findViewById(R.id.mean77)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.oid77)).getText().toString());
    }

    @Test
    public void cikuaDownloadsAPaidLegacyBankAndTheUpgradeMovesItIntoTheNewStore() throws Exception {
        List<BmobObject> words = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            cikuacreatewords.Ten word = new cikuacreatewords().new Ten();
            word.setCikuaname("cet");
            word.setXuhao(i);
            word.setWord(WORDS[i - 1]);
            word.setYb("yb" + i);
            word.setMean("mean" + i);
            words.add(word);
        }
        new BmobObject().insertBatch(RuntimeEnvironment.getApplication(), words, SAVED);
        Robo.idle();
        Intent bank = new Intent().putExtra("cikuaname", "四级").putExtra("cikuatitle", "cet")
                .putExtra("tablename", "Ten").putExtra("cikuasize", 3);
        cikua screen = Robolectric.buildActivity(cikua.class, bank).setup().get();
        assertEquals("点击马上开始下载本词库", text(screen, R.id.laqutext));
        click(screen, R.id.shenmimi);
        assertEquals("你还没付款诶", Robo.toast());
        prefs("cet").edit().putInt("paycheck", 1).apply(); // as a purchase in cikuashare leaves it
        click(screen, R.id.shenmimi);
        Robo.idle();
        assertEquals("读取完成", text(screen, R.id.laqutext));
        assertEquals("apple", prefs("cet1").getString("word", ""));
        assertEquals("mean3", prefs("cet3").getString("mean", ""));
        assertEquals(3, prefs("cet").getInt("cikuasize", 0));
        assertEquals("cet", prefs("ten3500").getString("nowtitle", ""));
        screen = Robolectric.buildActivity(cikua.class, bank).setup().get();
        assertEquals("四级（正在背）", text(screen, R.id.cikuatitle));
        assertEquals("您已选择当前词库，无需重复下载", text(screen, R.id.laqutext));

        // the next launch offers the database upgrade, which opens cikua_db1 to move the bank's words
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        confirm();
        cikua_db1 upgrade = Robolectric.buildActivity(cikua_db1.class, shadowOf(page).getNextStartedActivity()).setup().get();
        click(upgrade, R.id.shenmimi);
        click(upgrade, R.id.shenmimi);
        assertEquals("已经收到您的访问，求求您别再戳啦", Robo.toast());
        for (int i = 0; i < 200 && !upgrade.isFinishing(); i++) {
            Thread.sleep(50);
        }
        Robo.idle();
        assertEquals("词库数据转移完成", Robo.toast());
        assertEquals("banana", prefs("ciku_cet2").getString("word", ""));
        assertEquals(3, prefs("ciku_cet").getInt("cikuasize", 0));
        assertEquals(1, prefs("ciku_cet").getInt("dla", 0));
        assertEquals("四级", prefs("ten3500").getString("nowbei", ""));
        assertEquals(1, prefs("app_database").getInt("version", 0));
    }

    @Test
    public void dakaRendersTheCheckInCardToAPictureOnceStorageIsAllowed() {
        plannedHome();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tovorca");
        Daka refused = Robolectric.buildActivity(Daka.class).setup().get();
        assertEquals("检查存储空间读取权限失败，请重试", Robo.toast());
        assertTrue(refused.isFinishing());
        assertFalse(folder.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Daka daka = Robolectric.buildActivity(Daka.class).setup().get();
        assertEquals("lily", text(daka, R.id.dayusername));
        assertEquals("四级", text(daka, R.id.daycikuaname));
        assertEquals("5", text(daka, R.id.learnnum));
        assertEquals("5", text(daka, R.id.daynum));
        File[] pictures = folder.listFiles();
        assertEquals(1, pictures.length);
        Bitmap picture = BitmapFactory.decodeFile(pictures[0].getPath());
        Bitmap card = ((BitmapDrawable) ((ImageView) daka.findViewById(R.id.saveimg)).getDrawable()).getBitmap();
        assertEquals(daka.findViewById(R.id.savepicroot).getWidth(), picture.getWidth());
        assertTrue(picture.sameAs(card));
        assertEquals(View.GONE, MainActivity.jiazaicircle.getVisibility());
        assertTrue(daka.isFinishing());
    }

    @Test
    public void theAdminLooksTheWordUpAndPublishesItAndTheDailyWordShowsItsMarkdown() {
        FUNC_dailyWord_admin admin = Robolectric.buildActivity(FUNC_dailyWord_admin.class).setup().get();
        ((EditText) admin.findViewById(R.id.dwadmin_word)).setText("apple");
        click(admin, R.id.dwadmin_match);
        confirm();
        assertEquals("[ ˈæpəl ]", text(admin, R.id.dwadmin_yb));
        assertEquals("n. 苹果", text(admin, R.id.dwadmin_content));
        ((EditText) admin.findViewById(R.id.dwadmin_content)).setText("**apple** n. 苹果");
        ((EditText) admin.findViewById(R.id.dwadmin_date)).setText("2024-05-01");
        ((EditText) admin.findViewById(R.id.dwadmin_author)).setText("lily");
        click(admin, R.id.dwadmin_ok);
        confirm();
        assertEquals("添加成功", Robo.toast());

        FUNC_dailyWord page = Robolectric.buildActivity(FUNC_dailyWord.class, new Intent().putExtra("date", "2024-05-01")).setup().get();
        Robo.idle();
        assertEquals("apple", text(page, R.id.titletext));
        assertEquals("[ ˈæpəl ]", text(page, R.id.dailyword_yb));
        assertEquals("lily", text(page, R.id.dailyword_author));
        Spanned content = (Spanned) ((TextView) page.findViewById(R.id.FUNC_dailyWord_maintext)).getText();
        assertEquals("apple n. 苹果", content.toString().trim());
        StyleSpan[] bold = content.getSpans(0, content.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("apple", content.subSequence(content.getSpanStart(bold[0]), content.getSpanEnd(bold[0])).toString());
        click(page, R.id.dailyword_yb_voicelayout);
        assertFalse(page.isFinishing());
    }

    @Test
    public void aDayWithoutADailyWordClosesThePage() {
        FUNC_dailyWord page = Robolectric.buildActivity(FUNC_dailyWord.class, new Intent().putExtra("date", "2024-05-02")).setup().get();
        Robo.idle();
        assertEquals("出错啦，塔词君找不到单词数据", Robo.toast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPostGoesToGroundAndPaysTheWriter500Coins() {
        login("1");
        Guangfa post = Robolectric.buildActivity(Guangfa.class).setup().get();
        assertEquals(View.GONE, post.findViewById(R.id.adminbar).getVisibility());
        ((EditText) post.findViewById(R.id.guangtitle)).setText("Hello");
        click(post, R.id.fasongbtn);
        assertEquals("请完整填写标题和内容", Robo.toast());
        ((EditText) post.findViewById(R.id.replytext)).setText("My first post");
        click(post, R.id.fasongbtn);
        Robo.idle();
        assertTrue(post.isFinishing());
        assertEquals("您当前拥有600金币", Robo.toast());
        JSONArray ground = rows("Ground");
        assertEquals(1, ground.length());
        assertEquals("Hello", ground.optJSONObject(0).optString("title"));
        assertEquals("My first post", ground.optJSONObject(0).optString("detail"));
        assertEquals("lily", ground.optJSONObject(0).optString("writerid"));
        assertEquals("600", rows("Users").optJSONObject(0).optString("Coin"));
    }

    @Test
    public void aUserWithoutAPostingLevelCannotPost() {
        login("0");
        Guangfa post = Robolectric.buildActivity(Guangfa.class).setup().get();
        ((EditText) post.findViewById(R.id.guangtitle)).setText("Hello");
        ((EditText) post.findViewById(R.id.replytext)).setText("My first post");
        click(post, R.id.fasongbtn);
        Robo.idle();
        assertEquals("未知错误诶", Robo.toast());
        assertEquals(0, rows("Ground").length());
    }

    @Test
    public void theLearningCurveDrawsBothLinesAndTheReviewGridOfTheLoggedInUser() {
        login("0");
        User_learningcurve curve = Robolectric.buildActivity(User_learningcurve.class).setup().get();
        List<ILineDataSet> lines = ((LineChart) curve.findViewById(R.id.learningcurve_graphlayout)).getData().getDataSets();
        assertEquals(2, lines.size());
        assertEquals(0xFF555555, lines.get(0).getColor());
        assertEquals(5f, lines.get(0).getEntries().get(9).getY(), 0);
        assertEquals(0xFF2D7FF9, lines.get(1).getColor());
        assertEquals(2f, lines.get(1).getEntries().get(9).getY(), 0);
        assertEquals("规划复习 于 7天后", text(curve, R.id.learningcurve_saveto_passtime_0_wrongtime_0_text));
        assertEquals("次日直接规划复习", text(curve, R.id.learningcurve_saveto_passtime_0_wrongtime_2_text));
        assertEquals("规划复习 于 2天后", text(curve, R.id.learningcurve_saveto_passtime_2_wrongtime_1_text));
        assertEquals("不再规划复习", text(curve, R.id.learningcurve_saveto_passtime_5_wrongtime_0_text));
    }
}
