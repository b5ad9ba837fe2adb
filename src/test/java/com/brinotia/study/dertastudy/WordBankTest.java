/*
 * Drives the word-bank screens end to end under Robolectric: users log in, create banks through
 * the create form, add and delete words, buy, download, switch and repair banks. Each test checks
 * the result through toasts, dialogs, intent extras, SharedPreferences files and the cloud rows
 * that Robo.rows reads back. The static helpers at the bottom build on each other: createBank
 * needs a logged-in user, and addWord and editMenu need a bank of that user. BmobObject.commit
 * applies cloud writes later on the main looper, so most clicks are followed by Robo.idle or
 * Robo.waitFor before anything is asserted.
 */
package com.brinotia.study.dertastudy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The runner provides a simulated Android framework, so activities can be opened and clicked, and
 * the activity each one starts can be read through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class WordBankTest {

    /**
     * amy creates the bank and bob, a different user, finds it in the share list. The size extra
     * is 0 because no word was added, and both owner extras carry the creator's username.
     */
    @Test
    public void shareListOpensABankWithTheExtrasCikuashareReads() {
        Robo.logInNewUser("amy", "pw", "0", "0");
        createBank("toefl", "5");
        StartPage page = Robo.logInNewUser("bob", "pw", "0", "0");
        page.findViewById(R.id.spv3btn1).performClick();
        cikuasharelist list = Robo.openNext(page, cikuasharelist.class);
        // The list stores itself in a static field when it is created; this checks that the field
        // points at the instance just opened.
        assertEquals(list, cikuasharelist.cikuasharelist_context);
        ListView rows = (ListView) list.findViewById(R.id.list);
        assertEquals("托福", Robo.text(rows.getAdapter().getView(0, null, rows), R.id.cikuacname));
        tap(list, R.id.list);

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(cikuashare.class.getName(), intent.getComponent().getClassName());
        assertEquals("toefl", intent.getStringExtra("cikuaname"));
        assertEquals("托福", intent.getStringExtra("cikuacname"));
        assertEquals("amy", intent.getStringExtra("cikuaowner"));
        assertEquals("amy", intent.getStringExtra("cikuacowner"));
        // The price was typed as the text "5" but arrives as an int extra; the default of -1 tells
        // a missing extra apart from a real value.
        assertEquals(5, intent.getIntExtra("cikuaprice", -1));
        assertEquals(0, intent.getIntExtra("cikuasize", -1));
    }

    /**
     * The create form needs two clicks. The first only checks that the bank code is free and
     * writes no row, which is why TenList is still empty. The second click saves the bank and
     * finishes the form.
     */
    @Test
    public void createkuChecksTheNameThenSavesAndTheNextVisitFindsItTaken() throws Exception {
        Robo.logInNewUser("amy", "pw", "0", "0");
        cikuacreatemenu menu = Robo.open(cikuacreatemenu.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.nocikua_text).getVisibility());
        assertEquals("还没有词库，点上方创建一个吧", Robo.text(menu, R.id.nocikua_text));
        menu.findViewById(R.id.iwanttocreate).performClick();
        cikuacreateku form = Robo.openNext(menu, cikuacreateku.class);
        fillBank(form, "toefl", "5");
        form.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("此词库代码可用，再次点击开始创建", Robo.toast());
        assertEquals(0, Robo.rows("TenList").length());
        form.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("创建成功", Robo.toast());
        assertTrue(form.isFinishing());
        // The menu does not reload by itself after a save; only the pull reloads it, and then it
        // shows the one bank.
        pullToRefresh(menu);
        assertEquals(1, ((ListView) menu.findViewById(R.id.list)).getAdapter().getCount());

        // A second attempt with the same code is refused. The toast counts one existing user of
        // the code, and a second click still adds no row.
        cikuacreateku again = Robo.open(cikuacreateku.class);
        fillBank(again, "toefl", "9");
        again.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("此词库代码已被1人使用，换一个吧", Robo.toast());
        again.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals(1, Robo.rows("TenList").length());
        assertEquals("amy", Robo.rows("TenList").optJSONObject(0).optString("cikuaowner"));

        // The edit menu receives the price under the key cikuaprize, while the share list's intent
        // used cikuaprice.
        Intent edit = shadowOf(tap(Robo.open(cikuacreatemenu.class), R.id.list)).getNextStartedActivity();
        assertEquals(cikuashareeditmenu.class.getName(), edit.getComponent().getClassName());
        assertEquals(5, edit.getIntExtra("cikuaprize", -1));
    }

    @Test
    public void addWordAutoFillsFromTheDictionaryAndUpdatesTheSize() throws Exception {
        Robo.logInNewUser("amy", "pw", "0", "0");
        createBank("toefl", "5");
        cikuashareeditmenu menu = editMenu();
        assertEquals("0", Robo.text(menu, R.id.downloadnum));
        menu.findViewById(R.id.addwords).performClick();
        cikuacreatewords words = Robo.openNext(menu, cikuacreatewords.class);
        // the server's admin has banned the bank
        BankBan ban = new BankBan();
        ban.update(words, Robo.rows("TenList").optJSONObject(0).optString("objectId"), Robo.UPDATE_MUST_SUCCEED);
        // The update runs through commit on the main looper, so idling applies it before the word
        // is typed.
        Robo.idle();

        Robo.type(words, R.id.cikuanameinput, "apple");
        words.findViewById(R.id.autoin).performClick();
        // The dictionary answer arrives asynchronously, so the test waits until the meaning field
        // is filled rather than idling once.
        Robo.waitFor(() -> Robo.text(words, R.id.cikuainfoinput).equals("n. 苹果"));
        assertEquals("[ ˈæpəl ]", Robo.text(words, R.id.cikuacnameinput));
        words.findViewById(R.id.login2).performClick();
        Robo.idle();
        assertEquals("添加成功", Robo.toast());
        assertEquals(1, Robo.rows("TenList").optJSONObject(0).optInt("cikuasize"));
        assertEquals(1, Robo.rows("TenList").optJSONObject(0).optInt("ban"));

        // For a word the dictionary cannot match, the lookup still puts text in the phonetic field
        // but leaves the meaning empty. Submitting is then refused at once, with no idle, before
        // any store write.
        Robo.type(words, R.id.cikuanameinput, "qwxz");
        words.findViewById(R.id.autoin).performClick();
        Robo.waitFor(() -> !Robo.text(words, R.id.cikuacnameinput).isEmpty());
        assertEquals("", Robo.text(words, R.id.cikuainfoinput));
        words.findViewById(R.id.login2).performClick();
        assertEquals("请勿使用空字符进行上传", Robo.toast());
    }

    /**
     * Three newline-separated words go in. apple and book are matched and saved in input order, so
     * the size becomes 2. The receipt ends with the unmatched word followed by a space.
     */
    @Test
    public void bulkImportNamesTheWordItCouldNotMatch() throws Exception {
        Robo.logInNewUser("amy", "pw", "0", "0");
        createBank("toefl", "5");
        cikuashareeditmenu menu = editMenu();
        menu.findViewById(R.id.mutilimport).performClick();
        MutilAdd add = Robo.openNext(menu, MutilAdd.class);
        Robo.type(add, R.id.wordsinput, "apple\nqwxz\nbook");
        add.findViewById(R.id.login2).performClick();
        Robo.waitFor(() -> Robo.dialog() != null);

        String receipt = Robo.dialogText(android.R.id.message);
        assertTrue(receipt, receipt.endsWith("请您手动单个添加：qwxz "));
        JSONArray ten = Robo.rows("Ten");
        assertEquals(2, ten.length());
        assertEquals("[ ˈæpəl ]", ten.optJSONObject(0).optString("yb"));
        assertEquals("book", ten.optJSONObject(1).optString("word"));
        assertEquals(2, Robo.rows("TenList").optJSONObject(0).optInt("cikuasize"));

        // left while the words upload, they still go up and no receipt opens on the closed screen
        android.app.Dialog shown = Robo.dialog();
        // A second batch is sent and the back button is pressed while it is still uploading. The
        // test waits for the third Ten row, then checks that the dialog on screen is still the
        // earlier receipt.
        Robo.type(add, R.id.wordsinput, "cat");
        add.findViewById(R.id.login2).performClick();
        add.findViewById(R.id.setbackbtn).performClick();
        Robo.waitFor(() -> Robo.rows("Ten").length() == 3);
        assertEquals(shown, Robo.dialog());
    }

    /**
     * Confirming the dialog removes the tapped word's Ten row and lowers cikuasize from 2 to 1.
     */
    @Test
    public void deletingAWordShrinksTheBank() {
        cikuashareeditlist list = twoWordList();
        assertEquals(2, ((ListView) list.findViewById(R.id.list)).getCount());

        tap(list, R.id.list);
        assertEquals("您正准备删除apple，此操作不可逆，请三思而行。", Robo.dialogText(android.R.id.message));
        Robo.confirmDialog();
        assertEquals("处理成功，刷新后单词将从列表中消失", Robo.toast());
        assertEquals(1, Robo.rows("Ten").length());
        assertEquals(1, Robo.rows("TenList").optJSONObject(0).optInt("cikuasize"));
    }

    @Test
    public void tappingAWordWhileThePulledListReloadsKeepsTheScreen() throws Exception {
        cikuashareeditlist list = twoWordList();
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The row view is taken before the refresh starts, and its position is used for the touch
        // that follows.
        View first = rows.getChildAt(0);
        // The refresh is started but not idled, so the touch below lands while the reload is still
        // pending.
        refreshListener(list).onRefresh(); // the words are asked for again; the answer is still on its way
        long now = android.os.SystemClock.uptimeMillis();
        // The touch goes to the centre of the first row: half its width across, and its top plus
        // half its height down.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        // Real down and up events, 50 ms apart, make the ListView run its own click handling
        // instead of a direct performItemClick.
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Robo.idle();
        assertEquals(2, rows.getCount());
    }

    /**
     * Deleting a word triggers a bank lookup and then a size write. The test deletes the bank row
     * between those steps, so the size update finds no row.
     */
    @Test
    public void aSizeUpdateThatFailsIsReportedOnTheScreen() throws Exception {
        Robo.logInNewUser("amy", "pw", "0", "0");
        createBank("toefl", "5");
        addWord("apple", "n. 苹果");
        cikuashareeditmenu menu = editMenu();
        menu.findViewById(R.id.managewords).performClick();
        cikuashareeditlist list = Robo.openNext(menu, cikuashareeditlist.class);
        String bankId = Robo.rows("TenList").optJSONObject(0).optString("objectId");
        tap(list, R.id.list);
        ((AlertDialog) Robo.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the word is deleted the bank is looked up; the bank goes before its size is written.
        java.io.File store = new java.io.File(list.getFilesDir(), "bmob.json");
        // Main-looper tasks run one at a time and stop as soon as apple is gone from the file. The
        // lookup and the size write are still queued at that point.
        while (new String(java.nio.file.Files.readAllBytes(store.toPath()), "UTF-8").contains("apple")) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // TenList is an inner class of the list, so it needs the list instance; only the objectId
        // matters for the delete.
        cikuashareeditlist.TenList bank = list.new TenList();
        bank.setObjectId(bankId);
        // The delete's outcome is ignored. What matters is that it removes the row before the size
        // write, whose update then fails with code 2 in commit and produces the error toast.
        bank.delete(list, new cn.bmob.v3.listener.DeleteListener() {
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
    public void ownerDownloadsFreeSwitchesUpdatesRepairsAndDeletesHisBank() throws Exception {
        // amy starts with 5 coins. Buying her own bank is free, so her balance stays 5.
        Robo.logInNewUser("amy", "pw", "0", "5");
        createBank("toefl", "5");
        addWord("apple", "n. 苹果");
        // A Ten row with an empty word is saved directly. The share screen lists all 3 rows, but
        // the download keeps only the 2 real words, numbered 1 and 2 in the ciku_toefl entry
        // files.
        cikuacreatewords.Ten empty = Robo.open(cikuacreatewords.class).new Ten();
        empty.setCikuaname("toefl");
        empty.setWord("");
        Robo.save(empty);
        addWord("book", "n. 书");
        cikuasharelist list = Robo.open(cikuasharelist.class);
        cikuashare share = Robo.openNext(tap(list, R.id.list), cikuashare.class);
        assertEquals("下载量：0", Robo.text(share, R.id.cikuadownloads));
        assertEquals(View.GONE, share.findViewById(R.id.dialog_layout_include).getVisibility());
        assertEquals(3, ((ListView) share.findViewById(R.id.cikuashare_wordlist)).getCount());
        assertEquals("购买", Robo.text(share, R.id.actionbtn_text));

        share.findViewById(R.id.actionbtn).performClick();
        Robo.idle();
        assertEquals("购买自己的词库无需支付金币", Robo.toast());
        Robo.waitUntilFinished(share);
        assertTrue(list.isFinishing());
        assertEquals(2, share.getSharedPreferences("ten3500", 0).getInt("size", 0));
        assertEquals(0, share.getSharedPreferences("ten3500", 0).getInt("desnowxuhao", -1)); // the widget starts at entry 1
        assertEquals(2, share.getSharedPreferences("ciku_toefl", 0).getInt("cikuasize", 0));
        assertEquals("book", share.getSharedPreferences("ciku_toefl2", 0).getString("word", ""));
        assertEquals("5", Robo.savedUser("amy").optString("Coin"));

        // Setting a different current bank makes the next visit show the switch action. That visit
        // also shows one download, counted from the purchase above.
        share.getSharedPreferences("ten3500", 0).edit().putString("nowtitle", "cet4").apply();
        share = Robo.openNext(tap(Robo.open(cikuasharelist.class), R.id.list), cikuashare.class);
        assertEquals("下载量：1", Robo.text(share, R.id.cikuadownloads));
        share.findViewById(R.id.actionbtn).performClick();
        assertEquals("词库切换完成", Robo.toast());
        assertEquals("toefl", share.getSharedPreferences("ten3500", 0).getString("nowtitle", ""));
        Robo.waitUntilFinished(share);

        addWord("cat", "n. 猫");
        // This intent describes the already-downloaded bank with a local size of 2. The server now
        // holds 3 words after cat, so the update action downloads up to 3.
        Intent prompt = new Intent().putExtra("cikuaname", "toefl").putExtra("cikuacname", "当前词库")
                .putExtra("cikuasize", 2).putExtra("entrytype", 1);
        share = Robo.open(cikuashare.class, prompt);
        assertEquals(View.VISIBLE, share.findViewById(R.id.updatecikua).getVisibility());
        share.findViewById(R.id.updatecikua).performClick();
        Robo.waitUntilFinished(share);
        assertEquals(3, share.getSharedPreferences("ciku_toefl", 0).getInt("cikuasize", 0));
        // Entry 1 is blanked out, and repair fetches it again. The test waits for the progress
        // text, then for the screen to finish.
        share.getSharedPreferences("ciku_toefl1", 0).edit().putString("word", "").apply();
        share.findViewById(R.id.fixcikua).performClick();
        final cikuashare repairing = share;
        Robo.waitFor(() -> Robo.text(repairing, R.id.download_process_text).equals("下载完成"));
        Robo.waitUntilFinished(share);
        assertEquals("apple", share.getSharedPreferences("ciku_toefl1", 0).getString("word", ""));

        share = Robo.open(cikuashare.class, prompt);
        share.findViewById(R.id.deletecikua).performClick();
        assertEquals("删除成功", Robo.toast());
        // After the delete, dla is stored as 0; the default of 1 makes sure the value was actually
        // written.
        assertEquals(0, share.getSharedPreferences("ciku_toefl", 0).getInt("dla", 1));
    }

    /**
     * carl has 4 coins against a price of 5, so the buy is refused with no Buyciku row and no coin
     * change. bob pays 5 of his 10 and amy goes from 0 to 5. The button then offers download, and
     * on the next visit it offers switch.
     */
    @Test
    public void aBuyerWithTooFewCoinsIsRefusedElsePaysTheOwnerDownloadsAndTheCountRises() throws Exception {
        Robo.logInNewUser("amy", "pw", "0", "0");
        createBank("toefl", "5");
        addWord("apple", "n. 苹果");
        Robo.logInNewUser("carl", "pw", "0", "4");
        cikuashare share = Robo.openNext(tap(Robo.open(cikuasharelist.class), R.id.list), cikuashare.class);
        share.findViewById(R.id.actionbtn).performClick();
        Robo.idle();
        share.findViewById(R.id.fulldialog_positiveclick).performClick();
        Robo.idle();
        assertEquals("金币不足，需要5金币，您当前拥有4金币", Robo.toast());
        assertEquals(0, Robo.rows("Buyciku").length());
        assertEquals("4", Robo.savedUser("carl").optString("Coin"));

        Robo.logInNewUser("bob", "pw", "0", "10");
        share = Robo.openNext(tap(Robo.open(cikuasharelist.class), R.id.list), cikuashare.class);
        share.findViewById(R.id.actionbtn).performClick();
        Robo.idle();
        assertEquals("真的吗，你需要支付5个金币", Robo.text(share, R.id.fulldialog_content));
        share.findViewById(R.id.fulldialog_positiveclick).performClick();
        Robo.idle();
        assertEquals("购买成功，您当前拥有5金币", Robo.toast());
        assertEquals("5", Robo.savedUser("bob").optString("Coin"));
        assertEquals("5", Robo.savedUser("amy").optString("Coin"));
        assertEquals("下载", Robo.text(share, R.id.actionbtn_text));
        share.findViewById(R.id.actionbtn).performClick();
        Robo.idle();
        Robo.waitUntilFinished(share);
        assertEquals("apple", share.getSharedPreferences("ciku_toefl1", 0).getString("word", ""));

        share = Robo.openNext(tap(Robo.open(cikuasharelist.class), R.id.list), cikuashare.class);
        assertEquals("下载量：1", Robo.text(share, R.id.cikuadownloads));
        assertEquals("切换", Robo.text(share, R.id.actionbtn_text));
    }

    /**
     * The bank has 620 words. Checking entries 1, 68, 500, 501 and 620 covers both sides of the
     * 500-row page edge. The level "69" passed at login makes this user's purchase of the official
     * bank free, so the stored coin stays "0".
     */
    @Test
    public void aPlusUserTakesAnOfficialBankFree() throws Exception {
        Robo.logInNewUser("officialowner", "pw", "0", "0");
        createBank("cet4", "50");
        // more than one page of 500: each entry lands at its server position
        cikuacreatewords form = Robo.open(cikuacreatewords.class);
        java.util.List<cn.bmob.v3.BmobObject> words = new java.util.ArrayList<>();
        for (int i = 1; i <= 620; i++) {
            cikuacreatewords.Ten word = form.new Ten();
            word.setCikuaname("cet4");
            word.setWord("w" + i);
            words.add(word);
        }
        // insertBatch saves each object to its own table, Ten here. The instance it is called on
        // only supplies the method, and each object's fields are read at the time of the call.
        new cn.bmob.v3.BmobObject().insertBatch(form, words, Robo.SAVE_MUST_SUCCEED);
        Robo.logInNewUser("vip", "pw", "69", "0");
        cikuashare share = Robo.openNext(tap(Robo.open(cikuasharelist.class), R.id.list), cikuashare.class);
        share.findViewById(R.id.actionbtn).performClick();
        Robo.idle();
        assertEquals("您是Pro会员，购买官方词库无需支付金币", Robo.toast());
        Robo.waitUntilFinished(share);
        assertEquals(620, share.getSharedPreferences("ciku_cet4", 0).getInt("cikuasize", 0));
        for (int i : new int[]{1, 68, 500, 501, 620}) {
            assertEquals("w" + i, share.getSharedPreferences("ciku_cet4" + i, 0).getString("word", ""));
        }
        assertEquals("vip", Robo.rows("Buyciku").optJSONObject(0).optString("username"));
        assertEquals("0", share.getSharedPreferences("user", 0).getString("coin", ""));
    }

    /**
     * Of 3002 rows, only index 3000, with xuhao 3001, is apple. After the run exactly two rows are
     * written to Tentoeflnew: apple with its phonetic and xuhao, and qwxz, which also goes into
     * Dict2.
     */
    @Test
    public void adminCikuaLooksUpTheNextPageOfWords() {
        AdminCikua admin = Robo.open(AdminCikua.class);
        java.util.List<cn.bmob.v3.BmobObject> words = new java.util.ArrayList<>();
        for (int i = 0; i < 3002; i++) {
            AdminCikua.Tentoefl word = admin.new Tentoefl();
            word.setWord(i == 3000 ? "apple" : "qwxz");
            word.setXuhao(i + 1);
            words.add(word);
        }
        new cn.bmob.v3.BmobObject().insertBatch(admin, words, Robo.SAVE_MUST_SUCCEED);
        Robo.idle();
        admin.findViewById(R.id.shenmimi).performClick();
        Robo.idle();
        assertEquals("批量添加成功", Robo.toast());
        assertEquals("已完成2-2", Robo.text(admin, R.id.laqutext));
        JSONArray done = Robo.rows("Tentoeflnew");
        assertEquals(2, done.length());
        assertEquals("qwxz", done.optJSONObject(0).optString("word"));
        assertEquals("apple", done.optJSONObject(1).optString("word"));
        assertEquals("[ ˈæpəl ]", done.optJSONObject(1).optString("yb"));
        assertEquals(3001, done.optJSONObject(1).optInt("xuhao"));
        assertEquals("qwxz", Robo.rows("Dict2").optJSONObject(0).optString("word"));
    }

    /**
     * Rows are saved as apple with xuhao 5 and book with xuhao 4. Submit queues the shown word and
     * moves to the next one, and okokok sends the queued words in one updateBatch. Only apple had
     * a lookup, so book's yb stays null.
     */
    @Test
    public void adminCikua2SendsTheEditedWordsInOneBatch() throws Exception {
        AdminCikua2 admin = Robo.open(AdminCikua2.class);
        for (String name : new String[]{"apple", "book"}) {
            AdminCikua2.Tencet6new word = admin.new Tencet6new();
            word.setWord(name);
            word.setXuhao(name.length());
            Robo.save(word);
        }
        admin.findViewById(R.id.submitbtn).performClick();
        Robo.idle();
        assertEquals("apple", Robo.text(admin, R.id.cikuanameinput));
        admin.findViewById(R.id.autoin).performClick();
        Robo.waitFor(() -> Robo.text(admin, R.id.cikuainfoinput).equals("n. 苹果"));
        admin.findViewById(R.id.submitbtn).performClick();
        Robo.idle();
        assertEquals("book", Robo.text(admin, R.id.cikuanameinput));
        admin.findViewById(R.id.okokok).performClick();
        Robo.idle();
        assertEquals("批量成功", Robo.toast());
        assertEquals("[ ˈæpəl ]", Robo.rows("Tencet6new").optJSONObject(0).optString("yb"));
        assertTrue(Robo.rows("Tencet6new").optJSONObject(1).isNull("yb"));

        // a new visit starts with nothing queued: book, left on the last screen, keeps its word
        AdminCikua2 again = Robo.open(AdminCikua2.class);
        again.findViewById(R.id.submitbtn).performClick();
        Robo.idle();
        again.findViewById(R.id.okokok).performClick();
        Robo.idle();
        assertEquals("book", Robo.rows("Tencet6new").optJSONObject(1).optString("word"));

        // book, queued while that batch is on its way, goes with the next one
        again.findViewById(R.id.autoin).performClick();
        Robo.waitFor(() -> Robo.text(again, R.id.cikuainfoinput).equals("n. 书；v. 预订"));
        again.findViewById(R.id.okokok).performClick();
        again.findViewById(R.id.submitbtn).performClick();
        Robo.idle();
        again.findViewById(R.id.okokok).performClick();
        Robo.idle();
        assertEquals("n. 书；v. 预订", Robo.rows("Tencet6new").optJSONObject(1).optString("mean"));
    }

    /** The ban flag that the server's admin sets on a bank. */
    static class BankBan extends cn.bmob.v3.BmobObject {
        /**
         * Gson leaves out the transient tableName and objectId, so this is the only field the
         * update writes.
         */
        int ban = 1;

        BankBan() {
            // Without this, the table name would default to the simple class name BankBan.
            setTableName("TenList");
        }
    }

    /** Creates a bank of the logged-in user through cikuacreateku's two clicks. */
    static void createBank(String name, String price) {
        cikuacreateku form = Robo.open(cikuacreateku.class);
        fillBank(form, name, price);
        // Each click is followed by an idle, so the availability answer lands before the second
        // click saves the bank.
        form.findViewById(R.id.login2).performClick();
        Robo.idle();
        form.findViewById(R.id.login2).performClick();
        Robo.idle();
    }

    /**
     * Only the code and the price change between callers; the display name and the description are
     * always the same fixed text.
     */
    static void fillBank(Activity form, String name, String price) {
        Robo.type(form, R.id.cikuanameinput, name);
        Robo.type(form, R.id.cikuacnameinput, "托福");
        Robo.type(form, R.id.cikuainfoinput, "考试词汇");
        Robo.type(form, R.id.cikuaprizeinput, price);
    }

    /** Adds a word to the user's first bank through cikuacreatewords. */
    static void addWord(String word, String mean) {
        cikuashareeditmenu menu = editMenu();
        menu.findViewById(R.id.addwords).performClick();
        cikuacreatewords words = Robo.openNext(menu, cikuacreatewords.class);
        Robo.type(words, R.id.cikuanameinput, word);
        Robo.type(words, R.id.cikuacnameinput, "[ ]");
        Robo.type(words, R.id.cikuainfoinput, mean);
        words.findViewById(R.id.login2).performClick();
        Robo.idle();
    }

    /** The word list of amy's new bank holding apple and book, opened from its manage menu. */
    static cikuashareeditlist twoWordList() {
        Robo.logInNewUser("amy", "pw", "0", "0");
        createBank("toefl", "5");
        addWord("apple", "n. 苹果");
        addWord("book", "n. 书");
        cikuashareeditmenu menu = editMenu();
        menu.findViewById(R.id.managewords).performClick();
        return Robo.openNext(menu, cikuashareeditlist.class);
    }

    /** The manage menu of the user's first bank, opened from cikuacreatemenu. */
    static cikuashareeditmenu editMenu() {
        // The first row of the create menu is the user's first bank. Tapping it starts the edit
        // menu, which openNext returns.
        cikuacreatemenu menu = Robo.open(cikuacreatemenu.class);
        return Robo.openNext(tap(menu, R.id.list), cikuashareeditmenu.class);
    }

    /** Taps the first row of the list and returns its activity. */
    static <T extends Activity> T tap(T activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return activity;
    }

    /** Pulls the list down, as the user's swipe hands the SwipeRefreshLayout's listener the refresh. */
    static void pullToRefresh(Activity screen) throws Exception {
        refreshListener(screen).onRefresh();
        Robo.idle();
    }

    /** The listener that the screen's SwipeRefreshLayout hands a pull. */
    static SwipeRefreshLayout.OnRefreshListener refreshListener(Activity screen) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_container));
    }
}
