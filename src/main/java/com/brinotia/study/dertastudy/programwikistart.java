/*
 * Shows a search screen with a blurred background. On the keyboard's search action, the text field
 * opens programwiki with the typed text as the input extra and then clears itself. The back button
 * simply finishes the activity.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.brinotia.study.dertastudy.PLUGIN.BgModel;

public class programwikistart extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programwikistart);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ImageButton setbackbtn = (ImageButton) findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
        ImageView bg = (ImageView) findViewById(R.id.index_bg);
        new BgModel(this, bg);
        // 设置背景图片
        BlurringView mBlurringView = (BlurringView) findViewById(R.id.blurring_view);
        // The blur view renders a blurred copy of bg, whose image BgModel sets just above.
        mBlurringView.setBlurredView(bg);

        final EditText wikiedit=(EditText)findViewById(R.id.wikiput);
        wikiedit.clearFocus();
        wikiedit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the search action triggers a lookup, and other editor actions fall through
                // untouched. An empty field still opens programwiki with an empty term.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input;
                    input=wikiedit.getText().toString();
                    Intent intent = new Intent(programwikistart.this, programwiki.class);
                    intent.putExtra("input",input);
                    startActivity(intent);
                    wikiedit.setText("");
                }
                // Returning false leaves the event unconsumed, so the default IME handling still
                // runs.
                return false;
            }
        });

    }
}
