/*
 * Robolectric tests of a study day on ten3500 and of the screens reached from the home, each run
 * for user lily. plannedHome chains the setup: it downloads the 12 WORDS, logs in with a daily
 * count of 5, plans the day, presses the plan's OK, and opens the FP that this starts. startStudy
 * taps the home's start button through the static MainActivity.readybtnrelative and opens ten3500
 * from the resulting intent. answer then plays the study one letter at a time, recording which
 * card each step showed; voiceChecked makes it wait until the study's background voice checks have
 * ended. Some tests point http.proxyPort elsewhere to make those checks fail or stall, so
 * DICT_PORT keeps the starting value and online() restores it after every test.
 */
package com.brinotia.study.dertastudy;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.bmob.v3.BmobObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    /**
     * Word n of the bank is WORDS[n - 1] and its meaning is "mean" + n, as written by
     * Robo.downloadedBank; answer depends on both when it picks meanings and spells words.
     */
    private static final String[] WORDS = {"apple", "banana", "book", "cat", "dog", "water", "house", "school",
            "teacher", "student", "friend", "family"};

    /**
     * Read once when the class loads, before any test changes the property.
     */
    private static final String DICT_PORT = System.getProperty("http.proxyPort");

    /** The device plays no sound here: a player's loading never finishes. */
    @Before
    public void noVoice() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, -1));
    }

    @After
    public void online() {
        System.setProperty("http.proxyPort", DICT_PORT);
    }

    /** A user of that level with a daily count of 5 logs in on StartPage, which saves the user prefs and learning curve. */
    private static StartPage login(String level) {
        // The coin value "100" is the baseline the post tests add to: a post brings it to 600.
        StartPage.Users user = Robo.userRow("lily", "pw", level, "100");
        user.setGender("girl");
        user.setDailyword("5");
        Robo.save(user);
        return Robo.logIn("lily", "pw");
    }

    /** With a 12-word bank downloaded (as cikuashare leaves it), the user logs in and StartPage plans the day. */
    private static StartPage plan() {
        Robo.downloadedBank("四级", WORDS);
        StartPage page = login("1");
        // Pressing OK plans the day, so today_cet holds five planned words before FP or Wordlist
        // read it.
        page.findViewById(R.id.spv3btnok).performClick();
        return page;
    }

    /** The planned day entered: FP opens on its home. */
    private static FP plannedHome() {
        StartPage page = plan();
        page.findViewById(R.id.spv4btnok).performClick();
        return Robo.openNext(page, FP.class);
    }

    /** The home's start button, as the user taps it, opens today's study. */
    private static ten3500 startStudy(FP home) {
        // readybtnrelative is static and holds the button of the home fragment most recently set
        // up; clicking it starts ten3500 from the home.
        MainActivity.readybtnrelative.performClick();
        ten3500 study = Robo.openNext(home, ten3500.class);
        study.findViewById(R.id.start_layout_btn).performClick();
        return study;
    }

    private static boolean shown(Activity s, int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(Activity s, int id) {
        s.findViewById(id).performClick();
    }

    /**
     * Answers the words on show, one a letter (g knows it, n is unsure, b does not know it), and
     * closes the learn card that a new word or a wrong answer opens; returns what each showed: L the
     * learn card, 1 self-rating, 3 choosing the meaning, 2 spelling.
     */
    private static String answer(ten3500 s, String answers) throws Exception {
        // A letter that meets the learn card only closes the card and answers nothing. "gggg" at
        // the start of a day, for example, just closes the four learn cards.
        StringBuilder shown = new StringBuilder();
        for (char a : answers.toCharArray()) {
            // The card to answer depends on how the voice check ends: the spelling card needs the
            // voice. So every step first waits for that check.
            voiceChecked();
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
                // The right meaning comes from the word's place in WORDS: a card showing "book"
                // (index 2) makes "mean3" right.
                String right = "mean" + (Arrays.asList(WORDS).indexOf(Robo.text(s, R.id.word_p3)) + 1);
                int pick = R.id.p3d;
                for (int id : new int[]{R.id.p3a, R.id.p3b, R.id.p3c}) {
                    // g picks the option that is right. b picks the last of p3a..p3c that is
                    // wrong. n leaves the pick on p3d. If the right meaning is on p3d, g keeps p3d
                    // as well.
                    if (a != 'n' && Robo.text(s, id).equals(right) == (a == 'g')) {
                        pick = id;
                    }
                }
                click(s, pick);
            } else {
                shown.append('2');
                String mean = Robo.text(s, R.id.mean_p1);
                // The meaning shown names the word: "mean2" gives substring 2, so "banana" is
                // typed. Any other answer types "x".
                Robo.type(s, R.id.ten_p2b1, a == 'g' ? WORDS[Integer.parseInt(mean.substring(4)) - 1] : "x");
                click(s, R.id.ten_p2b2);
            }
            // Any answer other than g opens the learn card, which is closed here, so the next
            // letter meets a new word.
            if (a != 'g') {
                click(s, R.id.learn_layout_btn);
            }
        }
        voiceChecked();
        return shown.toString();
    }

    /**
     * Waits until the study has heard whether the word's voice exists, which it asks on a thread of
     * its own: one just started shows no frames yet.
     */
    private static void voiceChecked() throws Exception {
        // A thread with one of Java's default names still counts as busy when it has no frames yet
        // (started but not running) or when any frame is in ten3500's code. Polling runs the main
        // looper, so results those threads post reach the screen.
        Robo.waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey().getName().startsWith("Thread-")
                && (thread.getValue().length == 0 || Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(ten3500.class.getName())))));
        Robo.idle();
    }

    private static int level(int word) {
        // -1 marks a word whose level was never written.
        return Robo.prefs("ciku_cet" + word).getInt("xuehui", -1);
    }

    @Test
    public void aDayFromTheHomeTakesEachWordThroughEveryPatternAndFinishesTheHome() throws Exception {
        FP home = plannedHome();
        // The headline counts the five planned words still to do.
        assertEquals("剩余 5 词", MainActivity.mainheadline2.getText().toString());
        // the dictionary stand-in answers the voice of each word: a word at level 3 is spelled
        ten3500 study = startStudy(home);
        // Fifteen right answers take the five words from learn cards through self-rating and
        // choices. Each step to a higher card follows a right answer.
        assertEquals("LLLL1111L333132", answer(study, "ggggggggggggggg"));
        assertEquals("拼写正确，这个单词今天将不再出现", Robo.toast());
        // banana, at level 3, is spelled wrong: it drops to 1 and comes back
        assertEquals("2", answer(study, "b"));
        assertEquals("拼错啦，再接再厉", Robo.toast());
        assertEquals(1, level(2));
        // book is not spelled: skipping asks it, and the rest of the day's spelling, as a choice
        click(study, R.id.no_pinxie);
        assertEquals("book", Robo.text(study, R.id.word_p3));
        // After the skip, the remaining spelling steps come as choices, starting with book.
        assertEquals("333133", answer(study, "gggggg"));
        assertEquals("剩余 1 词", MainActivity.mainheadline2.getText().toString());
        // leaving on the day's last word and coming back asks it again, spelled as a new start asks it
        click(study, R.id.setbackbtn);
        study = startStudy(home);
        assertFalse(study.isFinishing());
        // On return, the last word comes again as spelling, though the skip above had turned
        // spelling into choices.
        assertEquals("2", answer(study, "g"));
        assertEquals("今日目标已完成", Robo.toast());
        assertTrue(study.isFinishing());
        for (int word = 1; word <= 5; word++) {
            assertEquals(4, level(word));
        }
        assertEquals(5, Robo.prefs("dayrecord_cet").getInt("todaypass_size", 0));
        // todaynum counts every slot used today, not the five planned words: answers put words
        // back into the queue at new slots.
        assertEquals(23, Robo.prefs("today_cet").getInt("todaynum", 0));
        assertEquals(1, Robo.prefs("app_wrongtime").getInt("banana", 0));
        assertEquals("今日目标已完成", MainActivity.mainheadline2.getText().toString());
        assertEquals("5", MainActivity.spv3_dailyword_num.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.readybtnm2.getVisibility());
        // The home, the shared daily-count view and the widget's prefs all show the finished day.
        assertEquals(1, Robo.prefs("widstore").getInt("learninginapp", 0));
        // a new home, put in place by the more tab's back button, shows the finished day itself
        home.findViewById(R.id.tab3btn).performClick();
        Robo.idle();
        FP.morelayout.getView().findViewById(R.id.backbtn).performClick();
        Robo.idle();
        // The back button replaces the main fragment, so the static mainheadline2 now points into
        // the new fragment's view; that view shows the finished day on its own.
        assertEquals(FP.mainlayout.getView().findViewById(R.id.mainheadline2), MainActivity.mainheadline2);
        assertEquals("今日目标已完成", MainActivity.mainheadline2.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.readybtnm2.getVisibility());
        // the finished day closes the study at once
        MainActivity.readybtnrelative.performClick();
        // Opening the study on a finished day makes it close itself at once.
        assertTrue(Robo.openNext(home, ten3500.class).isFinishing());
    }

    @Test
    public void wrongAnswersLowerTheLevelAndRequeueTheWordSoonerAndWithoutVoiceSpellingBecomesAChoice() throws Exception {
        ten3500 study = startStudy(plannedHome());
        System.setProperty("http.proxyPort", "1"); // offline: the voice can't be reached
        // Four letters close the learn cards; apple is then rated unsure (n) and banana unknown
        // (b).
        assertEquals("LLLL11", answer(study, "ggggnb"));
        // unsure: apple stays at 1 and comes back after 3 words; unknown: banana drops to 0 and comes back after 2
        assertEquals(1, level(1));
        assertEquals(0, level(2));
        SharedPreferences today = Robo.prefs("today_cet");
        // Banana, answered after apple, is still queued before it, at slot 9 against slot 10: an
        // unknown word returns sooner than an unsure one.
        assertEquals(2, today.getInt("today9", 0));
        assertEquals(1, today.getInt("today10", 0));
        assertEquals(11, today.getInt("todaynum", 0));
        // book reaches level 3 at the 17th slot: with no voice it is a choice; wrong, it drops by two; banana unsure drops by one
        assertEquals("11L1L31313", answer(study, "gggggggggg"));
        assertEquals("book", Robo.text(study, R.id.word_p3));
        // b on book's choice drops it from 3 to 1; n on banana drops it by one, to 1.
        assertEquals("33", answer(study, "bn"));
        assertEquals(3, level(1));
        assertEquals(1, level(2));
        assertEquals(1, level(3));
        assertEquals(2, level(5));
        assertEquals(2, Robo.prefs("app_wrongtime").getInt("banana", 0));
        assertEquals(1, Robo.prefs("app_wrongtime").getInt("book", 0));
        // The three answers just given put book, apple and banana back at slots 21..23, so the
        // queue now ends at 23.
        assertEquals(3, today.getInt("today21", 0));
        assertEquals(1, today.getInt("today22", 0));
        assertEquals(2, today.getInt("today23", 0));
        assertEquals(23, today.getInt("todaynum", 0));
    }

    @Test
    public void aSlowDictionaryLeavesTheScreenFreeWhileItChecksTheWordsVoice() throws Exception {
        FP home = plannedHome();
        // Port 0 takes any free port. The thread below accepts only the first request, the voice
        // check.
        ServerSocket slow = new ServerSocket(0); // answers the voice check only once the word shows, or after 10 s
        System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
        CountDownLatch shown = new CountDownLatch(1);
        boolean[] shownWhileWaiting = new boolean[1];
        Thread network = new Thread(() -> {
            try (Socket check = slow.accept()) {
                check.getInputStream().read(new byte[4096]);
                // await is true only if the word was shown before the 10 s ran out, that is, while
                // the request was still unanswered. The 404 then ends the check with no voice.
                shownWhileWaiting[0] = shown.await(10, TimeUnit.SECONDS);
                check.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        network.start();
        ten3500 study = startStudy(home);
        // Reaching this line shows that starting the study did not wait for the voice answer.
        assertEquals("apple", Robo.text(study, R.id.learn_layout_text_word));
        shown.countDown();
        // Joining before close lets the reply be written. A failure on that thread surfaces as
        // shownWhileWaiting staying false.
        network.join();
        slow.close();
        assertTrue(shownWhileWaiting[0]);
    }

    @Test
    public void aWordLearnedForeverIsPassedInEveryBankAndAReportCopiesWhereItIs() throws Exception {
        ten3500 study = startStudy(plannedHome());
        answer(study, "gggg");
        assertEquals("apple", Robo.text(study, R.id.word_p1));
        // The pass is kept in app_passtime and app_passlist, keyed by word text and not by bank,
        // unlike ciku_cet; so the word counts as passed in every bank. apple gets pass count 6 and
        // the list's first entry.
        click(study, R.id.ten3500_instantpass);
        Robo.confirmDialog();
        assertEquals("再见，apple。\n噢不，再也不见！", Robo.toast());
        assertEquals(6, Robo.prefs("app_passtime").getInt("apple", 0));
        assertEquals("apple", Robo.prefs("app_passlist").getString("1", ""));
        assertEquals(1, Robo.prefs("app_passlist").getInt("size", 0));
        assertEquals("banana", Robo.text(study, R.id.word_p1));
        click(study, R.id.ten3500_report);
        Robo.confirmDialog();
        ClipboardManager clipboard = (ClipboardManager) study.getSystemService(Context.CLIPBOARD_SERVICE);
        // The report names the bank title and the current word's number, banana's 2.
        assertEquals("Cikuaname = cet, Wordnum = 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已将报错日志保存至您的剪切板", Robo.toast());
    }

    @Test
    public void theWordlistShowsTodaysPlannedWords() {
        plan();
        Wordlist screen = Robo.open(Wordlist.class);
        ListView list = screen.findViewById(R.id.list);
        // One row for each planned word, the daily count of 5; the second row is word 2 with its
        // meaning and number.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("banana", Robo.text(row, R.id.word77));
        assertEquals("mean2", Robo.text(row, R.id.mean77));
        assertEquals("2", Robo.text(row, R.id.oid77));
    }

    @Test
    public void cikuaDownloadsAPaidLegacyBankAndChoosesIt() throws Exception {
        List<BmobObject> words = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // Ten is an inner class, so each row needs an outer cikuacreatewords instance. The
            // three rows are saved on the server in one batch.
            cikuacreatewords.Ten word = new cikuacreatewords().new Ten();
            word.setCikuaname("cet");
            word.setXuhao(i);
            word.setWord(WORDS[i - 1]);
            word.setYb("yb" + i);
            word.setMean("mean" + i);
            words.add(word);
        }
        new BmobObject().insertBatch(RuntimeEnvironment.getApplication(), words, Robo.SAVE_MUST_SUCCEED);
        Robo.idle();
        Intent bank = new Intent().putExtra("cikuaname", "四级").putExtra("cikuatitle", "cet")
                .putExtra("tablename", "Ten").putExtra("cikuasize", 3);
        cikua screen = Robo.open(cikua.class, bank);
        assertEquals("点击马上开始下载本词库", Robo.text(screen, R.id.laqutext));
        // The first press is refused because the "cet" prefs have no paycheck yet.
        click(screen, R.id.shenmimi);
        assertEquals("你还没付款诶", Robo.toast());
        // apply updates the in-memory prefs at once, so the next press already sees the payment.
        Robo.prefs("cet").edit().putInt("paycheck", 1).apply(); // as a purchase in cikuashare leaves it
        click(screen, R.id.shenmimi);
        Robo.idle();
        assertEquals("读取完成", Robo.text(screen, R.id.laqutext));
        // This download writes the legacy layout, files "cet" and "cet1".., not ciku_cet, and
        // chooses the bank through ten3500's nowtitle.
        assertEquals("apple", Robo.prefs("cet1").getString("word", ""));
        assertEquals("mean3", Robo.prefs("cet3").getString("mean", ""));
        assertEquals(3, Robo.prefs("cet").getInt("cikuasize", 0));
        assertEquals("cet", Robo.prefs("ten3500").getString("nowtitle", ""));
        assertEquals(0, Robo.prefs("ten3500").getInt("desnowxuhao", -1)); // the widget starts at entry 1
        screen = Robo.open(cikua.class, bank);
        // A second visit recognises the chosen bank: the title is marked and the download is
        // declined.
        assertEquals("四级（正在背）", Robo.text(screen, R.id.cikuatitle));
        assertEquals("您已选择当前词库，无需重复下载", Robo.text(screen, R.id.laqutext));

    }

    @Test
    public void dakaRendersTheCheckInCardToAPictureOnceStorageIsAllowed() {
        plannedHome();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tovorca");
        // Without the storage permissions the screen closes with a toast, and no picture folder is
        // created.
        Daka refused = Robo.open(Daka.class);
        assertEquals("\u68c0\u67e5\u5b58\u50a8\u7a7a\u95f4\u8bfb\u53d6\u6743\u9650\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Robo.toast());
        assertTrue(refused.isFinishing());
        assertFalse(folder.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Daka daka = Robo.open(Daka.class);
        assertEquals("lily", Robo.text(daka, R.id.dayusername));
        assertEquals("四级", Robo.text(daka, R.id.daycikuaname));
        assertEquals("5", Robo.text(daka, R.id.learnnum));
        assertEquals("5", Robo.text(daka, R.id.daynum));
        // Exactly one file is written. Its width equals the card view's width and its pixels match
        // the bitmap shown in saveimg, so the saved file is the rendered card.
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
        FUNC_dailyWord_admin admin = Robo.open(FUNC_dailyWord_admin.class);
        Robo.type(admin, R.id.dwadmin_word, "apple");
        // The match, once confirmed, fills the phonetic and content fields from the word lookup.
        // The content is then replaced by markdown before publishing.
        click(admin, R.id.dwadmin_match);
        Robo.confirmDialog();
        assertEquals("[ ˈæpəl ]", Robo.text(admin, R.id.dwadmin_yb));
        assertEquals("n. 苹果", Robo.text(admin, R.id.dwadmin_content));
        Robo.type(admin, R.id.dwadmin_content, "**apple** n. 苹果");
        Robo.type(admin, R.id.dwadmin_date, "2024-05-01");
        Robo.type(admin, R.id.dwadmin_author, "lily");
        click(admin, R.id.dwadmin_ok);
        Robo.confirmDialog();
        assertEquals("添加成功", Robo.toast());

        // The page loads the word published for the date in the extra. The markdown renders with
        // the asterisks removed and a bold StyleSpan over "apple".
        FUNC_dailyWord page = Robo.open(FUNC_dailyWord.class, new Intent().putExtra("date", "2024-05-01"));
        assertEquals("apple", Robo.text(page, R.id.titletext));
        assertEquals("[ ˈæpəl ]", Robo.text(page, R.id.dailyword_yb));
        assertEquals("lily", Robo.text(page, R.id.dailyword_author));
        Spanned content = (Spanned) ((TextView) page.findViewById(R.id.FUNC_dailyWord_maintext)).getText();
        assertEquals("apple n. 苹果", content.toString().trim());
        StyleSpan[] bold = content.getSpans(0, content.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("apple", content.subSequence(content.getSpanStart(bold[0]), content.getSpanEnd(bold[0])).toString());
        click(page, R.id.dailyword_yb_voicelayout);
        // Tapping the voice does not close the page, although noVoice means the sound never loads.
        assertFalse(page.isFinishing());
    }

    @Test
    public void aDayWithoutADailyWordClosesThePage() {
        // With no word published for that date, the page toasts and closes.
        FUNC_dailyWord page = Robo.open(FUNC_dailyWord.class, new Intent().putExtra("date", "2024-05-02"));
        assertEquals("出错啦，塔词君找不到单词数据", Robo.toast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPostGoesToGroundAndPaysTheWriter500Coins() {
        plannedHome();
        Guangfa post = Robo.open(Guangfa.class);
        // lily is no admin, so the admin bar stays hidden.
        assertEquals(View.GONE, post.findViewById(R.id.adminbar).getVisibility());
        Robo.type(post, R.id.guangtitle, "Hello");
        // A title without content is refused before anything is sent.
        click(post, R.id.fasongbtn);
        assertEquals("请完整填写标题和内容", Robo.toast());
        Robo.type(post, R.id.replytext, "My first post");
        click(post, R.id.fasongbtn);
        Robo.idle();
        assertTrue(post.isFinishing());
        // Coins go from 100 to 600: a post pays 500. The same value is written to the server's
        // Users row and the local user prefs.
        assertEquals("您当前拥有600金币", Robo.toast());
        JSONArray ground = Robo.rows("Ground");
        assertEquals(1, ground.length());
        assertEquals("Hello", ground.optJSONObject(0).optString("title"));
        assertEquals("My first post", ground.optJSONObject(0).optString("detail"));
        assertEquals("lily", ground.optJSONObject(0).optString("writerid"));
        assertEquals("600", Robo.savedUser("lily").optString("Coin"));
        assertEquals("600", Robo.prefs("user").getString("coin", ""));
    }

    @Test
    public void anOfflinePostPaysNoCoinHereOrOnTheServer() {
        plannedHome();
        // internet 0 in the "internet" prefs leaves the coin at 100 in both places; whether the
        // post is saved is not checked here.
        Robo.prefs("internet").edit().putInt("internet", 0).commit();
        Guangfa post = Robo.open(Guangfa.class);
        Robo.type(post, R.id.guangtitle, "Hello");
        Robo.type(post, R.id.replytext, "My first post");
        click(post, R.id.fasongbtn);
        Robo.idle();
        assertEquals("100", Robo.savedUser("lily").optString("Coin"));
        assertEquals("100", Robo.prefs("user").getString("coin", ""));
    }

    @Test
    public void aUserWithoutAPostingLevelCannotPost() {
        // Level "0" leaves the user unable to post: the post fails with a toast and Ground stays
        // empty.
        login("0");
        Guangfa post = Robo.open(Guangfa.class);
        Robo.type(post, R.id.guangtitle, "Hello");
        Robo.type(post, R.id.replytext, "My first post");
        click(post, R.id.fasongbtn);
        Robo.idle();
        assertEquals("未知错误诶", Robo.toast());
        assertEquals(0, Robo.rows("Ground").length());
    }

    @Test
    public void theLearningCurveDrawsBothLinesAndTheReviewGridOfTheLoggedInUser() {
        login("0");
        User_learningcurve curve = Robo.open(User_learningcurve.class);
        // what the chart draws, 2 px a percent: each line in its colour, the usual curve (grey)
        // ending at 5, the user's (blue) at 2, the lowest point
        final Map<Integer, Float> ends = new HashMap<>();
        View chart = curve.findViewById(R.id.learningcurve_graphlayout);
        // A 90 x 196 layout fixes the chart's scale. The recording Canvas keeps only the last
        // stopY for each paint colour, so each map entry is where that line ends.
        chart.layout(0, 0, 90, 196);
        chart.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                ends.put(paint.getColor(), stopY);
            }
        });
        // 2 px per percent with the lowest point, 2, at the bottom (196): the grey line's 5 ends 3
        // percent higher, at 196 - 6 = 190.
        assertEquals(2, ends.size());
        assertEquals(190f, ends.get(0xFF555555), 0.01f);
        assertEquals(196f, ends.get(0xFF2D7FF9), 0.01f);
        // The grid reads the default curve that login wrote; the 7 days here is the
        // saveto_passtime_0_wrongtime_0 value StartPageTest checks after registration.
        assertEquals("规划复习 于 7天后", Robo.text(curve, R.id.learningcurve_saveto_passtime_0_wrongtime_0_text));
        assertEquals("次日直接规划复习", Robo.text(curve, R.id.learningcurve_saveto_passtime_0_wrongtime_2_text));
        assertEquals("规划复习 于 2天后", Robo.text(curve, R.id.learningcurve_saveto_passtime_2_wrongtime_1_text));
        assertEquals("不再规划复习", Robo.text(curve, R.id.learningcurve_saveto_passtime_5_wrongtime_0_text));
    }
}
