/* Stand-in for the Mob SDK's entry point (com.mob.MobSDK): nothing to set up for the SMS stand-in. */
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
