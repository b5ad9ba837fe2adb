/*
 * Posting screen that saves a new Ground row (title, body, writer nickname and username, type) to
 * Bmob and then rewards the poster with 500 coins. The body comes from the reply EditText,
 * converted to HTML and stripped of paragraph wrappers. Admin buttons set the static bantype,
 * which becomes the row's type. onCreate hides those buttons and resets bantype to 0 unless the
 * stored user is logged in with level 99 or higher. Login data, coins and the network flag all
 * come from SharedPreferences, and the coin total is written locally before the server update.
 */
package com.brinotia.study.dertastudy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import org.apache.commons.lang.StringEscapeUtils;

public class Guangfa extends AppCompatActivity {
    /**
     * Static fields are shared by every instance of this activity and outlive it. In particular,
     * bantype keeps the last admin choice until onCreate resets it for non-admins.
     */
    static int bantype = 0;
    static int coincoin = 0;
    static int coincoin2 = 0;
    /**
     * Copy of the "internet" preference, taken in onCreate; a value of 0 makes changecoin refuse
     * to add coins.
     */
    static int intercheck = 0;
    static int ok = 0;
    static String tieid;
    static String tieneirong;
    static String tietitle;
    static String tiewriter;
    static String updateneirong;
    private EditText replytext;
    private EditText titletext;

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        public void onClick(View v) {
            Guangfa.this.finish();
        }
    }

    class SendClickListener implements View.OnClickListener {
        SendClickListener() {
        }

        public void onClick(View v) {
            String replystr = Guangfa.this.replytext.getText().toString();
            Guangfa.this.replynow(replystr, Guangfa.this.titletext.getText().toString(), Guangfa.bantype);
        }
    }

    class BanTo0ClickListener implements View.OnClickListener {
        BanTo0ClickListener() {
        }

        public void onClick(View v) {
            Guangfa.bantype = 0;
        }
    }

    class BanTo1ClickListener implements View.OnClickListener {
        BanTo1ClickListener() {
        }

        public void onClick(View v) {
            Guangfa.bantype = 1;
        }
    }

    class BanTo9ClickListener implements View.OnClickListener {
        BanTo9ClickListener() {
        }

        public void onClick(View v) {
            Guangfa.bantype = 9;
        }
    }



    /**
     * Row model for the Ground table; type receives bantype, which the buttons set to 0, 1 or 9.
     */
    public class Ground extends BmobObject {
        private String detail;
        private String title;
        private int type;
        private String writer;
        private String writerid;

        public Ground() {
            setTableName("Ground");
        }

        public String getWriter() {
            return this.writer;
        }

        public String getWriterid() {
            return this.writerid;
        }

        public String getDetail() {
            return this.detail;
        }

        public void setWriter(String writer1) {
            this.writer = writer1;
        }

        public void setWriterid(String writerid1) {
            this.writerid = writerid1;
        }

        public void setDetail(String detail1) {
            this.detail = detail1;
        }

        public void setTitle(String title1) {
            this.title = title1;
        }

        public void setType(int type1) {
            this.type = type1;
        }
    }

    /**
     * Partial row model for the Users table; changecoin sets only Coin and updates an existing row
     * by its object id.
     */
    public class Users extends BmobObject {
        private String Coin;
        private Integer QQ;

        public Users() {
            setTableName("Users");
        }

        public void setQQ(int QQ) {
            this.QQ = QQ;
        }

        public void setCoin(String Coin) {
            this.Coin = Coin;
        }

        public String getCoin() {
            return this.Coin;
        }
    }

    /**
     * Adds incoin to the coin count, which is stored as a string in the "user" preferences, and
     * pushes the total to the user's Users row. It does nothing when "lon" is 0. Example: a stored
     * "1200" with incoin 500 gives coincoin2 = 1700, which is written to preferences and then sent
     * with update. A stored value that is not an integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void changecoin(int incoin) {
        SharedPreferences readuser = getSharedPreferences("user", 0);
        int islog = readuser.getInt("lon", 0);
        String oid = "";
        if (islog != 0) {
            oid = readuser.getString("oid", "");
            coincoin = Integer.valueOf(readuser.getString("coin", "0")).intValue();
            Users user = new Users();
            coincoin2 = coincoin + incoin;
            // Without network (intercheck 0) it stops before touching preferences or the server,
            // so no coins are added.
            if (intercheck == 0) {
                new Toast_TEXT(this, "无网络，打卡失败", 0);
                return;
            } else {
                // The local total is saved before the server answers, so it stays raised even if
                // the update later fails.
                SharedPreferences.Editor editor = getSharedPreferences("user", 0).edit();
                editor.putString("coin", "" + coincoin2);
                editor.apply();
            }
            user.setCoin("" + coincoin2);
            user.update(this, oid, new UpdateListener() {
                public void onSuccess() {
                    new Toast_TEXT(Guangfa.this, "您当前拥有" + Guangfa.coincoin2 + "金币", 0);
                }

                public void onFailure(int code, String msg) {
                    new Toast_TEXT(Guangfa.this, msg, 1);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guangfa);
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        intercheck = getSharedPreferences("internet", 0).getInt("internet", 0);
        this.replytext = (EditText) findViewById(R.id.replytext);
        this.titletext = (EditText) findViewById(R.id.guangtitle);
        ((ImageButton) findViewById(R.id.setbackbtn)).setOnClickListener(new BackClickListener());
        SharedPreferences readuser = getSharedPreferences("user", 0);
        int loggedIn = readuser.getInt("lon", 0);
        int level = readuser.getInt("lv", 0);
        LinearLayout bar0 = (LinearLayout) findViewById(R.id.adminbar);
        // Only lon equal to 1 with a level of at least 99 shows the admin bar; everyone else posts
        // with type 0.
        if (loggedIn != 1 || level < 99) {
            bar0.setVisibility(View.GONE);
            bantype = 0;
        } else {
            bar0.setVisibility(View.VISIBLE);
        }
        ((Button) findViewById(R.id.fasongbtn)).setOnClickListener(new SendClickListener());
        ((Button) findViewById(R.id.banto0)).setOnClickListener(new BanTo0ClickListener());
        ((Button) findViewById(R.id.banto1)).setOnClickListener(new BanTo1ClickListener());
        ((Button) findViewById(R.id.banto9)).setOnClickListener(new BanTo9ClickListener());
    }

    /**
     * Html.toHtml wraps each paragraph as <p dir="ltr">…</p> followed by a newline. The chain
     * removes the dir attribute and the newlines, unescapes entities, then drops the <p> tags, so
     * typing hi yields hi. Posting requires lon 1, a level of 1 or more, and a non-empty body and
     * title.
     */
    public void replynow(String neirong, String title, int bantype) {
        SharedPreferences readuser = getSharedPreferences("user", 0);
        int loggedIn = readuser.getInt("lon", 0);
        int level = readuser.getInt("lv", 0);
        String nickname = readuser.getString("nickname", "");
        String username = readuser.getString("username", "");
        updateneirong = Html.toHtml(this.replytext.getText()).replace(" dir=\"ltr\"", "").replace("\n", "");
        updateneirong = StringEscapeUtils.unescapeHtml(updateneirong).replace("<p>", "").replace("</p>", "");
        // The login check comes first, so a logged-out user sees the generic error even with an
        // empty form.
        if (loggedIn != 1 || level < 1) {
            new Toast_TEXT(this, "未知错误诶", 0);
        } else if (updateneirong.equals("") || title.equals("")) {
            new Toast_TEXT(this, "请完整填写标题和内容", 0);
        } else {
            Ground ground = new Ground();
            ground.setWriter(nickname);
            ground.setWriterid(username);
            ground.setDetail(updateneirong);
            ground.setTitle(title);
            ground.setType(bantype);
            ground.save(this, new SaveListener() {
                // On a successful save, the 500-coin reward is started and the screen closes; the
                // coin update reports back through its own listener.
                public void onSuccess() {
                    Guangfa.this.changecoin(500);
                    new Toast_TEXT(Guangfa.this, "发布成功", 0);
                    Guangfa.this.replytext.setText(null);
                    Guangfa.this.finish();
                }

                public void onFailure(int code, String msg) {
                    new Toast_TEXT(Guangfa.this, "Oops，失败啦，重新试试吧", 0);
                }
            });
        }
    }
}
