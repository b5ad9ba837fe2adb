package com.brinotia.study.dertastudy;

import android.content.Context;
import android.widget.ImageButton;

// Placeholder until the coins issue fills it in.
public class TOVORCA_PAY {
    public TOVORCA_PAY(Context context, int amount, ImageButton button) {
    }

    public TOVORCA_PAY(Context context, int transformPrize, String cikuaname, String cikuaowner) {
    }
}
