/*
 * Shows a screen with a blurred background image, a scroll view whose position toggles a title
 * bar, and a button that opens the pro screen for users with a high enough stored level.
 * Everything is wired in onCreate. The level check reads the user preferences only at the moment
 * the button is pressed, so a level saved after the screen opened still counts.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.brinotia.study.dertastudy.PLUGIN.BgModel;

public class pro2 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro2);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        final ImageButton setbackbtn = (ImageButton) findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
        ImageView bg = (ImageView) findViewById(R.id.index_bg);
        // BgModel fills bg, and the blur view below samples that same ImageView.
        new BgModel(this, bg);
        // 设置背景图片
        final BlurringView mBlurringView = (BlurringView) findViewById(R.id.blurring_view);
        mBlurringView.setBlurredView(bg);
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "font/hind.ttf");
        final RelativeLayout layout_topbg = (RelativeLayout) findViewById(R.id.layout_topbg);
        final TextView titletext = (TextView) findViewById(R.id.titletext);
        titletext.setTypeface(fontFace);
        final ScrollView freecoinscroll = (ScrollView) findViewById(R.id.freecoinscroll);
        freecoinscroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bar is hidden near the top and shown once the view is scrolled: scrollY 299
                // hides it and 300 shows it. View.setOnScrollChangeListener needs API level 23.
                if (scrollY < 300){
                    titletext.setVisibility(View.GONE);
                    layout_topbg.setVisibility(View.GONE);
                } else {
                    titletext.setVisibility(View.VISIBLE);
                    layout_topbg.setVisibility(View.VISIBLE);

                }
            }
        });
        freecoinscroll.setVerticalFadingEdgeEnabled(true);
        // Fades the edges over 45 dp, converted to pixels by pro.dpToPixels.
        freecoinscroll.setFadingEdgeLength((int) pro.dpToPixels(45, this));
        TextView text_deadline = (TextView) findViewById(R.id.text_deadline);
        Typeface runyo = Typeface.createFromAsset(getAssets(), "font/run.ttf");
        text_deadline.setTypeface(runyo);
        Button gotopay = (Button) findViewById(R.id.gotopay);
        gotopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences get_pro=getSharedPreferences("user",MODE_PRIVATE);
                // Reads lv from the private user preferences; a missing value counts as 0, which
                // does not pass the check.
                int proornot=get_pro.getInt("lv",0);
                // A level of 98 or more opens pro; anything lower leaves the button with no effect
                // and no message.
                if(proornot>=98) {
                    Intent intent = new Intent(pro2.this, pro.class);
                    startActivity(intent);
                }
            }
        });

    }
}
