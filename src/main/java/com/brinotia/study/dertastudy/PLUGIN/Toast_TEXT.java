/*
 * Builds and immediately shows a centered text toast using the toast2 layout and the hind font
 * from assets. The two constructors differ only in taking the text as a String or as a string
 * resource id, which is resolved through the context's resources. Everything happens in the
 * constructor, so an instance needs no further calls.
 */
package com.brinotia.study.dertastudy.PLUGIN;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotia.study.dertastudy.R;

public class Toast_TEXT {

    private Toast toast;

    /**
     * context must be an Activity, since the layout's parent is looked up in its window.
     */
    public Toast_TEXT(Context context, String string, int duration){
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast2, (ViewGroup) ((Activity)context).getWindow().getDecorView().findViewById(R.id.toast_layout_root));

        // The font is loaded from assets on every toast, and a missing font file makes
        // createFromAsset throw.
        Typeface face = Typeface.createFromAsset(context.getAssets(),"font/hind.ttf");

        TextView textView = (TextView)layout.findViewById(R.id.textView_toast);
        textView.setText(string);
        textView.setTypeface(face);

        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    public Toast_TEXT(Context context, int string, int duration){
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast2, (ViewGroup) ((Activity)context).getWindow().getDecorView().findViewById(R.id.toast_layout_root));

        Typeface face = Typeface.createFromAsset(context.getAssets(),"font/hind.ttf");

        TextView textView = (TextView)layout.findViewById(R.id.textView_toast);
        textView.setText(context.getResources().getString(string));
        textView.setTypeface(face);

        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

}
