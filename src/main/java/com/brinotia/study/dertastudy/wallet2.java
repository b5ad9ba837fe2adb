/*
 * Redeems a typed code against the Bmob Duihuan table and applies its reward to the signed-in
 * user. The confirm button passes the code to checkticket, which looks the record up by objectId.
 * An unused record goes to buyit, which marks it used; by its subject, buyit then either adds
 * coins through changecoin ("a") or extends membership for 30 days through checkAccountStatus,
 * checkPlusStatus and updateLevel ("v"). Each step starts only from the previous step's success
 * callback, so the chain runs in that order. The steps share the "user" SharedPreferences and
 * static fields such as numberready, which carries the code's amount from checkticket to buyit and
 * changecoin.
 */
package com.brinotia.study.dertastudy;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetServerTimeListener;
import cn.bmob.v3.listener.UpdateListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class wallet2 extends AppCompatActivity {
    /**
     * Text of the input box as read when confirm is pressed.
     */
    static String lpm;
    private EditText lipinma;
    /**
     * Coin balance before the redemption; coincoin2 is the new total, read later by the server
     * callback's message.
     */
    static int coincoin;
    static int coincoin2;
    /**
     * Set in checkticket from an unused record; numberready is later written back by buyit and
     * added by changecoin.
     */
    static String oidready;
    static int numberready;

    public void checkticket(String oid){
        BmobQuery<Duihuan> bmobQuery = new BmobQuery<Duihuan>();
        // The typed code is compared with the record's objectId, so the code the user enters is
        // that objectId itself.
        bmobQuery.addWhereEqualTo("objectId", oid);
        bmobQuery.setLimit(10);
        bmobQuery.findObjects(this, new FindListener<Duihuan>() {
            @Override
            public void onSuccess(List<Duihuan> list) {
                int aaa1 = 0;
                int aaa = 0;
                for (Duihuan list1 : list) {
                    aaa1 = list1.getUsed();
                    aaa = 1;
                    String subject = list1.getSubject();
                    int number = list1.getNumber();
                    // Only a record with used equal to 0 is redeemed, and the input box is locked
                    // to the code being redeemed before buyit runs.
                    if (aaa1 == 0){
                        numberready = list1.number;
                        oidready = list1.getObjectId().toString();
                        lipinma.setEnabled(false);
                        buyit(oidready,subject);
                        aaa ++;
                    }
                    else {
                        new Toast_TEXT(wallet2.this,"本码不可用",0);
                    }
                }
                // aaa becomes 1 for every returned record, so this message appears only when the
                // query found nothing; a used record is reported inside the loop instead.
                if(aaa == 0){
                    new Toast_TEXT(wallet2.this,"本码不可用",0);
                }
            }

            @Override
            public void onError(int i, String s) {
                new Toast_TEXT(wallet2.this,"啊哦，出错啦："+s,0);

            }
        });
    }
    /**
     * Marks the record used, storing the username from preferences (empty if absent) and the
     * amount, and grants the reward only after the server accepts that update.
     */
    public void buyit(String oid, final String subject){
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String who = sharedPreferences.getString("username", "");
        Duihuan ddd = new Duihuan();
        ddd.setUsed(1);
        ddd.setWho(who);
        ddd.setNumber(numberready);
        ddd.update(this, oid, new UpdateListener() {
            @Override
            public void onSuccess() {
                // A subject of "a" adds numberready coins, and "v" extends membership by 30 days.
                // Any other subject leaves the record marked used with nothing granted.
                if(subject.equals("a")){
                    changecoin(numberready);
                }else
                if(subject.equals("v")){
                    checkAccountStatus(30);
                }else
                {
                    new Toast_TEXT(wallet2.this,"兑换码对应产品已失效",0);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(wallet2.this,"同步服务器错误:"+s,0);
            }
        });
    }
    /**
     * Adds addc to the balance kept as text under "coin", saves the new total locally, then pushes
     * it to the Users row whose objectId is cached under "oid".
     */
    public void changecoin(int addc){
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        int sss = sharedPreferences.getInt("lon",1);
        // The login flag defaults to 1 here, so a missing flag still allows the change; only an
        // explicit 0 skips it.
        if (sss != 0){
            String objId = sharedPreferences.getString("oid","");
            // Example: a stored "120" plus addc 50 gives coincoin2 170, saved as "170". Stored
            // text that is not a number makes Integer.valueOf throw NumberFormatException.
            coincoin = Integer.valueOf(sharedPreferences.getString("coin", "0"));
            coincoin2 = coincoin+addc;
            SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
            editor.putString("coin", ""+coincoin2);
            // The local total is applied before the server replies and is not restored in
            // onFailure.
            editor.apply();
            Users um = new Users();
            um.setCoin(""+coincoin2);
            um.update(this, objId, new UpdateListener() {
                @Override
                public void onSuccess() {
                    new Toast_TEXT(wallet2.this,"您当前拥有"+coincoin2+"金币",0);
                }

                @Override
                public void onFailure(int i, String s) {
                    new Toast_TEXT(wallet2.this,s,1);
                }
            });
        }
    }

    /**
     * Bmob row bound to the "Users" table through setTableName; this screen sets only Coin, for
     * the coin update.
     */
    public class Users extends BmobObject {
        private int QQ;
        private String Coin;
        private String Level;

        public Users() {
            this.setTableName("Users");
        }

        public void setQQ(int QQ) {
            this.QQ = QQ;
        }

        public void setCoin(String coin) {
            Coin = coin;
        }

        public void setLevel(String level) {
            Level = level;
        }

        public String getCoin() {
            return Coin;
        }
    }

    /**
     * Redemption record in the "Duihuan" table: used stays 0 until redeemed, number is the amount,
     * subject selects the reward and who names the redeeming user. subject has no setter and is
     * filled from query results.
     */
    public class Duihuan extends BmobObject {
        private String who;
        private int number;
        private int used;
        private String subject;

        public Duihuan() {
            this.setTableName("Duihuan");
        }

        public void setWho(String who) {
            this.who = who;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setUsed(int used) {
            this.used = used;
        }

        public int getUsed() {
            return used;
        }

        public int getNumber() {
            return number;
        }

        public String getSubject() {
            return subject;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet2);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ImageButton setbackbtn = (ImageButton)findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallet2.this.finish();
            }
        });
        lipinma = (EditText) findViewById(R.id.lipinma);
        CardView cardView = (CardView)findViewById(R.id.wallet2_confirmbtn);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read at click time, so each press submits whatever the box currently
                // holds.
                lpm = lipinma.getText().toString();
                checkticket(lpm);
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String username = sharedPreferences.getString("username","");
        TextView cid = (TextView)findViewById(R.id.wallet2_current_id);
        cid.setText(username);
        // createFromAsset throws if font/run.ttf is absent from the assets.
        cid.setTypeface(Typeface.createFromAsset(getAssets(), "font/run.ttf"));
    }

    /**
     * Re-reads the signed-in user from the server by the username and password cached under
     * "username" and "PP", refreshes the cached profile, then passes the user's deadline and
     * extend days to checkPlusStatus.
     */
    public void checkAccountStatus(final int extend) {
        SharedPreferences shp = getSharedPreferences("user", MODE_PRIVATE);
        final int lon = shp.getInt("lon", 0);
        int lv = shp.getInt("lv", 0);
            // The login flag must be non-zero; the level defaults to 0, so its check fails only if
            // a negative level is stored.
            if (lon != 0 && lv >= 0) {
                String Username = shp.getString("username", "");
                String PP = shp.getString("PP", "");
                BmobQuery<StartPage.Users> bmobQuery = new BmobQuery<StartPage.Users>();
                bmobQuery.addWhereEqualTo("Username", Username);
                bmobQuery.addWhereEqualTo("Password", PP);
                bmobQuery.setLimit(1);
                bmobQuery.findObjects(this, new FindListener<StartPage.Users>() {
                    @Override
                    public void onSuccess(List<StartPage.Users> list) {
                        if (list.size() != 0) {
                            for (StartPage.Users um : list) {
                                // Integer.valueOf throws if the level is null or not a number,
                                // whereas a null or empty daily word count is stored as 0 instead.
                                int lv = Integer.valueOf(um.getLevel());
                                String gender = um.getGender();
                                String nickname = um.getNickname();
                                String oid = um.getObjectId();
                                String bio = um.getBio();
                                String coin = um.getCoin();
                                String phone = um.getCellphone();
                                int dailyword;
                                if (um.getDailyword()==null||um.getDailyword().equals("")){
                                    dailyword = 0;
                                }
                                else dailyword = Integer.valueOf(um.getDailyword());

                                SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                                editor.putString("oid", oid);
                                editor.putString("bio", bio);
                                editor.putString("nickname", nickname);
                                editor.putString("coin", coin);
                                editor.putString("gender", gender);
                                editor.putString("cellphone", phone);
                                editor.putInt("lon", 1);
                                editor.putInt("lv", lv);
                                editor.putInt("dailyword",dailyword);
                                editor.apply();
                                // With a query limit of 1 the loop body runs at most once, so each
                                // check leads to at most one deadline update.
                                checkPlusStatus(um.getDDL(), extend);
                            }
                        } else {
                            new Toast_TEXT(wallet2.this, "您当前登录的用户在服务器端不存在，无法继续执行，请联系塔词君进行后续处理", 0);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        new Toast_TEXT(wallet2.this, "服务器连接失败（1），开通出现错误", 0);
                    }
                });
            } else {
                new Toast_TEXT(wallet2.this, "登录信息错误（2），开通失败", 0);
            }


    }

    public void checkPlusStatus(final String User_DDL, final int extend) {
        Bmob.getServerTime(this, new GetServerTimeListener() {
            @Override
            public void onSuccess(long time) {
                // Server time comes in seconds and is turned into milliseconds. It is then
                // formatted as GMT+08 wall-clock text and parsed back in the device's default
                // zone, the same way the stored deadline is parsed, so both values are compared on
                // one basis.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                String d = sdf1.format(new Date(time * 1000L));
                Date dd;
                try {
                    dd = sdf.parse(d);
                    long now = dd.getTime();
                    // A missing or past deadline is extended from now, while an unexpired one is
                    // extended from the deadline itself, so remaining days are kept. Example: a
                    // deadline 10 days ahead plus extend 30 gives a new deadline about 40 days
                    // ahead. Every branch caches level 69 locally before the server update.
                    if (User_DDL == null || User_DDL.equals("")) {
                        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                        editor.putInt("lv", 69);
                        editor.apply();
                        updateLevel(now, extend);
                    } else {
                        Date ddl = sdf.parse(User_DDL);
                        long ddll = ddl.getTime();
                        if (now > ddll) {
                            SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                            editor.putInt("lv", 69);
                            editor.apply();
                            updateLevel(now, extend);
                        } else{
                            SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                            editor.putInt("lv", 69);
                            editor.apply();
                            updateLevel(ddll, extend);

                        }
                    }
                } catch (ParseException e) {
                    // Deadline text that does not match yyyy-MM-dd HH:mm:ss stops the chain here,
                    // leaving only a stack trace and no message for the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(wallet2.this, "开通失败，无法获取服务器时间", 0);
            }
        });
    }

    /**
     * Adds extend calendar days to the base time in the device zone and resets it to 00:00:00 on
     * that day. It then writes the result, as GMT+08 text with level "69", to the Users row cached
     * under "oid".
     */
    public void updateLevel(long ddll, int extend) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(ddll);
        now.add(Calendar.DATE, extend);
        // Setting HOUR and AM_PM to 0 together gives hour 0 of the day. Example: a base at 15:40
        // plus 30 days becomes 00:00:00 thirty days later; milliseconds are not cleared, but the
        // format drops them.
        now.set(Calendar.HOUR, 0);
        now.set(Calendar.AM_PM, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        Date ddl = now.getTime();
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // When the device zone is GMT+08 the text ends in 00:00:00; in other zones the same
        // instant appears at its GMT+08 wall-clock time.
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String DDL = sdf2.format(ddl);
        SharedPreferences shp = getSharedPreferences("user", MODE_PRIVATE);
        String oid = shp.getString("oid", "");
        StartPage.Users user = new StartPage.Users();
        user.setDDL("" + DDL);
        user.setLevel("69");
        user.update(wallet2.this, oid, new UpdateListener() {
            @Override
            public void onSuccess() {
                new Toast_TEXT(wallet2.this, "开通成功", 0);
            }

            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(wallet2.this, "开通失败，同步出现问题", 0);
            }
        });
    }
}
