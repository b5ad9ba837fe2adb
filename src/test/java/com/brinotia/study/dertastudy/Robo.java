package com.brinotia.study.dertastudy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the tests. */
final class Robo {

    /** The listener of a row a test saves: a failure fails the test. */
    static final SaveListener SAVE_MUST_SUCCEED = new SaveListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int code, String msg) {
            throw new AssertionError(msg);
        }
    };

    /** The listener of a row a test updates: a failure fails the test. */
    static final UpdateListener UPDATE_MUST_SUCCEED = new UpdateListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int code, String msg) {
            throw new AssertionError(msg);
        }
    };

    private Robo() {
    }

    /** Runs what is queued on the main thread, such as the answers of the Bmob stand-in. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest Toast_TEXT. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textView_toast)).getText().toString();
    }

    /** The latest dialog shown, an AlertDialog of the support library among them. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of a view of the latest dialog, such as its title (R.id.alertTitle) or message. */
    static String dialogText(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    /** Types into the text box of the latest dialog. */
    static void typeInDialog(String text) {
        textBoxIn(dialog().getWindow().getDecorView()).setText(text);
    }

    private static EditText textBoxIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = textBoxIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the latest dialog, an AlertDialog. */
    static void pressDialogButton(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /** Presses the positive button of the latest dialog. */
    static void confirmDialog() {
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** A Users row as registration makes it (the nickname is the username), not saved yet. */
    static StartPage.Users userRow(String username, String password, String level, String coin) {
        StartPage.Users user = new StartPage.Users();
        user.setUserName(username);
        user.setPassword(password);
        user.setNickName(username);
        user.setLevel(level);
        user.setCoin(coin);
        return user;
    }

    /** Saves the row through the app's own row class and runs the stand-in's answer. */
    static void save(BmobObject row) {
        row.save(RuntimeEnvironment.getApplication(), SAVE_MUST_SUCCEED);
        idle();
    }

    /** Saves a Users row through the app's own row class, as registration does. */
    static void user(String username, String password, String level, String coin) {
        save(userRow(username, password, level, coin));
    }

    /** Types the username and password into the launcher's login form and presses login. */
    static void logIn(StartPage page, String username, String password) {
        type(page, R.id.username, username);
        type(page, R.id.password, password);
        page.findViewById(R.id.sploginbtn1).performClick();
        idle();
    }

    /** Logs in through the form of a new launcher, which it returns. */
    static StartPage logIn(String username, String password) {
        StartPage page = open(StartPage.class);
        logIn(page, username, password);
        return page;
    }

    /** Saves the user (see user(...)) and logs her in through the form of a new launcher. */
    static StartPage logInNewUser(String username, String password, String level, String coin) {
        user(username, password, level, coin);
        return logIn(username, password);
    }

    /**
     * The bank "cet" with these words (yb1, mean1, yb2, mean2...) as cikuashare's download leaves
     * it and chooses it on a current install, titled title.
     */
    static void downloadedBank(String title, String... words) {
        prefs("app_database").edit().putInt("version", 1).commit();
        prefs("ten3500").edit().putString("nowtitle", "cet").putString("nowbei", title).commit();
        prefs("ciku_cet").edit().putInt("cikuasize", words.length).putInt("dla", 1).commit();
        for (int i = 1; i <= words.length; i++) {
            prefs("ciku_cet" + i).edit().putInt("xuhao", i).putString("word", words[i - 1])
                    .putString("yb", "yb" + i).putString("mean", "mean" + i).commit();
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the screen with the intent (null: none), as the system does, and runs what it queued. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    /** The class name of the screen that the activity started last. */
    static String nextStartedClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the screen that the activity started last, which must be of that type. */
    static <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.call());
    }

    /** Waits until the screen has closed itself and the threads of its work have ended. */
    static void waitUntilFinished(Activity activity) throws Exception {
        waitFor(activity::isFinishing);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle();
        }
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
        idle();
        return found[0];
    }

    /** The Users row of that username, as the server holds it. */
    static JSONObject savedUser(String username) {
        JSONArray users = rows("Users");
        for (int i = 0; i < users.length(); i++) {
            if (username.equals(users.optJSONObject(i).optString("Username"))) {
                return users.optJSONObject(i);
            }
        }
        throw new AssertionError(username);
    }
}
