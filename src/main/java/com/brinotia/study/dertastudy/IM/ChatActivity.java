/*
 * Builds a chat screen whose background image is shown through a live blur. After inflating the
 * layout, it hands the background ImageView to BgModel and points the BlurringView at that same
 * view so the blur follows its content. It then makes the back button close the activity and lets
 * the layout extend beneath a translucent status bar.
 */
package com.brinotia.study.dertastudy.IM;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.fivehundredpx.android.blur.BlurringView;
import com.brinotia.study.dertastudy.PLUGIN.BgModel;
import com.brinotia.study.dertastudy.R;

public class ChatActivity extends AppCompatActivity {
    private InputMethodManager mInputMethodManager;
    private ListView mListView;
    private Spanned mSpanned;
    private Button mButtonLeft;
    private Button mButtonRight;
    private EditText mEditTextInput;
    private Html.ImageGetter mImageGetter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        ImageView imageView = (ImageView)findViewById(R.id.index_bg);
        // The BgModel instance is not stored; only its construction with this activity and the
        // image view has any effect here.
        new BgModel(this,imageView);
        BlurringView blurringView = (BlurringView)findViewById(R.id.blurring_view);
        // The BlurringView blurs whatever the given view currently draws, so it must be pointed at
        // the view that received the background.
        blurringView.setBlurredView(imageView);
        ImageButton setbackbtn = (ImageButton)findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        });
        // Layout-fullscreen together with the translucent-status flag on the next line lets the
        // blurred background draw under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

}
