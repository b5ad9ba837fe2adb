/*
 * Stand-in for the Layout_to_Image library (com.vipul.hp_hp.library), which no registry serves:
 * draws the given view into a Bitmap of its size. A view not laid out yet (the app converts it in
 * onCreate) is first measured as wide as the screen and as tall as its content.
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
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
