/*
 * Chat screen activity that sets its title from the launch URI and picks a background image from
 * the "indexbg" preferences, which a blurring overlay then renders blurred. The back button just
 * finishes the activity.
 */
package com.brinotia.study.dertastudy.IM;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fivehundredpx.android.blur.BlurringView;
import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;
import com.brinotia.study.dertastudy.R;

public class ChatFragment extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_fragment);
        ImageButton back=findViewById(R.id.setbackbtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Lets the layout extend under a translucent status bar so the background fills the whole
        // screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        String title=getIntent().getData().getQueryParameter("title");
        TextView chattitle=findViewById(R.id.chat_title);
        // getQueryParameter returns null when the URI has no title parameter, so a fixed default
        // title is shown instead.
        if (title==null){
            chattitle.setText("聊天室");
        }else {
            chattitle.setText(title);
        }

        ImageView indexbg=findViewById(R.id.index_bg);
        SharedPreferences indexbgPrefs= getSharedPreferences("indexbg", MODE_PRIVATE);
        // Pattern defaults to 2 when unset: 2 uses reading2, 3 loads a custom image from a stored
        // file path, and anything else uses reading.
        int bgpattern=indexbgPrefs.getInt("pattern",2);
        if (bgpattern==2){
          indexbg.setImageResource(R.drawable.reading2);
        }else if(bgpattern==3){
            String imagePath=indexbgPrefs.getString("indexbg","666");
            // "666" is the default returned when no path was saved, so it marks a missing custom
            // image.
            if ((imagePath.equals("666"))){
                new Toast_TEXT(ChatFragment.this,"自定义背景出错，请重新设置",Toast.LENGTH_SHORT);
            }else {
                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                indexbg.setImageBitmap(bm);
            }
        }else {
            indexbg.setImageResource(R.drawable.reading);
        }
        BlurringView mBlurringView = (BlurringView) findViewById(R.id.blurring_view);
        mBlurringView.setBlurredView(indexbg);
    }
}
