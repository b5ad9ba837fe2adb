package com.brinotia.study.dertastudy;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the tests. */
final class Robo {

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

    /** Saves a Users row through the app's own row class, as registration does. */
    static void user(String username, String password, String level, String coin) {
        StartPage.Users user = new StartPage.Users();
        user.setUserName(username);
        user.setPassword(password);
        user.setNickName(username);
        user.setLevel(level);
        user.setCoin(coin);
        user.save(org.robolectric.RuntimeEnvironment.getApplication(), new cn.bmob.v3.listener.SaveListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        idle();
    }
}
