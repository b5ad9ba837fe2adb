package com.brinotia.study.dertastudy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordBankTest {

    @Test
    public void shareListOpensABankWithTheExtrasCikuashareReads() {
        login("amy", "0", "0");
        createBank("toefl", "5");
        StartPage page = login("bob", "0", "0");
        page.findViewById(R.id.spv3btn1).performClick();
        cikuasharelist list = next(page, cikuasharelist.class);
        assertEquals(list, cikuasharelist.cikuasharelist_context);
        ListView rows = (ListView) list.findViewById(R.id.list);
        assertEquals("托福", text(rows.getAdapter().getView(0, null, rows), R.id.cikuacname));
        tap(list, R.id.list);

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(cikuashare.class.getName(), intent.getComponent().getClassName());
        assertEquals("toefl", intent.getStringExtra("cikuaname"));
        assertEquals("托福", intent.getStringExtra("cikuacname"));
        assertEquals("amy", intent.getStringExtra("cikuaowner"));
        assertEquals("amy", intent.getStringExtra("cikuacowner"));
        assertEquals(5, intent.getIntExtra("cikuaprice", -1));
        assertEquals(0, intent.getIntExtra("cikuasize", -1));
    }

    @Test
    public void createkuChecksTheNameThenSavesAndTheNextVisitFindsItTaken() {
        login("amy", "0", "0");
        cikuacreatemenu menu = open(cikuacreatemenu.class, new Intent());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.nocikua_text).getVisibility());
        menu.findViewById(R.id.iwanttocreate).performClick();
        cikuacreateku form = next(menu, cikuacreateku.class);
        fillBank(form, "toefl", "5");
        form.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("此词库代码可用，再次点击开始创建", Robo.toast());
        assertEquals(0, rows("TenList").length());
        form.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("创建成功", Robo.toast());
        assertTrue(form.isFinishing());

        cikuacreateku again = open(cikuacreateku.class, new Intent());
        fillBank(again, "toefl", "9");
        again.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("此词库代码已被1人使用，换一个吧", Robo.toast());
        again.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals(1, rows("TenList").length());
        assertEquals("amy", rows("TenList").optJSONObject(0).optString("cikuaowner"));

        Intent edit = shadowOf(tap(open(cikuacreatemenu.class, new Intent()), R.id.list)).getNextStartedActivity();
        assertEquals(cikuashareeditmenu.class.getName(), edit.getComponent().getClassName());
        assertEquals(5, edit.getIntExtra("cikuaprize", -1));
    }

    @Test
    public void addWordAutoFillsFromTheDictionaryAndUpdatesTheSize() {
        login("amy", "0", "0");
        createBank("toefl", "5");
        cikuashareeditmenu menu = editMenu();
        assertEquals("0", text(menu.getWindow().getDecorView(), R.id.downloadnum));
        menu.findViewById(R.id.addwords).performClick();
        cikuacreatewords words = next(menu, cikuacreatewords.class);

        type(words, R.id.cikuanameinput, "apple");
        words.findViewById(R.id.autoin).performClick();
        assertEquals("[ ˈæpəl ]", text(words.getWindow().getDecorView(), R.id.cikuacnameinput));
        assertEquals("n. 苹果", text(words.getWindow().getDecorView(), R.id.cikuainfoinput));
        words.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("添加成功", Robo.toast());
        assertEquals(1, rows("TenList").optJSONObject(0).optInt("cikuasize"));

        type(words, R.id.cikuanameinput, "qwxz");
        words.findViewById(R.id.autoin).performClick();
        assertEquals("", text(words.getWindow().getDecorView(), R.id.cikuainfoinput));
        words.findViewById(R.id.login2).performClick();
        assertEquals("请勿使用空字符进行上传", Robo.toast());
    }

    @Test
    public void bulkImportNamesTheWordItCouldNotMatch() throws Exception {
        login("amy", "0", "0");
        createBank("toefl", "5");
        cikuashareeditmenu menu = editMenu();
        menu.findViewById(R.id.mutilimport).performClick();
        MutilAdd add = next(menu, MutilAdd.class);
        type(add, R.id.wordsinput, "apple\nqwxz\nbook");
        add.findViewById(R.id.login2).performClick();
        waitFor(() -> Robo.dialog() != null);

        String receipt = text(Robo.dialog().getWindow().getDecorView(), android.R.id.message);
        assertTrue(receipt, receipt.endsWith("请您手动单个添加：qwxz "));
        JSONArray ten = rows("Ten");
        assertEquals(2, ten.length());
        assertEquals("[ ˈæpəl ]", ten.optJSONObject(0).optString("yb"));
        assertEquals("book", ten.optJSONObject(1).optString("word"));
        assertEquals(2, rows("TenList").optJSONObject(0).optInt("cikuasize"));
    }

    @Test
    public void deletingAWordShrinksTheBank() {
        login("amy", "0", "0");
        createBank("toefl", "5");
        addWord("apple", "n. 苹果");
        addWord("book", "n. 书");
        cikuashareeditmenu menu = editMenu();
        menu.findViewById(R.id.managewords).performClick();
        cikuashareeditlist list = next(menu, cikuashareeditlist.class);
        assertEquals(2, ((ListView) list.findViewById(R.id.list)).getCount());

        tap(list, R.id.list);
        AlertDialog dialog = (AlertDialog) Robo.dialog();
        assertEquals("您正准备删除apple，此操作不可逆，请三思而行。", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idle();
        assertEquals("处理成功，刷新后单词将从列表中消失", Robo.toast());
        assertEquals(1, rows("Ten").length());
        assertEquals(1, rows("TenList").optJSONObject(0).optInt("cikuasize"));
    }

    @Test
    public void aSizeUpdateThatFailsIsReportedOnTheScreen() throws Exception {
        login("amy", "0", "0");
        createBank("toefl", "5");
        addWord("apple", "n. 苹果");
        cikuashareeditmenu menu = editMenu();
        menu.findViewById(R.id.managewords).performClick();
        cikuashareeditlist list = next(menu, cikuashareeditlist.class);
        String bankId = rows("TenList").optJSONObject(0).optString("objectId");
        tap(list, R.id.list);
        ((AlertDialog) Robo.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the word is deleted the bank is looked up; the bank goes before its size is written.
        java.io.File store = new java.io.File(list.getFilesDir(), "bmob.json");
        while (new String(java.nio.file.Files.readAllBytes(store.toPath()), "UTF-8").contains("apple")) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        cikuashareeditlist.TenList bank = list.new TenList();
        bank.delete(list, bankId, new cn.bmob.v3.listener.DeleteListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        Robo.idle();
        assertTrue(Robo.toast(), Robo.toast().startsWith("更新失败，错误代码："));
    }

    @Test
    public void ownerDownloadsSwitchesUpdatesRepairsAndDeletesHisBank() throws Exception {
        login("amy", "0", "0");
        createBank("toefl", "5");
        addWord("apple", "n. 苹果");
        cikuacreatewords.Ten empty = open(cikuacreatewords.class, new Intent()).new Ten();
        empty.setCikuaname("toefl");
        empty.setWord("");
        empty.save(RuntimeEnvironment.getApplication(), SAVED);
        addWord("book", "n. 书");
        cikuasharelist list = open(cikuasharelist.class, new Intent());
        cikuashare share = next(tap(list, R.id.list), cikuashare.class);
        View screen = share.getWindow().getDecorView();
        assertEquals("下载量：0", text(screen, R.id.cikuadownloads));
        assertEquals(3, ((ListView) share.findViewById(R.id.cikuashare_wordlist)).getCount());
        assertEquals("购买", text(screen, R.id.actionbtn_text));

        share.findViewById(R.id.actionbtn).performClick();
        Robo.idle();
        assertEquals("购买自己的词库无需支付金币", Robo.toast());
        finishes(share);
        assertTrue(list.isFinishing());
        assertEquals(2, share.getSharedPreferences("ten3500", 0).getInt("size", 0));
        assertEquals(2, share.getSharedPreferences("ciku_toefl", 0).getInt("cikuasize", 0));
        assertEquals("book", share.getSharedPreferences("ciku_toefl2", 0).getString("word", ""));

        share.getSharedPreferences("ten3500", 0).edit().putString("nowtitle", "cet4").apply();
        share = next(tap(open(cikuasharelist.class, new Intent()), R.id.list), cikuashare.class);
        share.findViewById(R.id.actionbtn).performClick();
        assertEquals("词库切换完成", Robo.toast());
        assertEquals("toefl", share.getSharedPreferences("ten3500", 0).getString("nowtitle", ""));
        finishes(share);

        addWord("cat", "n. 猫");
        Intent prompt = new Intent().putExtra("cikuaname", "toefl").putExtra("cikuacname", "当前词库")
                .putExtra("cikuasize", 2).putExtra("entrytype", 1);
        share = open(cikuashare.class, prompt);
        assertEquals(View.VISIBLE, share.findViewById(R.id.updatecikua).getVisibility());
        share.findViewById(R.id.updatecikua).performClick();
        finishes(share);
        assertEquals(3, share.getSharedPreferences("ciku_toefl", 0).getInt("cikuasize", 0));
        share.getSharedPreferences("ciku_toefl1", 0).edit().putString("word", "").apply();
        share.findViewById(R.id.fixcikua).performClick();
        final cikuashare repairing = share;
        waitFor(() -> text(repairing.getWindow().getDecorView(), R.id.download_process_text).equals("下载完成"));
        finishes(share);
        assertEquals("apple", share.getSharedPreferences("ciku_toefl1", 0).getString("word", ""));

        share = open(cikuashare.class, prompt);
        share.findViewById(R.id.deletecikua).performClick();
        assertEquals("删除成功", Robo.toast());
        assertEquals(0, share.getSharedPreferences("ciku_toefl", 0).getInt("dla", 1));
    }

    @Test
    public void aBuyerPaysThenDownloadsAndTheDownloadCountRises() throws Exception {
        login("amy", "0", "0");
        createBank("toefl", "5");
        addWord("apple", "n. 苹果");
        login("bob", "0", "10");
        cikuashare share = next(tap(open(cikuasharelist.class, new Intent()), R.id.list), cikuashare.class);
        View screen = share.getWindow().getDecorView();
        share.findViewById(R.id.actionbtn).performClick();
        Robo.idle();
        assertEquals("真的吗，你需要支付5个金币", text(screen, R.id.fulldialog_content));
        share.findViewById(R.id.fulldialog_positiveclick).performClick();
        Robo.idle();
        assertEquals("购买成功，您当前拥有5金币", Robo.toast());
        assertEquals("下载", text(screen, R.id.actionbtn_text));
        share.findViewById(R.id.actionbtn).performClick();
        Robo.idle();
        finishes(share);
        assertEquals("apple", share.getSharedPreferences("ciku_toefl1", 0).getString("word", ""));

        share = next(tap(open(cikuasharelist.class, new Intent()), R.id.list), cikuashare.class);
        assertEquals("下载量：1", text(share.getWindow().getDecorView(), R.id.cikuadownloads));
        assertEquals("切换", text(share.getWindow().getDecorView(), R.id.actionbtn_text));
    }

    @Test
    public void aPlusUserTakesAnOfficialBankFree() throws Exception {
        login("officialowner", "0", "0");
        createBank("cet4", "50");
        login("vip", "69", "0");
        cikuashare share = next(tap(open(cikuasharelist.class, new Intent()), R.id.list), cikuashare.class);
        share.findViewById(R.id.actionbtn).performClick();
        Robo.idle();
        assertEquals("您是Pro会员，购买官方词库无需支付金币", Robo.toast());
        finishes(share);
        assertEquals("vip", rows("Buyciku").optJSONObject(0).optString("username"));
        assertEquals("0", share.getSharedPreferences("user", 0).getString("coin", ""));
    }

    @Test
    public void adminCikuaLooksUpTheNextPageOfWords() {
        AdminCikua admin = open(AdminCikua.class, new Intent());
        java.util.List<cn.bmob.v3.BmobObject> words = new java.util.ArrayList<>();
        for (int i = 0; i < 3002; i++) {
            AdminCikua.Tentoefl word = admin.new Tentoefl();
            word.setWord(i == 3000 ? "apple" : "qwxz");
            word.setXuhao(i + 1);
            words.add(word);
        }
        new cn.bmob.v3.BmobObject().insertBatch(admin, words, SAVED);
        Robo.idle();
        admin.findViewById(R.id.shenmimi).performClick();
        Robo.idle();
        assertEquals("批量添加成功", Robo.toast());
        JSONArray done = rows("Tentoeflnew");
        assertEquals(2, done.length());
        assertEquals("qwxz", done.optJSONObject(0).optString("word"));
        assertEquals("apple", done.optJSONObject(1).optString("word"));
        assertEquals("[ ˈæpəl ]", done.optJSONObject(1).optString("yb"));
        assertEquals(3001, done.optJSONObject(1).optInt("xuhao"));
        assertEquals("qwxz", rows("Dict2").optJSONObject(0).optString("word"));
    }

    @Test
    public void adminCikua2SendsTheEditedWordsInOneBatch() {
        AdminCikua2 admin = open(AdminCikua2.class, new Intent());
        for (String name : new String[]{"apple", "book"}) {
            AdminCikua2.Tencet6new word = admin.new Tencet6new();
            word.setWord(name);
            word.setXuhao(name.length());
            word.save(admin, SAVED);
            Robo.idle();
        }
        admin.findViewById(R.id.submitbtn).performClick();
        Robo.idle();
        assertEquals("apple", text(admin.getWindow().getDecorView(), R.id.cikuanameinput));
        admin.findViewById(R.id.autoin).performClick();
        assertEquals("n. 苹果", text(admin.getWindow().getDecorView(), R.id.cikuainfoinput));
        admin.findViewById(R.id.submitbtn).performClick();
        Robo.idle();
        assertEquals("book", text(admin.getWindow().getDecorView(), R.id.cikuanameinput));
        admin.findViewById(R.id.okokok).performClick();
        Robo.idle();
        assertEquals("批量成功", Robo.toast());
        assertEquals("[ ˈæpəl ]", rows("Tencet6new").optJSONObject(0).optString("yb"));
        assertTrue(rows("Tencet6new").optJSONObject(1).isNull("yb"));
    }

    static final SaveListener SAVED = new SaveListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int code, String msg) {
            throw new AssertionError(msg);
        }
    };

    /** Logs in through the launcher's form as a user saved with that level and coins. */
    static StartPage login(String name, String level, String coin) {
        Robo.user(name, "pw", level, coin);
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        type(page, R.id.username, name);
        type(page, R.id.password, "pw");
        page.findViewById(R.id.sploginbtn1).performClick();
        Robo.idle();
        return page;
    }

    /** Creates a bank of the logged-in user through cikuacreateku's two clicks. */
    static void createBank(String name, String price) {
        cikuacreateku form = open(cikuacreateku.class, new Intent());
        fillBank(form, name, price);
        form.findViewById(R.id.login2).performClick();
        Robo.idle();
        form.findViewById(R.id.login2).performClick();
        Robo.idle();
    }

    static void fillBank(Activity form, String name, String price) {
        type(form, R.id.cikuanameinput, name);
        type(form, R.id.cikuacnameinput, "托福");
        type(form, R.id.cikuainfoinput, "考试词汇");
        type(form, R.id.cikuaprizeinput, price);
    }

    /** Adds a word to the user's first bank through cikuacreatewords. */
    static void addWord(String word, String mean) {
        cikuashareeditmenu menu = editMenu();
        menu.findViewById(R.id.addwords).performClick();
        cikuacreatewords words = next(menu, cikuacreatewords.class);
        type(words, R.id.cikuanameinput, word);
        type(words, R.id.cikuacnameinput, "[ ]");
        type(words, R.id.cikuainfoinput, mean);
        words.findViewById(R.id.login2).performClick();
        Robo.idle();
    }

    /** The manage menu of the user's first bank, opened from cikuacreatemenu. */
    static cikuashareeditmenu editMenu() {
        cikuacreatemenu menu = open(cikuacreatemenu.class, new Intent());
        return next(tap(menu, R.id.list), cikuashareeditmenu.class);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Robo.idle();
        return activity;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Taps the first row of the list and returns its activity. */
    static <T extends Activity> T tap(T activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of a table of the Bmob stand-in, in the order they were saved. */
    static JSONArray rows(String table) {
        final JSONArray[] found = new JSONArray[1];
        new BmobQuery<Object>(table).order("createdAt").findObjects(RuntimeEnvironment.getApplication(), new FindCallback() {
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

    /** Waits until the screen has closed itself and the threads of its download have ended. */
    static void finishes(Activity activity) throws Exception {
        waitFor(activity::isFinishing);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            Robo.idle();
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            Robo.idle();
        }
        assertTrue(condition.call());
    }
}
