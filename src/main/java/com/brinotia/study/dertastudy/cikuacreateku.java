/*
 * Lets a signed-in user create a new word-bank row on the Bmob backend, using two clicks of the
 * submit button. The first valid click stores the typed name in chong3 and calls checkname. Its
 * asynchronous callback sets chong2 to 1 when no TenList row has that name, and to 2 when one
 * does. A later click saves a TenList row only while chong2 is 1 and the name still matches
 * chong3, and ok blocks a second submission until a save fails. These flags are static, so
 * onCreate resets chong2 and ok for each new screen.
 */
package com.brinotia.study.dertastudy;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.util.List;

public class cikuacreateku extends AppCompatActivity {

    static int chong;
    static int lon = 0;//登陆信息
    static int ok = 0;
    static int chong2 = 0;
    static String chong3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {//创建
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cikuacreateku);
        // Must run before the query in checkname and the save below.
        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Reset here so a reopened form can submit again, and checks its name again.
        ok = 0;
        chong2 = 0;

        final ImageButton exit = (ImageButton) findViewById(R.id.setbackbtn);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Loaded once and applied to the four inputs and the submit button; createFromAsset throws
        // a RuntimeException if the asset is absent.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/hind.ttf");

        final EditText cikuanameinput = (EditText) findViewById(R.id.cikuanameinput);
        final EditText cikuacnameinput = (EditText) findViewById(R.id.cikuacnameinput);
        final EditText cikuainfoinput = (EditText) findViewById(R.id.cikuainfoinput);
        final EditText cikuaprizeinput = (EditText) findViewById(R.id.cikuaprizeinput);

        cikuanameinput.setTypeface(font);
        cikuacnameinput.setTypeface(font);
        cikuainfoinput.setTypeface(font);
        cikuaprizeinput.setTypeface(font);

        final Button login2 = (Button) findViewById(R.id.login2);
        login2.setTypeface(font);
        login2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //get & convert the data to string
                final String cikuaname = cikuanameinput.getText().toString();
                final String cikuacname = cikuacnameinput.getText().toString();
                final String cikuainfo = cikuainfoinput.getText().toString();
                final String cikuaprize = cikuaprizeinput.getText().toString();

                //creat warning system
                if (cikuaname.equals("") || cikuacname.equals("") || cikuainfo.equals("") || cikuaprize.equals("") || !isNumeric(cikuaprize) || cikuaprize.length() > 9) {
                    // Reached when any field is empty, the price has a non-digit character, or the
                    // price is longer than nine characters. The nine-digit cap keeps
                    // Integer.valueOf from overflowing, since 999999999 fits in an int but
                    // 9999999999 would not. No check or save runs in this case.
                    new Toast_TEXT(cikuacreateku.this, "必填项目未完整", Toast.LENGTH_SHORT);
                } else {

                    //creat check and login

                    if (chong2 == 1) {

                        // chong3 is the name sent to the last check, so comparing it with the
                        // current text stops an availability result from applying to a name the
                        // user edited afterwards.
                        if (chong3.equals(cikuaname)) {

                            //baocun

                            if (ok != 1) {

                                // Set before the asynchronous save starts, so taps while the
                                // request is in flight land in the else branch; onSuccess closes
                                // the screen and onFailure clears the flag.
                                ok = 1;

                                // Owner and display-owner come from the private user preferences
                                // file, and a missing key gives the empty default, which is stored
                                // as is.
                                SharedPreferences userInfo = getSharedPreferences("user", 0);
                                final String username = userInfo.getString("username", "");
                                final String nickname = userInfo.getString("nickname", "");

                                final TenList tenlist = new TenList();
                                tenlist.setCikuaname(cikuaname);
                                tenlist.setCikuacname(cikuacname);
                                tenlist.setCikuaowner(username);
                                tenlist.setCikuacowner(nickname);
                                tenlist.setCikuainfo(cikuainfo);
                                // Parsing cannot overflow because the price was limited to nine
                                // digits; input 250 stores 250, and a new bank starts with size 0.
                                tenlist.setCikuaprize(Integer.valueOf(cikuaprize));
                                tenlist.setCikuasize(0);
                                tenlist.save(cikuacreateku.this, new SaveListener() {
                                    @Override
                                    public void onSuccess() {
                                        new Toast_TEXT(cikuacreateku.this, "创建成功", Toast.LENGTH_SHORT);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        // allow another attempt after a failed save
                                        ok = 0;
                                        new Toast_TEXT(cikuacreateku.this, "Oops，失败啦，重新试试吧", Toast.LENGTH_SHORT);
                                    }
                                });
                            } else {
                                new Toast_TEXT(cikuacreateku.this, "您已经提交过啦", Toast.LENGTH_SHORT);
                            }
                        } else {
                            // Clearing chong2 sends the next click down the checking branch, which
                            // records the new name and queries again.
                            chong2 = 0;
                            new Toast_TEXT(cikuacreateku.this, "您又修改了词库名称\n请再次点击以重新进行可用性检测", Toast.LENGTH_SHORT);

                        }
                    } else {
                        // Remembers which name is being checked, because the result only arrives
                        // later in checkname's callback.
                        chong3 = cikuaname;
                        // Both an unchecked name (chong2 0) and a taken one (chong2 2) reach this
                        // call, so each click after a rejection queries the server again.
                        checkname(cikuaname);
                    }
                }
            }
        });
    }


    /**
     * Queries TenList for rows whose cikuaname equals the argument and reports the result through
     * chong2, not a return value. The limit of 5 caps the count shown in the taken-name message,
     * so with eight matching rows it still says 5. Until the callback runs, chong2 keeps its old
     * value, so a click in between starts another check.
     */
    public void checkname(final String cikuaname) {
        BmobQuery<TenList> eq = new BmobQuery<TenList>();
        eq.addWhereEqualTo("cikuaname", cikuaname);
        eq.setLimit(5);
        eq.findObjects(cikuacreateku.this, new FindListener<TenList>() {
            @Override
            public void onSuccess(List<TenList> object) {
                int count = object.size();
                if (count == 0) {
                    chong2 = 1;
                    new Toast_TEXT(cikuacreateku.this, "此词库代码可用，再次点击开始创建", Toast.LENGTH_SHORT);
                } else {
                    chong2 = 2;
                    new Toast_TEXT(cikuacreateku.this, "此词库代码已被" + count + "人使用，换一个吧", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(int code, String arg0) {
                new Toast_TEXT(cikuacreateku.this, "" + arg0, Toast.LENGTH_SHORT);

            }

            public void onFailure(BmobException e) {
                new Toast_TEXT(cikuacreateku.this, "出错啦", Toast.LENGTH_SHORT);
            }

        });
    }

    /**
     * Bmob model for one word bank; the constructor's setTableName maps it to the TenList table,
     * and its fields hold the columns that onCreate fills before saving.
     */
    public class TenList extends BmobObject {
        private String cikuaname;
        private String cikuacname;
        private String cikuaowner;
        private String cikuacowner;
        private String cikuainfo;
        private int cikuasize;
        private int cikuaprize;
        private int ban;

        public TenList() {
            this.setTableName("TenList");
        }

        public String getCikuaname() {
            return cikuaname;
        }

        public String getCikuacname() {
            return cikuacname;
        }

        public String getCikuaowner() {
            return cikuaowner;
        }

        public String getCikuacowner() {
            return cikuacowner;
        }

        public String getCikuainfo() {
            return cikuainfo;
        }

        public int getCikuasize() {
            return cikuasize;
        }

        public int getCikuaprize() {
            return cikuaprize;
        }

        public void setCikuaname(String cikuaname) {
            this.cikuaname = cikuaname;
        }

        public void setCikuacname(String cikuacname) {
            this.cikuacname = cikuacname;
        }

        public void setCikuaowner(String cikuaowner) {
            this.cikuaowner = cikuaowner;
        }

        public void setCikuacowner(String cikuacowner) {
            this.cikuacowner = cikuacowner;
        }

        public void setCikuainfo(String cikuainfo) {
            this.cikuainfo = cikuainfo;
        }

        public void setCikuasize(int cikuasize) {
            this.cikuasize = cikuasize;
        }

        public void setCikuaprize(int cikuaprize) {
            this.cikuaprize = cikuaprize;
        }
    }


    /**
     * Walks from the last character back to the first and returns false at the first non-digit, so
     * 4.2 and -5 return false while 042 returns true. An empty string skips the loop and returns
     * true, and onCreate rejects empty input on its own.
     */
    public static boolean isNumeric(String str) {
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and returns true so the key is consumed; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
