/*
 * Stand-in for the Bmob cloud SDK's entry point (cn.bmob.v3.Bmob), which no registry serves.
 * The tables live on this machine, in a JSON file of the app's files directory (see BmobStore).
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.GetServerTimeListener;

public class Bmob {

    /** Nothing to set up: the store is the caller's app's own file, so calls also work before this one. */
    public static void initialize(Context context, String appId) {
    }

    /** The server time, in seconds, from this machine's clock. */
    public static void getServerTime(Context context, final GetServerTimeListener listener) {
        final long seconds = System.currentTimeMillis() / 1000;
        BmobStore.reply(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(seconds);
            }
        });
    }
}
