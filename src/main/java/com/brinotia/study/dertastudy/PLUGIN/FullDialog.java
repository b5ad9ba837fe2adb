/*
 * Drives a dialog that lives inside the hosting activity's own view tree rather than in a separate
 * window. The constructor finds the dialog views by id in the activity's decor view, hides them,
 * applies the hind font and gives the blurring view a background chosen by BgModel. The setters
 * then reveal only the parts they fill, and showDialog or closeDialog animate the container in or
 * out. All view references are static, so every instance shares the views of the most recently
 * constructed one, and the constructor must run before any other method.
 */
package com.brinotia.study.dertastudy.PLUGIN;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.brinotia.study.dertastudy.R;

public class FullDialog {

    static ImageView indexbg;
    static BlurringView blur;
    static View.OnClickListener click2;

    static LinearLayout positive_layout;
    static LinearLayout negative_layout;
    static Button positiveclick;
    static Button negativeclick;
    static TextView titleText;
    static TextView contentText;
    static View parent;
    static View view;
    static Context context;

    /**
     * context must be an Activity whose layout includes the fulldialog ids and
     * dialog_layout_include, otherwise the cast or a view lookup fails.
     */
    public FullDialog(Context context){
        FullDialog.context = context;

        view = ((Activity) context).getWindow().getDecorView();
        positiveclick = (Button) view.findViewById(R.id.fulldialog_positiveclick);
        negativeclick = (Button) view.findViewById(R.id.fulldialog_negativeclick);
        positive_layout = (LinearLayout) view.findViewById(R.id.fulldialog_positiveclick_layout);
        negative_layout = (LinearLayout) view.findViewById(R.id.fulldialog_negativeclick_layout);
        indexbg = (ImageView) view.findViewById(R.id.fulldialog_indexbg);
        blur = (BlurringView) view.findViewById(R.id.fulldialog_blur);
        parent = view.findViewById(R.id.dialog_layout_include);
        // The container and every optional part start hidden, so a dialog shows only the title,
        // content and buttons that a setter was called for.
        parent.setVisibility(View.GONE);

        Typeface face = Typeface.createFromAsset(context.getAssets(), "font/hind.ttf");
        Typeface face_title = Typeface.createFromAsset(context.getAssets(), "font/hind.ttf");
        titleText = (TextView) view.findViewById(R.id.fulldialog_title);
        titleText.setVisibility(View.GONE);
        titleText.setTypeface(face_title);
        contentText = (TextView) view.findViewById(R.id.fulldialog_content);
        contentText.setVisibility(View.GONE);
        contentText.setTypeface(face);
        positive_layout.setVisibility(View.GONE);
        negative_layout.setVisibility(View.GONE);
        positiveclick.setTypeface(face);
        negativeclick.setTypeface(face);

        new BgModel(context,indexbg);
        // BgModel fills indexbg first so the blurring view has the chosen background to blur.
        blur.setBlurredView(indexbg);
    }

    public void showDialog(){
        parent.setVisibility(View.VISIBLE);
        Animation dialogIn = AnimationUtils.loadAnimation(context, R.anim.fragin);
        parent.setAnimation(dialogIn);
        dialogIn.start();
        parent.setVisibility(View.VISIBLE);
    }

    public void closeDialog(){
        parent.setVisibility(View.VISIBLE);
        Animation dialogIn = AnimationUtils.loadAnimation(context, R.anim.fragout);
        parent.setAnimation(dialogIn);
        dialogIn.start();
        parent.setVisibility(View.GONE);
    }

    public void setTitleText(String string){
        // Null only when no FullDialog has been constructed yet, since the field is static; the
        // call then logs instead of throwing.
        if(titleText!=null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(string);
        }else {
            System.out.println(">>>>>>>>>>>>>>> View is not existed");
        }
    }

    public void setContentText(String string){
        if(contentText!=null) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(string);
        }else {
            System.out.println(">>>>>>>>>>>>>>> View is not existed");
        }
    }

    /**
     * Shows the positive button with the given label and registers the caller's listener first and
     * a listener calling closeDialog second, both in a FullDialog_onclick set as the button's
     * click listener.
     */
    public void setPositive(String string,View.OnClickListener listener){
        if(positiveclick!=null) {
            positive_layout.setVisibility(View.VISIBLE);
            positiveclick.setText(string);
            // A new instance on each call, so calling setPositive again replaces the earlier
            // listeners instead of adding to them.
            FullDialog_onclick clicks = new FullDialog_onclick();
            clicks.clean();
            clicks.addOnClickListener(listener);
            clicks.addOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                }
            });
            positiveclick.setOnClickListener(clicks);
        }else {
            System.out.println(">>>>>>>>>>>>>>> View is not existed");
        }
    }

    /**
     * Mirrors setPositive for the negative button, with the same listener order.
     */
    public void setNegative(String string, View.OnClickListener listener){
        if(negativeclick!=null) {
            negative_layout.setVisibility(View.VISIBLE);
            negativeclick.setText(string);
            FullDialog_onclick clicks = new FullDialog_onclick();
            clicks.clean();
            clicks.addOnClickListener(listener);
            clicks.addOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                }
            });
            negativeclick.setOnClickListener(clicks);
        }else {
            System.out.println(">>>>>>>>>>>>>>> View is not existed");
        }
    }

}
