/*
 * Runs a two-click registration with static flags. chong3 remembers the username last checked,
 * chong2 holds the check's outcome (0 unchecked, 1 free, 2 taken), and ok stops a second save. A
 * click with all fields filled either starts checkUsername or, when that same name was found free,
 * builds a StartPage.Users with level and coin "0" and saves it. The flags are static, so onCreate
 * resets them for each new screen.
 */
package com.brinotia.study.dertastudy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.util.List;

/**
 * Registration, opened from StartPage's login panel. The first click checks on the server that
 * the username is free, the second saves a new Users row; then the login panel is shown again.
 */
public class Register extends AppCompatActivity {
    /**
     * Example: typing "amy" and clicking stores chong3 = "amy" and queries. An empty result sets
     * chong2 = 1, so the next click with "amy" saves, while changing the name to "bob" starts a
     * fresh check.
     */
    static int chong2, ok;
    static String chong3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Static flags outlive the activity; with chong2 back at 0, the first click always checks
        // the username again.
        ok = 0;
        chong2 = 0;

        ImageButton back = (ImageButton) findViewById(R.id.setbackbtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Register.this.finish();
            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(), "font/hind.ttf");
        final EditText username = (EditText) findViewById(R.id.username);
        final EditText password = (EditText) findViewById(R.id.password);
        final EditText nickname = (EditText) findViewById(R.id.nickname);
        // The input type is set in code so the password field masks its text.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        username.setTypeface(font);
        password.setTypeface(font);
        nickname.setTypeface(font);

        Button loginbtn = (Button) findViewById(R.id.login2);
        loginbtn.setTypeface(font);
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = username.getText().toString();
                String pass = password.getText().toString();
                String nick = nickname.getText().toString();

                // Empty fields are refused before any server call; nothing is trimmed, so a single
                // space counts as filled.
                if (name.equals("") || pass.equals("") || nick.equals("")) {
                    new Toast_TEXT(Register.this, "必填项目未完整", Toast.LENGTH_SHORT);
                } else if (chong2 == 1 && name.equals(chong3)) {
                    if (ok == 1) {
                        new Toast_TEXT(Register.this, "您已经提交过啦", Toast.LENGTH_SHORT);
                    } else {
                        // ok is set to 1 before the asynchronous save, so taps made while it is in
                        // flight are turned away.
                        ok = 1;
                        StartPage.Users user = new StartPage.Users();
                        user.setUserName(name);
                        user.setPassword(pass);
                        user.setNickName(nick);
                        // New accounts start at level "0" with "0" coins, both passed as strings
                        // to the Users setters.
                        user.setLevel("0");
                        user.setCoin("0");
                        user.save(Register.this, new SaveListener() {
                            @Override
                            public void onSuccess() {
                                new Toast_TEXT(Register.this, "注册成功，请登录", Toast.LENGTH_SHORT);
                                finish();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // allow another attempt after a failed save
                                ok = 0;
                                new Toast_TEXT(Register.this, "Oops，失败啦，重新试试吧", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                } else {
                    // Any other click, including one with a changed name or after a taken result,
                    // records the name and checks it again.
                    chong3 = name;
                    checkUsername(name);
                }
            }
        });
    }

    /** Looks up Users rows with this username and records in chong2 whether it is free. */
    public void checkUsername(String username) {
        BmobQuery<StartPage.Users> query = new BmobQuery<StartPage.Users>();
        query.addWhereEqualTo("Username", username);
        // At most ten matches are fetched; one is enough to mark the name taken, and the count
        // shown is capped at ten.
        query.setLimit(10);
        query.findObjects(this, new FindListener<StartPage.Users>() {
            @Override
            public void onSuccess(List<StartPage.Users> list) {
                if (list.size() == 0) {
                    chong2 = 1;
                    new Toast_TEXT(Register.this, "\u6b64id\u53ef\u7528\uff0c\u518d\u6b21\u70b9\u51fb\u4ee5\u6ce8\u518c", Toast.LENGTH_SHORT);
                } else {
                    chong2 = 2;
                    new Toast_TEXT(Register.this, "\u6b64id\u5df2\u88ab" + list.size() + "\u4eba\u6ce8\u518c\uff0c\u6362\u4e00\u4e2a\u5427", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(int i, String s) {
                // A failed lookup leaves chong2 unchanged and only shows the server message.
                new Toast_TEXT(Register.this, "" + s, Toast.LENGTH_SHORT);
            }
        });
    }
}
