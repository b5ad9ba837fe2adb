/*
 * Checks the typed text, fills a Pingri object from the "user" preferences and the text, and saves
 * it through Bmob. The save callback either confirms and closes the screen or keeps it open. The
 * SDK is initialized in onCreate, before any send can run.
 */
package com.brinotia.study.dertastudy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.SaveListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

/**
 * Writes a post for p1: a Pingri row with the user's nickname (User), username (ID) and the typed
 * text (Neirong). An empty text is refused; after the save the screen closes.
 */
public class Pingin extends AppCompatActivity {

    /**
     * Read only when the send button is tapped.
     */
    private EditText replytext;

    /**
     * A Bmob model that its constructor binds to the "Pingri" table; as an inner class, each
     * instance holds a reference to the enclosing activity.
     */
    public class Pingri extends BmobObject {
        private String User;
        private String ID;
        private String Neirong;

        public Pingri() {
            setTableName("Pingri");
        }

        public void setUser(String user) {
            this.User = user;
        }

        public void setID(String id) {
            this.ID = id;
        }

        public void setNeirong(String neirong) {
            this.Neirong = neirong;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingin);
        // Must run before the save in send.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        replytext = (EditText) findViewById(R.id.replytext);
        ((ImageButton) findViewById(R.id.setbackbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((Button) findViewById(R.id.fasongbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send(replytext.getText().toString());
            }
        });
    }

    public void send(String neirong) {
        // trim makes whitespace-only input count as empty, so nothing is sent to the server.
        if (neirong.trim().equals("")) {
            new Toast_TEXT(this, "请填写内容", 0);
            return;
        }
        SharedPreferences readuser = getSharedPreferences("user", MODE_PRIVATE);
        Pingri pingri = new Pingri();
        // A missing nickname or username is saved as an empty string rather than blocking the
        // post.
        pingri.setUser(readuser.getString("nickname", ""));
        pingri.setID(readuser.getString("username", ""));
        pingri.setNeirong(neirong);
        pingri.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                new Toast_TEXT(Pingin.this, "发布成功", 0);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The screen stays open with the typed text intact, so the user can tap send
                // again.
                new Toast_TEXT(Pingin.this, "Oops，失败啦，重新试试吧", 0);
            }
        });
    }
}
