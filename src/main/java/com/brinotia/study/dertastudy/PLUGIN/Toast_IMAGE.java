/*
 * Builds and immediately shows a centered toast whose custom layout holds a single image, all
 * inside the constructor, so callers just create an instance and drop it.
 */
package com.brinotia.study.dertastudy.PLUGIN;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinotia.study.dertastudy.R;

public class Toast_IMAGE {

    private Toast toast;

    public Toast_IMAGE(Context context, int image, int duration){
        LayoutInflater inflater = LayoutInflater.from(context);
        // context must be an Activity because the parent view is looked up in its window.
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) ((Activity)context).getWindow().getDecorView().findViewById(R.id.toast_layout_root));

        ImageView iv;
        iv = (ImageView) layout.findViewById(R.id.iv);

        // image is a drawable resource id. duration goes to setDuration, e.g. Toast.LENGTH_SHORT.
        iv.setBackgroundResource(image);

        toast = new Toast(context);
        // Zero x and y offsets keep the toast at the vertical center.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

}
