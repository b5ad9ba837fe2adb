/*
 * Stand-in for the Layout_to_Image library (com.vipul.hp_hp.library), which no registry serves:
 * draws the given view into a Bitmap of its size.
 */
package com.vipul.hp_hp.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class Layout_to_Image {

    private final View view;

    public Layout_to_Image(Context context, View view) {
        this.view = view;
    }

    public Bitmap convert_layout() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
