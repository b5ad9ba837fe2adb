/*
 * Runs the start-up flow of a word-study app as four stacked panels: login (spv1), gender (spv2),
 * plan settings (spv3) and a daily summary (spv4). goto0 to goto4 switch between them and skip any
 * step whose result is already stored in SharedPreferences. Login, gender and daily-count changes
 * go to Bmob's Users table and are mirrored into the 'user' store, while prepareprocess compares
 * the local bank size with the server. The first time a plan is built, judgetask turns the
 * settings into a planned count and importwords rebuilds today's word list from several sources:
 * unfinished words, day buckets of scheduled reviews, words rescheduled by the learning-curve
 * table, and new bank words. Most stores are suffixed with the static cikuaname, and
 * database_update first offers to copy un-prefixed stores into that per-bank form.
 */
package com.brinotia.study.dertastudy;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class StartPage extends AppCompatActivity {

    /**
     * Static so that goto3 and the success callback of changeDailyword update the labels of
     * whichever instance last ran onCreate. Each onCreate binds them again.
     */
    static TextView spv3_dailyword_num;
    static TextView spv3_cikuacname;

    /**
     * Name of the current word bank, read once in onCreate from ten3500 'nowtitle'. It is the
     * suffix of every per-bank store (today_, dayrecord_, ciku_, todaywaivedlist_, afterwaive_),
     * so all list methods below act on that bank. An empty value means no bank is chosen:
     * spv3btnok refuses to continue and database_update treats the bank as having nothing to
     * convert.
     */
    static String cikuaname = "";

    /**
     * The four stacked panels. goto0, goto2, goto3 and goto4 each make one of them visible and
     * hide the other three; goto1 changes none of them.
     */
    static RelativeLayout spv1;
    static RelativeLayout spv2;
    static RelativeLayout spv3;
    static RelativeLayout spv4;

    /**
     * Read by the login button when it is clicked; onCreate binds them again each time it runs.
     */
    static EditText usernameInput;
    static EditText passwordInput;

    /**
     * Assigned only in goto0, to the running instance, so that the static backforupdate has an
     * Activity on which to call goto1. It is null until the first goto0 runs.
     */
    static StartPage context_update;

    static boolean fromindex = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);

        fromindex = getIntent().getBooleanExtra("fromindex", false);

        // Lets the layout extend under the status bar and asks for dark status icons; with the
        // translucent flag added, the panels draw behind a see-through status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // This font is applied to the two login inputs; the daily-count label uses a second font
        // loaded further down.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/hind.ttf");

        spv1 = (RelativeLayout) this.findViewById(R.id.spv1);
        spv2 = (RelativeLayout) this.findViewById(R.id.spv2);
        spv3 = (RelativeLayout) this.findViewById(R.id.spv3);
        spv4 = (RelativeLayout) this.findViewById(R.id.spv4);

        // Must be read before any listener or goto method runs, because the plan checks and every
        // per-bank store name below depend on cikuaname.
        SharedPreferences pref4 = getSharedPreferences("ten3500", 0);
        cikuaname = pref4.getString("nowtitle", "");

        //登录账号栏
        usernameInput = (EditText) this.findViewById(R.id.username);
        passwordInput = (EditText) this.findViewById(R.id.password);
        // Only masks the typed characters; the text itself is passed unchanged to newlogin.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

        usernameInput.setTypeface(font);
        passwordInput.setTypeface(font);

        CardView sploginbtn1 = (CardView) this.findViewById(R.id.sploginbtn1);
        // No local validation is done: whatever is typed, including empty text, goes straight into
        // the server query in newlogin.
        sploginbtn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();

                newlogin(username, password);
            }
        });

        CardView sploginbtn2 = (CardView) this.findViewById(R.id.sploginbtn2);
        // Register is started without finishing this Activity, so StartPage remains beneath it.
        sploginbtn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(StartPage.this, Register.class);
                startActivity(intent);


            }
        });

        // The flow starts in ID mode. newlogin reads this flag to choose between the Username and
        // Cellphone columns.
        logintype_cellphone = false;

        final RelativeLayout splogin_id = (RelativeLayout) this.findViewById(R.id.splogin_id);
        // Selecting the ID tab clears the flag, sets the ID hint, and swaps the blue and input
        // backgrounds and the text colours between the two tabs.
        splogin_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                logintype_cellphone = false;

                usernameInput.setHint("用户名/ID");

                RelativeLayout splogin_cellphone = (RelativeLayout) StartPage.this.findViewById(R.id.splogin_cellphone);
                RelativeLayout splogin_id = (RelativeLayout) StartPage.this.findViewById(R.id.splogin_id);

                splogin_cellphone.setBackgroundResource(R.drawable.tbbg_startpage_inputbg);
                splogin_id.setBackgroundResource(R.drawable.tbbg_startpage_bluebg);

                TextView splogin_cellphone_text = (TextView) StartPage.this.findViewById(R.id.splogin_cellphone_text);
                TextView splogin_id_text = (TextView) StartPage.this.findViewById(R.id.splogin_id_text);

                splogin_cellphone_text.setTextColor(StartPage.this.getResources().getColor(R.color.mainblacksecondcolor));
                splogin_id_text.setTextColor(StartPage.this.getResources().getColor(R.color.mainwhitecolor));
            }
        });

        final RelativeLayout splogin_cellphone = (RelativeLayout) this.findViewById(R.id.splogin_cellphone);
        // Mirror of the ID tab: sets the flag so the login query matches the Cellphone column, and
        // moves the highlight onto the cellphone tab.
        splogin_cellphone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                logintype_cellphone = true;

                usernameInput.setHint("手机号");

                RelativeLayout splogin_cellphone = (RelativeLayout) StartPage.this.findViewById(R.id.splogin_cellphone);
                RelativeLayout splogin_id = (RelativeLayout) StartPage.this.findViewById(R.id.splogin_id);

                splogin_cellphone.setBackgroundResource(R.drawable.tbbg_startpage_bluebg);
                splogin_id.setBackgroundResource(R.drawable.tbbg_startpage_inputbg);

                TextView splogin_cellphone_text = (TextView) StartPage.this.findViewById(R.id.splogin_cellphone_text);
                TextView splogin_id_text = (TextView) StartPage.this.findViewById(R.id.splogin_id_text);

                splogin_cellphone_text.setTextColor(StartPage.this.getResources().getColor(R.color.mainwhitecolor));
                splogin_id_text.setTextColor(StartPage.this.getResources().getColor(R.color.mainblacksecondcolor));
            }
        });

        CardView spv1forget = (CardView) this.findViewById(R.id.spv1forget);
        // Information only: the dialog has a single dismiss button and changes no state.
        spv1forget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StartPage.this);
                builder.setTitle("忘记密码");
                builder.setMessage("（手机号自助找回功能将于近期上线）\n目前，由于机制的限制，找回密码服务目前仅向Plus会员提供\n发送您的兑换码或订单号至\nsupport@mail.example\n或提供相关证据信息，即可为您重置密码~");

                builder.setCancelable(true);
                builder.setPositiveButton("知道了", null);

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        //性别选择栏
        CardView spboy = (CardView) this.findViewById(R.id.spboy);
        // Each of the three gender cards asks for confirmation and then sends 'boy', 'girl' or
        // 'none' through changegender. The flow moves on to the plan panel only when the server
        // update succeeds.
        spboy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StartPage.this);
                builder.setTitle("再次确认");
                builder.setMessage("你的性别将设置为“男生”，请仔细核对，确认后将不能更改");

                builder.setCancelable(true);
                builder.setPositiveButton("确认",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                SharedPreferences get_userdata = getSharedPreferences("user", 0);
                                // oid is the row id stored by newlogin. If it was never stored,
                                // the empty default is what gets passed to the update.
                                String oid = get_userdata.getString("oid","");
                                changegender(oid, "boy");
                            }
                        });

                builder.setNegativeButton("我再想想", null);

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        CardView spgirl = (CardView) this.findViewById(R.id.spgirl);
        spgirl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StartPage.this);
                builder.setTitle("再次确认");
                builder.setMessage("你的性别将设置为“女生”，请仔细核对，确认后将不能更改");

                builder.setCancelable(true);
                builder.setPositiveButton("确认",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                SharedPreferences get_userdata = getSharedPreferences("user", 0);
                                String oid = get_userdata.getString("oid","");
                                changegender(oid, "girl");
                            }
                        });

                builder.setNegativeButton("我再想想", null);

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        CardView spv2know = (CardView) this.findViewById(R.id.spv2know);
        spv2know.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StartPage.this);
                builder.setTitle("再次确认");
                builder.setMessage("你的性别将设置为“保密”，请仔细核对，确认后将不能更改");

                builder.setCancelable(true);
                builder.setPositiveButton("确认",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                SharedPreferences get_userdata = getSharedPreferences("user", 0);
                                String oid = get_userdata.getString("oid","");
                                changegender(oid, "none");
                            }
                        });

                builder.setNegativeButton("我再想想", null);

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        //计划选择栏
        CardView spv3btn1 = (CardView) this.findViewById(R.id.spv3btn1);
        // Opens the bank list. The bank chosen there is read back through ten3500, which this
        // screen reads only in onCreate and inside the prepareprocess callbacks.
        spv3btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(StartPage.this, cikuasharelist.class);
                startActivity(intent);
            }
        });

        CardView spv3btn2 = (CardView) this.findViewById(R.id.spv3btn2);
        spv3btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SharedPreferences user = getSharedPreferences("user", 0);
                // A stored count of 0 means no plan has been set yet, so the input dialog opens
                // directly; otherwise the user first confirms replacing the existing number.
                final int dailywords = user.getInt("dailyword", 0);
                String oid = user.getString("oid","");

                if (dailywords == 0) {
                    showDLW(oid);
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StartPage.this);
                    builder.setTitle(R.string.dialog_zhidingjihua_3);
                    builder.setMessage(R.string.dialog_zhidingjihua_4);

                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.okbtn1,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    SharedPreferences get_userdata = getSharedPreferences("user", 0);
                                    String oid = get_userdata.getString("oid","");
                                    showDLW(oid);
                                }
                            });

                    builder.setNegativeButton(R.string.okbtn2, null);

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        });

        // Bound here and refreshed later by goto3 and by the success callback of changeDailyword.
        spv3_dailyword_num = (TextView) this.findViewById(R.id.spv3_dailyword_num);
        Typeface font2 = Typeface.createFromAsset(getAssets(),"font/run2.ttf" );
        spv3_dailyword_num.setTypeface(font2);

        spv3_cikuacname = (TextView) this.findViewById(R.id.spv3_cikuacname);

        Button spv3btn3 = (Button) this.findViewById(R.id.spv3btn3);
        spv3btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                LinearLayout spv3situation3_2 = (LinearLayout) StartPage.this.findViewById(R.id.spv3situation3_2);

                // Toggles the tired-options panel. Picking one of the options spv3b4btn1 to
                // spv3b4btn5 also collapses it.
                if (spv3situation3_2.getVisibility() == View.VISIBLE) {
                    spv3situation3_2.setVisibility(View.GONE);
                }else {
                    spv3situation3_2.setVisibility(View.VISIBLE);
                }
            }
        });

        Button spv3btn4 = (Button) this.findViewById(R.id.spv3btn4);
        spv3btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The same toggle for the personal-options panel, which spv3babtn1 and spv3babtn2
                // close after storing their choice.
                LinearLayout spv3situation4_2 = (LinearLayout) StartPage.this.findViewById(R.id.spv3situation4_2);

                if (spv3situation4_2.getVisibility() == View.VISIBLE) {
                    spv3situation4_2.setVisibility(View.GONE);
                }else {
                    spv3situation4_2.setVisibility(View.VISIBLE);
                }
            }
        });

        //更多项目
        Button spv3btn7 = (Button) this.findViewById(R.id.spv3btn7);
        spv3btn7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Expands or collapses the extra-options block and swaps the button caption to
                // match its new state.
                TextView spv3text7 = (TextView) StartPage.this.findViewById(R.id.spv3text7);
                LinearLayout spv3morelayout = (LinearLayout) StartPage.this.findViewById(R.id.moreproject_layout);

                if (spv3morelayout.getVisibility() == View.VISIBLE) {
                    spv3morelayout.setVisibility(View.GONE);
                    spv3text7.setText(R.string.spv3text7);
                }else {
                    spv3morelayout.setVisibility(View.VISIBLE);
                    spv3text7.setText(R.string.spv3text7_2);
                }
            }
        });

        //下一步
        CardView spv3btnok = (CardView) this.findViewById(R.id.spv3btnok);
        spv3btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SharedPreferences get_userdata = getSharedPreferences("user", 0);
                int dailyword = get_userdata.getInt("dailyword", 0);

                SharedPreferences pref1 = getSharedPreferences("dailydaily", MODE_PRIVATE);
                int tired = pref1.getInt("tired", 0);
                int personal = pref1.getInt("personal", 0);
                int social = pref1.getInt("social", 0);
                int lazy = pref1.getInt("lazy", 0);

                // Checks run in order: a daily count must exist before the bank is checked. Either
                // failure only shows a toast and leaves the plan panel open.
                if (dailyword == 0){
                    new Toast_TEXT(StartPage.this, "请设置每日单词数量", Toast.LENGTH_SHORT);
                }else if (cikuaname.equals("")) {
                    new Toast_TEXT(StartPage.this, "未找到词库", Toast.LENGTH_SHORT);
                }else {
                    // Any factor never picked (still 0) gets its default before planning: tired 2,
                    // and personal, social and lazy 1. judgetask reads tired and personal. With
                    // tired 2 and personal 1 the plan equals the daily count, e.g. 30 gives
                    // 30*2/2*2 = 60, then 60/(1+1) = 30.
                    if (tired == 0){
                        SharedPreferences pref01 = getSharedPreferences("dailydaily", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref01.edit();
                        editor.putInt("tired", 2);
                        editor.apply();
                    }

                    if (personal == 0){
                        SharedPreferences pref01 = getSharedPreferences("dailydaily", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref01.edit();
                        editor.putInt("personal", 1);
                        editor.apply();
                    }

                    if (social == 0){
                        SharedPreferences pref01 = getSharedPreferences("dailydaily", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref01.edit();
                        editor.putInt("social", 1);
                        editor.apply();
                    }

                    if (lazy == 0){
                        SharedPreferences pref01 = getSharedPreferences("dailydaily", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref01.edit();
                        editor.putInt("lazy", 1);
                        editor.apply();
                    }

                    // goto4 builds today's plan through judgetask only if show1 is still false,
                    // then shows the summary panel.
                    goto4();
                }
            }
        });

        CardView spv3btnskip = (CardView) this.findViewById(R.id.spv3btnskip);
        spv3btnskip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Records that planning was skipped, starts FP, and calls finish so this screen
                // leaves the back stack.
                SharedPreferences userdata = getSharedPreferences("guihua_skip", 0);
                SharedPreferences.Editor editor = userdata.edit();
                editor.putBoolean("guihua_skip", true);
                editor.apply();

                Intent intent = new Intent(StartPage.this, FP.class);
                startActivity(intent);
                finish();
            }
        });

        CardView spv4btnok = (CardView) this.findViewById(R.id.spv4btnok);
        spv4btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The same exit as the skip button, but it stores guihua_skip as false, because
                // the plan has been built and shown on spv4.
                SharedPreferences userdata = getSharedPreferences("guihua_skip", 0);
                SharedPreferences.Editor editor = userdata.edit();
                editor.putBoolean("guihua_skip", false);
                editor.apply();

                Intent intent = new Intent(StartPage.this, FP.class);
                startActivity(intent);
                finish();
            }
        });

        //具体选项
        Button spv3b4btn1 = (Button) this.findViewById(R.id.spv3b4btn1);
        // The five tired options store 1 to 5. judgetask divides by this value, so a larger number
        // gives a smaller plan: for a daily count of 30, tired 1 gives 120 and tired 5 gives 24
        // before the personal step.
        spv3b4btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SharedPreferences pref = getSharedPreferences("dailydaily", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("tired", 1);
                editor.apply();
                LinearLayout spv3situation3_2 = (LinearLayout) StartPage.this.findViewById(R.id.spv3situation3_2);
                spv3situation3_2.setVisibility(View.GONE);
            }
        });

        Button spv3b4btn2 = (Button) this.findViewById(R.id.spv3b4btn2);
        spv3b4btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SharedPreferences pref = getSharedPreferences("dailydaily", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("tired", 2);
                editor.apply();
                LinearLayout spv3situation3_2 = (LinearLayout) StartPage.this.findViewById(R.id.spv3situation3_2);
                spv3situation3_2.setVisibility(View.GONE);
            }
        });

        Button spv3b4btn3 = (Button) this.findViewById(R.id.spv3b4btn3);
        spv3b4btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SharedPreferences pref = getSharedPreferences("dailydaily", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("tired", 3);
                editor.apply();
                LinearLayout spv3situation3_2 = (LinearLayout) StartPage.this.findViewById(R.id.spv3situation3_2);
                spv3situation3_2.setVisibility(View.GONE);
            }
        });

        Button spv3b4btn4 = (Button) this.findViewById(R.id.spv3b4btn4);
        spv3b4btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SharedPreferences pref = getSharedPreferences("dailydaily", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("tired", 4);
                editor.apply();
                LinearLayout spv3situation3_2 = (LinearLayout) StartPage.this.findViewById(R.id.spv3situation3_2);
                spv3situation3_2.setVisibility(View.GONE);
            }
        });

        Button spv3b4btn5 = (Button) this.findViewById(R.id.spv3b4btn5);
        spv3b4btn5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SharedPreferences pref = getSharedPreferences("dailydaily", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("tired", 5);
                editor.apply();
                LinearLayout spv3situation3_2 = (LinearLayout) StartPage.this.findViewById(R.id.spv3situation3_2);
                spv3situation3_2.setVisibility(View.GONE);
            }
        });

        // judgetask divides by personal + 1, so option 1 halves the value from the tired step and
        // option 2 divides it by three.
        Button spv3babtn1 = (Button) this.findViewById(R.id.spv3babtn1);
        spv3babtn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SharedPreferences pref = getSharedPreferences("dailydaily", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("personal", 1);
                editor.apply();
                LinearLayout spv3situation3_2 = (LinearLayout) StartPage.this.findViewById(R.id.spv3situation4_2);
                spv3situation3_2.setVisibility(View.GONE);
            }
        });

        final Button spv3babtn2 = (Button) this.findViewById(R.id.spv3babtn2);

        // The caption of the second personal option depends on the stored gender; 'none' or an
        // empty value keeps the layout's own text.
        SharedPreferences pref = getSharedPreferences("user", 0);
        String gender = pref.getString("gender", "");
        if (gender.equals("boy")){
            spv3babtn2.setText(R.string.spv3situation4_text2_boy);
        }else if (gender.equals("girl")) {
            spv3babtn2.setText(R.string.spv3situation4_text2_girl);
        }
        spv3babtn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SharedPreferences pref = getSharedPreferences("dailydaily", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("personal", 2);
                editor.apply();
                LinearLayout spv3situation3_2 = (LinearLayout) StartPage.this.findViewById(R.id.spv3situation4_2);
                spv3situation3_2.setVisibility(View.GONE);
            }
        });

        // goto0 must run first. It shows the login panel and sets context_update, and
        // database_update may go straight on into goto1.
        goto0();

        database_update();
    }

    /**
     * Shows the login panel only. This is the single place where context_update is assigned.
     */
    public void goto0(){
        spv1.setVisibility(View.VISIBLE);
        spv2.setVisibility(View.GONE);
        spv3.setVisibility(View.GONE);
        spv4.setVisibility(View.GONE);

        context_update = this;
    }

    /**
     * Static entry point that resumes the flow at goto1 on the instance stored by goto0.
     */
    public static void backforupdate(){
        context_update.goto1();
    }

    /**
     * Moves past login only when lon is 1, which newlogin stores on success; otherwise the login
     * panel stays visible.
     */
    public void goto1(){
        SharedPreferences pref_getlogin = getSharedPreferences("user", 0);
        int lon = pref_getlogin.getInt("lon", 0);
        if (lon == 1){
            goto2();
        }
    }

    /**
     * Shows the gender panel, then goes straight on to goto3 if a gender is already stored. A
     * missing or empty gender keeps this panel up until one of the gender cards succeeds.
     */
    public void goto2(){
        spv1.setVisibility(View.GONE);
        spv2.setVisibility(View.VISIBLE);
        spv3.setVisibility(View.GONE);
        spv4.setVisibility(View.GONE);

        SharedPreferences pref_getgender = getSharedPreferences("user", 0);
        String gender = pref_getgender.getString("gender", "");

        if (gender != null) {
            if (!gender.equals("")){
                goto3();
            }
        }
    }

    /**
     * show1 is set by goto4 once a plan has been built, so a returning user goes directly to
     * goto4. Otherwise the plan panel is filled in and prepareprocess checks the server copy of
     * the bank. Both branches store guihua_skip as false.
     */
    public void goto3(){
        SharedPreferences pref1 = getSharedPreferences("dailydaily", MODE_PRIVATE);

        Boolean show1 = pref1.getBoolean("show1", false);

        if (show1) {
            goto4();

            SharedPreferences userdata = getSharedPreferences("guihua_skip", 0);
            SharedPreferences.Editor editor = userdata.edit();
            editor.putBoolean("guihua_skip", false);
            editor.apply();
        }else {
            SharedPreferences userdata = getSharedPreferences("guihua_skip", 0);
            SharedPreferences.Editor editor = userdata.edit();
            editor.putBoolean("guihua_skip", false);
            editor.apply();

            // Asynchronous: any dialog it shows appears after the plan panel below is already
            // visible.
            prepareprocess();

            spv1.setVisibility(View.GONE);
            spv2.setVisibility(View.GONE);
            spv3.setVisibility(View.VISIBLE);
            spv4.setVisibility(View.GONE);

            SharedPreferences pref4 = getSharedPreferences("ten3500", 0);
            String nowbei = pref4.getString("nowbei", "");

            // Displays the bank's display name from ten3500 'nowbei', but whether that name or the
            // placeholder is shown depends on cikuaname, which was read in onCreate.
            if (cikuaname.equals("")) {
                spv3_cikuacname.setText("待选择词库");
            }else {
                spv3_cikuacname.setText(nowbei);
            }

            SharedPreferences pref21 = getSharedPreferences("user", 0);
            int dailyword = pref21.getInt("dailyword", 0);
            if (dailyword == 0) {
                spv3_dailyword_num.setText("0");
            }else {
                spv3_dailyword_num.setText(dailyword +"");
            }
        }
    }

    /**
     * The first call writes show1 and show2 as true, so any later call forwards to FP and
     * finishes. In this class nothing sets them back to false. judgetask runs only when show1 was
     * false before this call, and spv4 is shown last in every case.
     */
    public void goto4(){
        SharedPreferences pref_showedfinish = getSharedPreferences("dailydaily", MODE_PRIVATE);
        Boolean show1 = pref_showedfinish.getBoolean("show1", false);
        Boolean show2 = pref_showedfinish.getBoolean("show2", false);

        if (show1 && show2){
            Intent intent = new Intent(StartPage.this, FP.class);
            startActivity(intent);
            finish();
        }else {
            // The flags are written before the import, so any later goto3 or goto4, in this run or
            // a later one, sees show1 as true.
            SharedPreferences userdata = getSharedPreferences("dailydaily", 0);
            SharedPreferences.Editor editor = userdata.edit();
            editor.putBoolean("show1", true);
            editor.putBoolean("show2", true);
            editor.apply();

            if (!show1){
                judgetask();
            }else {
                int totalwordsnum = getSharedPreferences("today_" + cikuaname, 0).getInt("todaywordsnum",0);
            }
        }
        spv1.setVisibility(View.GONE);
        spv2.setVisibility(View.GONE);
        spv3.setVisibility(View.GONE);
        spv4.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the daily-count setting and the tired and personal factors into today's planned count
     * and runs the import. A missing tired or personal value reads as 1 here, unlike the defaults
     * spv3btnok stores.
     */
    public void judgetask(){
        SharedPreferences pref21 = getSharedPreferences("user", 0);
        int dailyword = pref21.getInt("dailyword",0);

        SharedPreferences pref = getSharedPreferences("dailydaily", MODE_PRIVATE);
        int tired = pref.getInt("tired", 1);
        int personal = pref.getInt("personal", 1);

        // 整数除法
        int alllearnace = dailyword * 2 / tired * 2;
        // The line above evaluates as ((dailyword*2)/tired)*2: dailyword 25 with tired 3 gives
        // 50/3 = 16, then 32. The division here is done in int before the result widens to double,
        // so 32/(2+1) stores 10.0, not 10.67.
        double judgelearnace = alllearnace / (personal + 1);

        DecimalFormat df=new DecimalFormat("0");
        // Formatting with the pattern '0' and parsing the result back gives the same whole number,
        // so 10.0 becomes 10.
        int plannednum = Integer.valueOf(df.format(judgelearnace));

        importwords(plannednum);
    }

    /**
     * Rebuilds today's list for the current bank in a fixed order: yesterday's unfinished entries,
     * words due from the day1 bucket, words passed yesterday and rescheduled by the learning-curve
     * table, words deferred by yesterday's trim, then new bank words until plannednum is reached.
     * Any excess beyond plannednum is deferred again. Each append goes through savetotoday or
     * savetodays, which read the counters the previous apply left, so the order of these steps
     * decides list positions.
     */
    public void importwords(int plannednum){
        SharedPreferences course = getSharedPreferences("today_" + cikuaname, 0);

        SharedPreferences dayrecord = getSharedPreferences("dayrecord_" + cikuaname, 0);
        SharedPreferences.Editor dayrecord_editor = dayrecord.edit();

        SharedPreferences today_list = getSharedPreferences("today_" + cikuaname, 0);
        int todaynum = today_list.getInt("todaynum", 1);
        int nownum = today_list.getInt("nownum", 1);

        System.out.println(">>>>>>>>>>>>>>> (GUIHUA - LAST DAY STAT) todaynum = " + todaynum + ", nownum = " + nownum);

        // Entries today<nownum> to today<todaynum> were never reached; they are copied in order
        // into a freshly cleared todaywaivedlist. With todaynum 20 and nownum 16, ids 16 to 20 are
        // copied. When nothing is stored, both values default to 1, so one slot is copied; its id
        // reads as 0, which savetotoday later ignores.
        if (nownum <= todaynum) {
            SharedPreferences.Editor todaywaivedlist_editor = getSharedPreferences("todaywaivedlist_" + cikuaname, 0).edit();
            todaywaivedlist_editor.putInt("listsize", 0);
            todaywaivedlist_editor.apply();

            for (int i2 = nownum; i2 <= todaynum; i2++) {
                int todaywordnum = course.getInt("today" + i2, 0);

                todaytowaived(todaywordnum);
            }
            System.out.println(">>>>>>>>>>>>>>> (GUIHUA - TODAYTOWAIVED) size = " + (todaynum - nownum + 1));
        }else {
            SharedPreferences.Editor todaywaivedlist_editor = getSharedPreferences("todaywaivedlist_" + cikuaname, 0).edit();
            todaywaivedlist_editor.putInt("listsize", 0);
            todaywaivedlist_editor.apply();
            System.out.println(">>>>>>>>>>>>>>> (GUIHUA - TODAYTOWAIVED) NO WAIVED");
        }

        //todaynum,nownum归0
        SharedPreferences.Editor today_list_editor = getSharedPreferences("today_" + cikuaname, 0).edit();

        // Zeroed before any word is imported again, because savetotoday appends at todaynum+1 and
        // counts learn, review and total from these stored values.
        today_list_editor.putInt("todaynum",0);
        today_list_editor.putInt("nownum",1);

        today_list_editor.putInt("todaywordsnum",0);
        today_list_editor.putInt("todaylearnnum",0);
        today_list_editor.putInt("todayreviewnum",0);
        today_list_editor.apply();

        //app_wordlist清空
        SharedPreferences.Editor wordlist_editor = getSharedPreferences("app_wordlist", MODE_PRIVATE).edit();
        // The flat app_wordlist index restarts as well; savetotoday writes app_wordlist_<size> for
        // each word it accepts.
        wordlist_editor.putInt("size",0);
        wordlist_editor.putInt("now",0);
        wordlist_editor.apply();

        //widstore重置
        SharedPreferences.Editor intable = getSharedPreferences("widstore",MODE_PRIVATE).edit();
        intable.putInt("todayfinishsee", 0);
        // The widget's first word is slot 1, which ten3500 also shows first (nownum 1).
        intable.putInt("learninginapp", 1);
        intable.apply();

        //todaywaivedlist导入
        SharedPreferences waived = getSharedPreferences("todaywaivedlist_" + cikuaname, 0);
        // Read after the copy above was applied, so listsize counts the ids just copied. They
        // become the first entries of the new list.
        int waivednum = waived.getInt("listsize", 0);

        System.out.println(">>>>>>>>>>>>>>> (GUIHUA - WAIVED) Size = " + waivednum);

        if (waivednum > 0) {
            for (int i2 = 1; i2 <= waivednum; i2++) {
                int num = waived.getInt("today" + i2, 0);

                System.out.println(">>>>>>>>>>>>>>> (GUIHUA - WAIVED) " + i2 + " = " + num);
                savetotoday(num);
            }
        }

        // At this point getdaynum counts the re-imported unfinished words. The review schedule
        // moves forward only when the plan still has room: day1 is emptied into today and every
        // bucket moves one day closer. If the leftovers already fill the plan, nothing moves and
        // day1 waits.
        if (plannednum > getdaynum()) {
            //day1->today
            int day1_size = dayrecord.getInt("day1_size", 0);

            for (int i2 = 1; i2 <= day1_size; i2++) {
                int wordnum = dayrecord.getInt("day1_" + i2, 0);

                System.out.println(">>>>>>>>>>>>>>> (DAY1 MOVING) day1_" + i2 + " = " + wordnum);

                savetotoday(wordnum);

                // xuehui 2 marks a word that came from a review bucket. savetotoday has just set
                // it to 0 or 1 (or left it alone for a skipped word), and this write replaces that
                // value.
                SharedPreferences.Editor temp = getSharedPreferences("ciku_" + cikuaname + wordnum, MODE_PRIVATE).edit();
                temp.putInt("xuehui", 2);
                temp.apply();
            }

            // Shifts day2 to day30 into day1 to day29 through one editor applied after the loop,
            // so every read sees the values from before the shift. For example, day3 with 4 ids
            // becomes day2_1 to day2_4 with day2_size 4. Higher slots left in a target bucket
            // remain but lie beyond its new size. day30 is then emptied.
            for (int i2 = 2; i2 <= 30; i2++) {
                int size = dayrecord.getInt("day" + i2 + "_size", 0);

                int i3 = i2 - 1;

                dayrecord_editor.putInt("day" + i3 + "_size", size);

                System.out.println(">>>>>>>>>>>>>>> (MOVING BETWEEN DAYS) " + "day" + i2 + " to " + "day" + i3);

                for (int i4 = 1; i4 <= size; i4++) {
                    int wordnum = dayrecord.getInt("day" + i2 + "_" + i4, 0);
                    dayrecord_editor.putInt("day" + i3 + "_" + i4, wordnum);
                }
            }
            dayrecord_editor.putInt("day30_size", 0);
            dayrecord_editor.apply();
        }

        //todaypass->savetodays
        int pass_num = dayrecord.getInt("todaypass_size",0);

        // todaypass holds the ids passed yesterday. Each is rescheduled by its pass count (0 to 5)
        // and its wrong count, grouped as 0, 1, 2–3 and 4+. The group picks a 'saveto' key (the
        // bucket) and a 'passadd' key (the pass increment) in app_learningcurve, and the numbers
        // given after the keys apply when a key is absent.
        if (pass_num > 0) {
            for (int i2 = 1; i2 <= pass_num; i2++) {
                int wordnum = dayrecord.getInt("todaypass_" + i2, 0);

                SharedPreferences word = getSharedPreferences("ciku_" + cikuaname + wordnum, 0);
                String wordname = word.getString("word", "");

                // Both counters are keyed by the lower-cased word. The switches below treat a
                // negative wrong count as 0. If the word re-enters today, savetotoday resets this
                // wrong count to 0.
                int wrongtime = getSharedPreferences("app_wrongtime", 0).getInt(wordname.toLowerCase(), 0);
                int passtime = getSharedPreferences("app_passtime", 0).getInt(wordname.toLowerCase(), 0);

                SharedPreferences app_learningcurve = getSharedPreferences("app_learningcurve", 0);

                System.out.println(">>>>>>>>>>>>>>> (COUNT PASS LAST DAY) " + wordname.toLowerCase() + " : Pass = " + passtime + ", Wrong = " + wrongtime);

                // A worked case with the defaults: a word with 0 passes and 0 wrongs goes to day7
                // and gains 3 passes. With 2 wrongs the bucket is 0, so savetodays puts it
                // straight back into today and 1 pass is added. A negative pass count also lands
                // in this branch.
                if (passtime <= 0) {
                    switch (wrongtime < 0 ? 0 : wrongtime) {
                        case 0:
                            int ln1_0 = app_learningcurve.getInt("saveto_passtime_0_wrongtime_0", 7);
                            int passtime_add1_0 = app_learningcurve.getInt("passadd_passtime_0_wrongtime_0", 3);

                            savetodays(ln1_0, wordnum);
                            addpasstime(wordname, passtime_add1_0);
                            break;
                        case 1:
                            int ln1_1 = app_learningcurve.getInt("saveto_passtime_0_wrongtime_1", 1);
                            int passtime_add1_1 = app_learningcurve.getInt("passadd_passtime_0_wrongtime_1", 1);

                            savetodays(ln1_1, wordnum);
                            addpasstime(wordname, passtime_add1_1);
                            break;
                        case 2:
                        case 3:
                            int ln1_2 = app_learningcurve.getInt("saveto_passtime_0_wrongtime_2", 0);
                            int passtime_add1_2 = app_learningcurve.getInt("passadd_passtime_0_wrongtime_2", 1);

                            savetodays(ln1_2, wordnum);
                            addpasstime(wordname, passtime_add1_2);
                            break;
                        default:
                            // Wrong counts of 4 or more use the keys ending in wrongtime_4, the
                            // slot that convertLearningCurve fills from the fourth value of each
                            // group.
                            int ln1_3 = app_learningcurve.getInt("saveto_passtime_0_wrongtime_4", 0);
                            int passtime_add1_3 = app_learningcurve.getInt("passadd_passtime_0_wrongtime_4", 1);

                            savetodays(ln1_3, wordnum);
                            addpasstime(wordname, passtime_add1_3);
                            break;
                    }
                } else if (passtime == 1) {
                    switch (wrongtime < 0 ? 0 : wrongtime) {
                        case 0:
                            int ln1_0 = app_learningcurve.getInt("saveto_passtime_1_wrongtime_0", 6);
                            int passtime_add1_0 = app_learningcurve.getInt("passadd_passtime_1_wrongtime_0", 2);

                            savetodays(ln1_0, wordnum);
                            addpasstime(wordname, passtime_add1_0);
                            break;
                        case 1:
                            int ln1_1 = app_learningcurve.getInt("saveto_passtime_1_wrongtime_1", 1);
                            int passtime_add1_1 = app_learningcurve.getInt("passadd_passtime_1_wrongtime_1", 1);

                            savetodays(ln1_1, wordnum);
                            addpasstime(wordname, passtime_add1_1);
                            break;
                        case 2:
                        case 3:
                            int ln1_2 = app_learningcurve.getInt("saveto_passtime_1_wrongtime_2", 0);
                            int passtime_add1_2 = app_learningcurve.getInt("passadd_passtime_1_wrongtime_2", 1);

                            savetodays(ln1_2, wordnum);
                            addpasstime(wordname, passtime_add1_2);
                            break;
                        default:
                            int ln1_3 = app_learningcurve.getInt("saveto_passtime_1_wrongtime_4", 0);
                            int passtime_add1_3 = app_learningcurve.getInt("passadd_passtime_1_wrongtime_4", 0);

                            savetodays(ln1_3, wordnum);
                            addpasstime(wordname, passtime_add1_3);
                            break;
                    }
                } else if (passtime == 2) {
                    switch (wrongtime < 0 ? 0 : wrongtime) {
                        case 0:
                            int ln1_0 = app_learningcurve.getInt("saveto_passtime_2_wrongtime_0", 5);
                            int passtime_add1_0 = app_learningcurve.getInt("passadd_passtime_2_wrongtime_0", 1);

                            savetodays(ln1_0, wordnum);
                            addpasstime(wordname, passtime_add1_0);
                            break;
                        case 1:
                            int ln1_1 = app_learningcurve.getInt("saveto_passtime_2_wrongtime_1", 2);
                            int passtime_add1_1 = app_learningcurve.getInt("passadd_passtime_2_wrongtime_1", 1);

                            savetodays(ln1_1, wordnum);
                            addpasstime(wordname, passtime_add1_1);
                            break;
                        case 2:
                        case 3:
                            int ln1_2 = app_learningcurve.getInt("saveto_passtime_2_wrongtime_2", 1);
                            int passtime_add1_2 = app_learningcurve.getInt("passadd_passtime_2_wrongtime_2", 0);

                            savetodays(ln1_2, wordnum);
                            addpasstime(wordname, passtime_add1_2);
                            break;
                        default:
                            int ln1_3 = app_learningcurve.getInt("saveto_passtime_2_wrongtime_4", 0);
                            int passtime_add1_3 = app_learningcurve.getInt("passadd_passtime_2_wrongtime_4", 0);

                            savetodays(ln1_3, wordnum);
                            addpasstime(wordname, passtime_add1_3);
                            break;
                    }
                } else if (passtime == 3) {
                    switch (wrongtime < 0 ? 0 : wrongtime) {
                        case 0:
                            int ln1_0 = app_learningcurve.getInt("saveto_passtime_3_wrongtime_0", 7);
                            int passtime_add1_0 = app_learningcurve.getInt("passadd_passtime_3_wrongtime_0", 2);

                            savetodays(ln1_0, wordnum);
                            addpasstime(wordname, passtime_add1_0);
                            break;
                        case 1:
                            int ln1_1 = app_learningcurve.getInt("saveto_passtime_3_wrongtime_1", 3);
                            int passtime_add1_1 = app_learningcurve.getInt("passadd_passtime_3_wrongtime_1", 1);

                            savetodays(ln1_1, wordnum);
                            addpasstime(wordname, passtime_add1_1);
                            break;
                        case 2:
                        case 3:
                            int ln1_2 = app_learningcurve.getInt("saveto_passtime_3_wrongtime_2", 1);
                            int passtime_add1_2 = app_learningcurve.getInt("passadd_passtime_3_wrongtime_2", 1);

                            savetodays(ln1_2, wordnum);
                            addpasstime(wordname, passtime_add1_2);
                            break;
                        default:
                            int ln1_3 = app_learningcurve.getInt("saveto_passtime_3_wrongtime_4", 0);
                            int passtime_add1_3 = app_learningcurve.getInt("passadd_passtime_3_wrongtime_4", 0);

                            savetodays(ln1_3, wordnum);
                            addpasstime(wordname, passtime_add1_3);
                            break;
                    }
                } else if (passtime == 4) {
                    switch (wrongtime < 0 ? 0 : wrongtime) {
                        case 0:
                            int ln1_0 = app_learningcurve.getInt("saveto_passtime_4_wrongtime_0", 7);
                            int passtime_add1_0 = app_learningcurve.getInt("passadd_passtime_4_wrongtime_0", 1);

                            savetodays(ln1_0, wordnum);
                            addpasstime(wordname, passtime_add1_0);
                            break;
                        case 1:
                            int ln1_1 = app_learningcurve.getInt("saveto_passtime_4_wrongtime_1", 3);
                            int passtime_add1_1 = app_learningcurve.getInt("passadd_passtime_4_wrongtime_1", 1);

                            savetodays(ln1_1, wordnum);
                            addpasstime(wordname, passtime_add1_1);
                            break;
                        case 2:
                        case 3:
                            int ln1_2 = app_learningcurve.getInt("saveto_passtime_4_wrongtime_2", 1);
                            int passtime_add1_2 = app_learningcurve.getInt("passadd_passtime_4_wrongtime_2", 1);

                            savetodays(ln1_2, wordnum);
                            addpasstime(wordname, passtime_add1_2);
                            break;
                        default:
                            int ln1_3 = app_learningcurve.getInt("saveto_passtime_4_wrongtime_4", 0);
                            int passtime_add1_3 = app_learningcurve.getInt("passadd_passtime_4_wrongtime_4", 0);

                            savetodays(ln1_3, wordnum);
                            addpasstime(wordname, passtime_add1_3);
                            break;
                    }
                } else if (passtime == 5) {
                    // At 5 passes, a clean answer adds the sixth pass without scheduling the word,
                    // so from then on savetotoday sends it to app_passlist. Any wrong answer
                    // reschedules the word without adding a pass. Words with more than 5 passes
                    // match no branch and are not scheduled again.
                    switch (wrongtime < 0 ? 0 : wrongtime) {
                        case 0:
                            addpasstime(wordname, 1);
                            break;
                        case 1: {
                            int ln1_1 = app_learningcurve.getInt("saveto_passtime_5_wrongtime_1", 7);
                            savetodays(ln1_1, wordnum);
                            break;
                        }
                        case 2:
                        case 3: {
                            int ln1_2 = app_learningcurve.getInt("saveto_passtime_5_wrongtime_2", 2);
                            savetodays(ln1_2, wordnum);
                            break;
                        }
                        default: {
                            int ln1_3 = app_learningcurve.getInt("saveto_passtime_5_wrongtime_4", 0);
                            savetodays(ln1_3, wordnum);
                            break;
                        }
                    }
                }
            }
        }else {
            System.out.println(">>>>>>>>>>>>>>> (TODAYPASS) NO ANY PASS");
        }

        //afterwaive导入today
        SharedPreferences afterwaive = getSharedPreferences("afterwaive_" + cikuaname, 0);
        // Words cut off by yesterday's trim are appended after the reviews. This must happen
        // before the afterwaive list is cleared further down.
        int afterwaivenum = afterwaive.getInt("listsize", 0);

        if (afterwaivenum > 0) {
            for (int i2 = 1; i2 <= afterwaivenum; i2++) {
                savetotoday(afterwaive.getInt("today" + i2, 0));
            }
        }

        // Tops up with new words from the bank cursor ciku_<bank> 'nownum'. setnum is the last id
        // to take: a plan of 20 with 12 words already in today and a cursor of 100 gives 108,
        // adding ids 101 to 108. Near the end of the bank the range stops at cikuasize and the
        // cursor is set there. The cursor also passes ids that savetotoday skips, so the list can
        // end up shorter than plannednum.
        if (plannednum > getdaynum()) {
            System.out.println(">>>>>>>>>>>>>>> ----------");
            System.out.println(">>>>>>>>>>>>>>> (NEED TO LEARN NEW)");

            SharedPreferences ciku = getSharedPreferences("ciku_" + cikuaname, 0);
            SharedPreferences.Editor ciku_editor = getSharedPreferences("ciku_" + cikuaname, 0).edit();

            int cikuasize = ciku.getInt("cikuasize", 0);
            int nownum_ciku = ciku.getInt("nownum", 0);
            int setnum = plannednum - getdaynum() + nownum_ciku;

            if (setnum > cikuasize) {
                for (int i2 = nownum_ciku + 1; i2 <= cikuasize; i2++) {
                    savetotoday(i2);
                }
                ciku_editor.putInt("nownum", cikuasize);
                ciku_editor.apply();
            }else {
                for (int i2 = nownum_ciku + 1; i2 <= setnum; i2++) {
                    savetotoday(i2);
                }
                ciku_editor.putInt("nownum", setnum);
                ciku_editor.apply();
            }
        }else {
            System.out.println(">>>>>>>>>>>>>>> ----------");
            System.out.println(">>>>>>>>>>>>>>> (DO NOT NEED TO LEARN NEW)");
        }

        // 超出每日数量的单词移入afterwaive
        if (plannednum < getdaynum()) {
            // Trimming: entries after position plannednum go to afterwaive (cleared first),
            // todaynum is cut to plannednum and the flat list size to match. The learn/review
            // split is then recomputed with reviews taking priority: a plan of 20 with 25 reviews
            // gives 0 learn and 20 review, and with 8 reviews it gives 12 learn.
            int getdaynum = getdaynum();

            SharedPreferences.Editor afterwaivedlist_editor = getSharedPreferences("afterwaive_" + cikuaname, 0).edit();
            afterwaivedlist_editor.putInt("listsize", 0);
            afterwaivedlist_editor.apply();

            for (int i2 = plannednum + 1; i2 <= getdaynum; i2++) {
                todaytoafterwaive(course.getInt("today" + i2, 0));
            }

            SharedPreferences.Editor todaylist_editor = getSharedPreferences("today_" + cikuaname, 0).edit();
            todaylist_editor.putInt("todaynum", plannednum);
            todaylist_editor.apply();

            SharedPreferences.Editor wordlist_editor1 = getSharedPreferences("app_wordlist", MODE_PRIVATE).edit();
            wordlist_editor1.putInt("size", plannednum);
            wordlist_editor1.apply();

            int today_learnnum = course.getInt("todaylearnnum", 0);
            int today_reviewnum = course.getInt("todayreviewnum", 0);

            if (plannednum < today_reviewnum) {
                todaylist_editor.putInt("todaylearnnum",0);
                todaylist_editor.putInt("todayreviewnum",plannednum);
                todaylist_editor.apply();
            }else {
                todaylist_editor.putInt("todaylearnnum",plannednum-today_reviewnum);
                todaylist_editor.apply();
            }

            System.out.println(">>>>>>>>>>>>>>> (AFTER-WAIVED FINISH)" + getdaynum + "-" + plannednum);
        }else {
            // No trim was needed today, so the deferred list imported above is simply emptied.
            SharedPreferences.Editor afterwaivedlist_editor = getSharedPreferences("afterwaive_" + cikuaname, 0).edit();
            afterwaivedlist_editor.putInt("listsize", 0);
            afterwaivedlist_editor.apply();
        }

        SharedPreferences.Editor today_list_editor1 = getSharedPreferences("today_" + cikuaname, 0).edit();
        // The total is taken from todaynum, which after a trim equals plannednum rather than the
        // running sum savetotoday kept.
        today_list_editor1.putInt("todaywordsnum",getdaynum());
        today_list_editor1.apply();

        SharedPreferences.Editor day_ = getSharedPreferences("dayrecord_" + cikuaname, 0).edit();
        // Yesterday's passed words were all rescheduled above, so their list is emptied for today.
        day_.putInt("todaypass_size", 0);
        day_.apply();

        SharedPreferences.Editor dakastate = getSharedPreferences("dakadayday", MODE_PRIVATE).edit();
        dakastate.putInt("guihua", 1);
        // The end of today on the GMT+8 clock, read as a local time; wid and the home compare the time against it.
        Calendar gmt8 = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        Calendar dayend = Calendar.getInstance();
        // Calendar.set leaves the millisecond field untouched, so the stored value carries the
        // milliseconds of the moment getInstance ran.
        dayend.set(gmt8.get(Calendar.YEAR), gmt8.get(Calendar.MONTH), gmt8.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        dakastate.putLong("daterecorded", dayend.getTimeInMillis());
        dakastate.apply();

        // Read after every apply above, so these are the final learn and review counts for the
        // greeting.
        int today_learnnum = course.getInt("todaylearnnum", 0);
        int today_reviewnum = course.getInt("todayreviewnum", 0);

        SharedPreferences userdata = getSharedPreferences("user", 0);
        String nickname = userdata.getString("nickname", "");

        TextView spv4_text = (TextView) StartPage.this.findViewById(R.id.spv4_text);

        Typeface font = Typeface.createFromAsset(getAssets(), "font/hind.ttf");
        spv4_text.setTypeface(font);

        // The greeting shows the total from getdaynum together with the learn/review split
        // computed above.
        spv4_text.setText("你好呀，" + nickname + "！\n我已经帮您规划好了今天的任务。\n一共" + getdaynum() + "词，\n其中：\n" + "新学" + today_learnnum + "词，复习" + today_reviewnum + "词。\n加油鸭，相信你可以的！");

        CardView spv4_message = (CardView) this.findViewById(R.id.spv4_message);

        Animation shake;
        shake = AnimationUtils.loadAnimation(StartPage.this, R.anim.startpage_message);
        // The animation is attached to the message card. The close button only hides the card and
        // leaves spv4 showing.
        spv4_message.setAnimation(shake);

        Button spv4_message_closebtn = (Button) this.findViewById(R.id.spv4_message_closebtn);
        spv4_message_closebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                CardView spv4_message = (CardView) StartPage.this.findViewById(R.id.spv4_message);
                spv4_message.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends one id to todaywaivedlist_<bank>: it reads listsize, writes today<size+1>, and
     * stores the new size. A repeated id is appended again, and 0 is stored like any other id.
     */
    public void todaytowaived(int num){
        SharedPreferences waived = getSharedPreferences("todaywaivedlist_" + cikuaname, 0);
        SharedPreferences.Editor waived_editor = getSharedPreferences("todaywaivedlist_" + cikuaname, 0).edit();
        int size = waived.getInt("listsize", 0);
        size++;
        waived_editor.putInt("today" + size, num);
        waived_editor.putInt("listsize", size);
        waived_editor.apply();
    }

    /**
     * The same append as todaytowaived, but into afterwaive_<bank>, which holds the entries
     * trimmed past the plan.
     */
    public void todaytoafterwaive(int num){
        SharedPreferences waived = getSharedPreferences("afterwaive_" + cikuaname, 0);
        SharedPreferences.Editor afterwaive_editor = getSharedPreferences("afterwaive_" + cikuaname, 0).edit();
        int size = waived.getInt("listsize", 0);
        size++;
        afterwaive_editor.putInt("today" + size, num);
        afterwaive_editor.putInt("listsize", size);
        afterwaive_editor.apply();
    }

    /**
     * Adds one bank word to today's list unless it has 6 or more passes. The word, phonetic and
     * meaning come from ciku_<bank><id>. Below 6 passes the id is appended at todaynum+1, tagged
     * xuehui 0 (new) or 1 (review), counted, copied into the next app_wordlist_<n> store, and its
     * wrong count is reset. Otherwise the word goes to app_passlist instead.
     */
    public void savetotoday(int id) {
        SharedPreferences course = getSharedPreferences("today_" + cikuaname, 0);
        SharedPreferences.Editor course_editor = getSharedPreferences("today_" + cikuaname, 0).edit();

        SharedPreferences word = getSharedPreferences("ciku_" + cikuaname + id, 0);
        String wordname = word.getString("word", "");
        String yb = word.getString("yb", "");
        String mean = word.getString("mean", "");

        // 0 is what the list readers return for a missing slot, so an id of 0 is treated as no
        // word and nothing is written.
        if (id != 0) {
            int passtime = getSharedPreferences("app_passtime", 0).getInt(wordname.toLowerCase(), 0);

            if (passtime < 6) {
                System.out.println(">>>>>>>>>>>>>>> (SAVETOTODAY) PUT ! Wordnum = " + id);

                // Each counter is read back from the store after the previous apply, so
                // consecutive calls fill consecutive slots: todaynum 4 puts the id at today5 and
                // stores 5.
                int todaynumbefore = course.getInt("todaynum", 0);
                int todaynumafter = todaynumbefore + 1;
                course_editor.putInt("today" + todaynumafter, id);
                course_editor.putInt("todaynum", todaynumafter);
                course_editor.apply();

                if (passtime <= 0) {
                    SharedPreferences.Editor temp = getSharedPreferences("ciku_" + cikuaname + id, MODE_PRIVATE).edit();
                    temp.putInt("xuehui", 0);
                    temp.apply();

                    course_editor.putInt("todaylearnnum",course.getInt("todaylearnnum", 0)+1);
                    course_editor.apply();
                } else {
                    SharedPreferences.Editor temp = getSharedPreferences("ciku_" + cikuaname + id, MODE_PRIVATE).edit();
                    temp.putInt("xuehui", 1);
                    temp.apply();

                    course_editor.putInt("todayreviewnum",course.getInt("todayreviewnum", 0)+1);
                    course_editor.apply();
                }

                course_editor.putInt("todaywordsnum",course.getInt("todaywordsnum", 0)+1);
                course_editor.apply();

                int wordlistsizebefore = getSharedPreferences("app_wordlist", 0).getInt("size", 0);
                SharedPreferences.Editor wordlist_editor = getSharedPreferences("app_wordlist", 0).edit();
                int wordlistsizeafter = wordlistsizebefore + 1;

                wordlist_editor.putInt("size", wordlistsizeafter);
                wordlist_editor.apply();

                SharedPreferences.Editor wordlist_editor2 = getSharedPreferences("app_wordlist_" + wordlistsizeafter, 0).edit();
                wordlist_editor2.putString("word", wordname);
                wordlist_editor2.putString("yb", yb);
                wordlist_editor2.putString("mean", mean);
                wordlist_editor2.putInt("oid", id);
                wordlist_editor2.apply();

                SharedPreferences.Editor wrongtime = getSharedPreferences("app_wrongtime", MODE_PRIVATE).edit();
                wrongtime.putInt(wordname.toLowerCase(), 0);
                wrongtime.apply();
            } else {
                System.out.println(">>>>>>>>>>>>>>> (SAVETOTODAY) SKIP ! Wordnum = " + id);

                // app_passlist is indexed both ways: '<n>' maps to the lower-cased word and the
                // word maps back to n. A word added twice gets two slots, and its reverse entry
                // points to the later one.
                int passlist_size1 = getSharedPreferences("app_passlist", 0).getInt("size", 0);

                SharedPreferences.Editor passlist_editor = getSharedPreferences("app_passlist", 0).edit();
                passlist_editor.putInt("size", passlist_size1 + 1);
                passlist_editor.putString("" + (passlist_size1 + 1), wordname.toLowerCase());
                passlist_editor.putInt(wordname.toLowerCase(), (passlist_size1 + 1));
                passlist_editor.apply();
            }
        }
    }

    /**
     * The current length of today's list for the bank as stored. importwords calls it again after
     * each step, so the value includes every append made so far.
     */
    private int getdaynum(){
        SharedPreferences course = getSharedPreferences("today_" + cikuaname, 0);
        int todayword_num = course.getInt("todaynum", 0);
        return todayword_num;
    }

    /**
     * Schedules id num for 'day' days ahead by appending it to bucket day<day>: a bucket of size 3
     * gets day<day>_4 and size 4. A day of 0 or less skips the buckets and adds the word to today
     * at once.
     */
    public void savetodays(int day, int num) {
        if (day <= 0) {
            savetotoday(num);
        }else {
            SharedPreferences dayrecord = getSharedPreferences("dayrecord_" + cikuaname, 0);
            SharedPreferences.Editor dayrecord_editor = getSharedPreferences("dayrecord_" + cikuaname, 0).edit();

            int dayrecord_nownum = dayrecord.getInt("day" + day + "_size", 0);
            dayrecord_editor.putInt("day" + day + "_size", dayrecord_nownum + 1);
            dayrecord_editor.putInt("day" + day + "_" + (dayrecord_nownum + 1), num);
            dayrecord_editor.apply();

            System.out.println(">>>>>>>>>>>>>>> SAVE TO DAY" + day + " ! Wordnum = " + num);
        }
    }

    /**
     * Adds to the stored pass count of the lower-cased word. An 'added' of 0 just writes the same
     * value back.
     */
    public void addpasstime(String wordname, int added){
        SharedPreferences passtime = getSharedPreferences("app_passtime",0);
        SharedPreferences.Editor passtime_editor = getSharedPreferences("app_passtime", 0).edit();
        int passtime_wordname = passtime.getInt(wordname.toLowerCase(),0);
        passtime_editor.putInt(wordname.toLowerCase(), passtime_wordname + added);
        passtime_editor.apply();
    }

    /**
     * Runs once per onCreate. Without a current bank there is nothing to convert, so the version
     * is stored as 1 and the flow continues. With a bank and a version below 1, a non-cancellable
     * dialog offers to copy the bank's data from the un-prefixed stores into the per-bank stores
     * used above, and declining finishes the Activity. In every other case the flow continues at
     * goto1.
     */
    public void database_update(){
        SharedPreferences database = getSharedPreferences("app_database", 0);
        int database_version = database.getInt("version",0);
        System.out.println(">>>>>>>>>>>>>>> ----- >>>>> Database Version = " + database_version);

        if (cikuaname.equals("")){
            SharedPreferences.Editor database_editor = getSharedPreferences("app_database", 0).edit();
            database_editor.putInt("version", 1);
            database_editor.apply();

            goto1();
        }else if (database_version < 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(StartPage.this);
            builder.setTitle("数据库升级");
            builder.setMessage("由于版本更迭，数据库部分内容需要进行升级，若不升级将无法正常使用APP，感谢您的配合鸭~");

            builder.setCancelable(false);
            builder.setPositiveButton("确定",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Source values are read from the store named exactly like the bank
                            // and written to ciku_<bank>, with dla set to 0. prepareprocess offers
                            // a server update only when dla is not 0.
                            SharedPreferences ciku = getSharedPreferences(cikuaname, 0);

                            int paycheck = ciku.getInt("paycheck",0);
                            int luanxu = ciku.getInt("luanxu",0);
                            int nownum = ciku.getInt("nownum",0);
                            int cikuasize = ciku.getInt("cikuasize",0);

                            System.out.println(">>>>>>>>>>>>>>> PAYCHECK = " + paycheck);
                            System.out.println(">>>>>>>>>>>>>>> LUANXU = " + luanxu);
                            System.out.println(">>>>>>>>>>>>>>> CIKUASIZE = " + cikuasize);
                            System.out.println(">>>>>>>>>>>>>>> NOWNUM = " + nownum);

                            SharedPreferences.Editor ciku_editor = getSharedPreferences("ciku_" + cikuaname, 0).edit();

                            ciku_editor.putInt("paycheck", paycheck);
                            ciku_editor.putInt("dla", 0);
                            ciku_editor.putInt("luanxu", luanxu);
                            ciku_editor.putInt("cikuasize", cikuasize);
                            ciku_editor.putInt("nownum", nownum);
                            ciku_editor.apply();

                            SharedPreferences lifehist = getSharedPreferences("lifehist", 0);
                            // The bank's display name moves from lifehist to ten3500, where goto3
                            // and prepareprocess read it.
                            String nowbei = lifehist.getString("nowbei", "");

                            SharedPreferences pref4 = getSharedPreferences("ten3500", 0);
                            SharedPreferences.Editor editor4 = pref4.edit();
                            editor4.putString("nowbei", nowbei);
                            editor4.apply();

                            SharedPreferences twordlist = getSharedPreferences("twordlist", 0);
                            int listsize_total = twordlist.getInt("size", 0);

                            SharedPreferences.Editor app_wordlist = getSharedPreferences("app_wordlist", 0).edit();
                            app_wordlist.putInt("size", listsize_total);
                            app_wordlist.apply();

                            // Copies each twordlist<i> entry to app_wordlist_<i>, keeping the id,
                            // word and meaning; no phonetic is copied.
                            for (int i = 1; i <= listsize_total; i++) {
                                SharedPreferences tword = getSharedPreferences("twordlist" + i, 0);
                                String wordname = tword.getString("word", "");
                                int oid = tword.getInt("oid", 0);
                                String mean = tword.getString("mean", "");

                                SharedPreferences.Editor edit = getSharedPreferences("app_wordlist_" + i, 0).edit();
                                edit.putInt("oid", oid);
                                edit.putString("word", wordname);
                                edit.putString("mean", mean);
                                edit.apply();
                            }

                            SharedPreferences today = getSharedPreferences("today", 0);
                            SharedPreferences.Editor today_editor = getSharedPreferences("today_" + cikuaname, 0).edit();

                            // The day's counters are copied from 'today' into today_<bank>. The
                            // today<i> slots are copied only when the old list is not empty.
                            int todaywordsnum = today.getInt("todaywordsnum", 0);
                            int todaylearnnum = today.getInt("todaylearnnum", 0);
                            int todayreviewnum = today.getInt("todayreviewnum", 0);

                            today_editor.putInt("todaywordsnum", todaywordsnum);
                            today_editor.putInt("todaylearnnum", todaylearnnum);
                            today_editor.putInt("todayreviewnum", todayreviewnum);
                            today_editor.apply();

                            int size_total = today.getInt("todaynum",0);

                            if(size_total > 0) {
                                today_editor.putInt("todaynum", size_total);

                                today_editor.apply();

                                for (int i = 1; i <= size_total; i++) {
                                    int num = today.getInt("today" + i, 0);
                                    today_editor.putInt("today" + i, num);
                                    today_editor.apply();
                                }
                            }

                            //dayrecord拆分
                            SharedPreferences dayrecord = getSharedPreferences("dayrecord", 0);
                            // Rebuilds the per-word buckets from the old dayrecord, where each
                            // day<i> holds a word number. day1 takes the words after it up to the
                            // bank cursor: day1 at 60 with cursor 70 files 61 to 70 into day1.
                            // Every other day takes the words after day<i+1> up to day<i>: day2 at
                            // 50 and day3 at 40 file 41 to 50 into day2. Days stored as 0 are
                            // skipped.
                            for (int i = 1; i <= 30; i++){
                                int day = dayrecord.getInt("day" + i,0);

                                if (day != 0){
                                    if (i == 1){
                                        day++;
                                        for (int i2 = day; i2 <= nownum; i2++) {
                                            savetodays(i, i2);
                                        }
                                    }else {
                                        int before = dayrecord.getInt("day" + (i+1),0);

                                        before++;
                                        for (int i2 = before; i2 <= day; i2++) {
                                            savetodays(i, i2);
                                        }
                                    }
                                }
                            }

                            // goto1 is not called on this path, so the panels stay as goto0 left
                            // them.
                            Intent intent = new Intent(StartPage.this, cikua_db1.class);
                            startActivity(intent);
                        }});

            builder.setNegativeButton("稍后再说",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Declining closes the screen without writing the version, so the
                            // prompt appears again on the next start.
                            finish();
                        }
                    });

            AlertDialog alert11 = builder.create();
            alert11.show();
        }else {
            goto1();
        }
    }

    /**
     * Looks up one Users row whose Password matches, along with either Cellphone or Username
     * depending on the selected tab. On a match the row's profile and learning curve are stored
     * locally, lon is set to 1, and the flow moves to the gender step. No match shows the
     * wrong-credentials toast, and a request error shows the server's message.
     */
    public void newlogin(String username, final String password){
        BmobQuery<Users> users = new BmobQuery<Users>();
        if (logintype_cellphone){
            users.addWhereEqualTo("Cellphone", username);
            users.addWhereEqualTo("Password", password);
        }else {
            users.addWhereEqualTo("Username", username);
            users.addWhereEqualTo("Password", password);
        }
        users.setLimit(1);

        users.findObjects(this, new FindListener<Users>() {
            @Override
            public void onSuccess(List<Users> object) {
                if (object.size() != 0){
                    for (Users user:object) {
                        // Level has to be a numeric string; a null or non-numeric value makes
                        // Integer.valueOf throw NumberFormatException inside this callback.
                        int lvInt = Integer.valueOf(user.getLevel());

                        String dailywordstr = user.getDailyword();
                        // A missing or empty daily count stays 0, which the plan panel reads as
                        // not set.
                        int daily = 0;
                        if (dailywordstr != null) {
                            if (!dailywordstr.equals("")) {
                                daily = Integer.valueOf(dailywordstr);
                            }
                        }

                        // A stored curve string replaces the local table; otherwise the built-in
                        // table is written. Either way, the saveto slots now come from the account
                        // that just logged in.
                        if (user.getLearningcurve() != null && !user.getLearningcurve().equals("")){
                            convertLearningCurve(user.getLearningcurve());
                        }else {
                            defaultLearningCurve();
                        }

                        SharedPreferences usersp = getSharedPreferences("user", 0);
                        SharedPreferences.Editor usersp_editor = usersp.edit();
                        // oid comes from the inherited BmobObject getObjectId, not from the
                        // class's own getobjectId field; later updates use it to address this row.
                        // The typed password is stored under 'PP'.
                        usersp_editor.putString("oid", user.getObjectId());
                        usersp_editor.putString("username", user.getUsername());
                        usersp_editor.putString("bio", user.getBio());
                        usersp_editor.putString("PP", password);
                        usersp_editor.putString("nickname", user.getNickname());
                        usersp_editor.putString("coin", user.getCoin());
                        usersp_editor.putString("gender", user.getGender());
                        usersp_editor.putString("cellphone", user.getCellphone());
                        usersp_editor.putInt("lon", 1);
                        usersp_editor.putInt("lv", lvInt);
                        usersp_editor.putInt("dailyword", daily);
                        usersp_editor.apply();
                    }

                    new Toast_TEXT(StartPage.this,R.string.toast_loginok, Toast.LENGTH_SHORT);
                    // goto2 runs after the loop has applied the profile, so it sees the stored
                    // gender and continues to goto3 when there is one.
                    goto2();
                }else {
                    new Toast_TEXT(StartPage.this, R.string.toast_loginwrong, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(int code, String msg) {
                 new Toast_TEXT(StartPage.this,""+msg,Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sends only the gender field for row oid. On success goto3 runs before the local gender is
     * written; goto3 does not read the gender, so this order does not change its result. On
     * failure the gender panel stays open.
     */
    public void changegender(String oid, final String gender){
        Users user = new Users();
        user.setGender(gender);
        user.update(this, oid, new UpdateListener() {

            @Override
            public void onSuccess() {
                goto3();

                SharedPreferences usersp = getSharedPreferences("user", 0);
                SharedPreferences.Editor usersp_editor = usersp.edit();
                usersp_editor.putString("gender", gender);
                usersp_editor.apply();
            }

            @Override
            public void onFailure(int code, String msg) {
                new Toast_TEXT(StartPage.this, "出错啦，重新试试吧", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Bmob row model for the 'Users' table, used by the login query and by the gender and
     * daily-count updates. Every column is a String except QQ, which is an Integer.
     */
    public static class Users extends BmobObject {

        /**
         * Kept apart from the object id that BmobObject holds itself; getobjectId returns this
         * field.
         */
        private String ObjectId;
        private String Username;
        private String Password;
        private String Nickname;
        private String Level;
        private String Mailnum;
        private String QQnum;
        private String Coin;
        private String Gender;
        /**
         * Numeric text: changeDailyword writes it from an int and newlogin parses it back,
         * treating null or empty as 0.
         */
        private String dailyword;
        private String Cellphone;
        private Integer QQ;
        private String bio;
        private String DDL;
        /**
         * Comma-separated text read by convertLearningCurve: 24 integers, four for each pass count
         * from 0 to 5.
         */
        private String learningcurve;

        public Users() {
            this.setTableName("Users");
        }

        //getter
        public String getobjectId(){
            return ObjectId;
        }

        public String getUsername(){
            return Username;
        }

        public String getPassword(){
            return Password;
        }

        public String getNickname(){
            return Nickname;
        }

        public String getLevel(){
            return Level;
        }

        public String getCoin(){
            return Coin;
        }

        public String getDailyword(){
            return dailyword;
        }

        public String getGender(){
            return Gender;
        }

        public String getCellphone(){
            return Cellphone;
        }

        public Integer getQQ(){
            return QQ;
        }

        public String getBio(){
            return bio;
        }

        public String getDDL(){
            return DDL;
        }

        public String getLearningcurve(){
            return learningcurve;
        }

        //setter
        public void setUserName(String username){
            this.Username = username;
        }

        public void setPassword(String password){
            this.Password = password;
        }

        public void setNickName(String nickname){
            this.Nickname = nickname;
        }

        public void setQQNum(String QQNum){
            this.QQnum = QQNum;
        }

        public void setMailNum(String Mailnum){
            this.Mailnum = Mailnum;
        }

        public void setLevel(String level){
            this.Level = level;
        }

        public void setCoin(String coin){
            this.Coin = coin;
        }

        public void setGender(String gender){
            this.Gender = gender;
        }

        public void setDailyword(String dailyword){
            this.dailyword = dailyword;
        }

        public void setQQ(int QQ){
            this.QQ = QQ;
        }

        public void setBio(String bio){
            this.bio = bio;
        }

        public void setDDL(String DDL){
            this.DDL = DDL;
        }

        public void setLearningcurve(String learningcurve){
            this.learningcurve = learningcurve;
        }
    }

    /**
     * Prompts for a new daily count in a centred text field and, if the text is non-empty and all
     * digits, sends it to changeDailyword. Any other input only shows a toast, and the dialog
     * closes either way.
     */
    public void showDLW(final String oid) {
        final EditText dailywordInput=new EditText(StartPage.this);
        dailywordInput.setBackgroundResource(R.drawable.dailywordinput);
        dailywordInput.setGravity(Gravity.CENTER);

        AlertDialog.Builder builder= new AlertDialog.Builder(StartPage.this).setTitle(R.string.dialog_zhidingjihua_1)
                .setMessage(R.string.dialog_zhidingjihua_2).setView(dailywordInput)
                .setPositiveButton(R.string.dialog_zhidingjihua_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String input = dailywordInput.getText().toString();
                        if (input != null){
                            if (StringUtils.isNumeric(input) && !input.equals("")){
                                // Only digits pass, so signs and negatives are refused, but 0 is
                                // accepted. A digit run beyond int range, e.g. 3000000000, makes
                                // Integer.valueOf throw NumberFormatException.
                                int inputi = Integer.valueOf(input);

                                changeDailyword(oid, inputi);
                            }else {
                                new Toast_TEXT(StartPage.this, "仅允许填写纯数字", Toast.LENGTH_LONG);
                            }
                        }else {
                            new Toast_TEXT(StartPage.this, "仅允许填写纯数字", Toast.LENGTH_LONG);
                        }
                    }
                });

        builder.setNegativeButton(R.string.dialog_zhidingjihua_no, null);

        builder.show();
    }

    /**
     * Picks the column that newlogin matches the typed name against: true for Cellphone, false for
     * Username. Unlike the views above, it is an instance field.
     */
    private boolean logintype_cellphone;

    /**
     * Updates the server copy first. The local count and the label change only after success, so a
     * failed request leaves the previous number in place.
     */
    public void changeDailyword(String oid, final int dailywords){
        Users user = new Users();
        user.setDailyword(""+dailywords);
        user.update(this, oid, new UpdateListener() {

            @Override
            public void onSuccess() {
                SharedPreferences usersp = getSharedPreferences("user", 0);
                SharedPreferences.Editor usersp_editor = usersp.edit();
                usersp_editor.putInt("dailyword", dailywords);
                usersp_editor.apply();

                spv3_dailyword_num.setText(dailywords + "");
            }

            @Override
            public void onFailure(int code, String msg) {
                new Toast_TEXT(StartPage.this, "Oops，失败啦，重新试试吧", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Asks the server how many Ten rows carry the current bank's name and compares that with the
     * local cikuasize. An update dialog appears only when the counts differ, dla is not 0 and
     * luanxu is not 1; it opens cikuashare in entry type 1 with the bank's name, display name and
     * local size. A failed request only prints a log line.
     */
    public void prepareprocess(){
        SharedPreferences pref4 = getSharedPreferences("ten3500", 0);

        final String nowtitle = pref4.getString("nowtitle","");

        BmobQuery<cikuashare.Ten> ten = new BmobQuery<cikuashare.Ten>();
        ten.addWhereEqualTo("cikuaname", nowtitle);
        ten.count(this, cikuashare.Ten.class, new CountListener() {
            @Override
            public void onSuccess(int count) {
                // The prefs are read again inside the callback, so the comparison uses the bank
                // that is selected when the reply arrives.
                SharedPreferences pref4 = getSharedPreferences("ten3500", 0);
                final String nowtitle = pref4.getString("nowtitle","");
                SharedPreferences ciku = getSharedPreferences("ciku_" + nowtitle, 0);
                final int cikuasize = ciku.getInt("cikuasize",0);
                final int dla = ciku.getInt("dla", 0);
                final int luanxu = ciku.getInt("luanxu", 0);

                if (cikuasize != count && dla != 0 && luanxu != 1){
                    // The reply can arrive after this Activity has begun finishing, for example
                    // after the skip button called finish. In that case no dialog is shown and a
                    // toast appears instead.
                    if (!StartPage.this.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(StartPage.this);
                        builder.setTitle("更新词库");
                        builder.setMessage("检测到您当前记忆的词库有更新，是否进行更新？");

                        builder.setCancelable(true);
                        builder.setPositiveButton("更新",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        SharedPreferences pref4 = getSharedPreferences("ten3500", 0);
                                        final String nowtitle = pref4.getString("nowtitle","");
                                        SharedPreferences ciku = getSharedPreferences("ciku_" + nowtitle, 0);
                                        int cikuasize = ciku.getInt("cikuasize",0);

                                        Intent intent = new Intent(StartPage.this, cikuashare.class);
                                        intent.putExtra("cikuaname", nowtitle);
                                        intent.putExtra("cikuacname", pref4.getString("nowbei", ""));
                                        intent.putExtra("cikuasize", cikuasize);
                                        intent.putExtra("entrytype", 1);
                                        startActivity(intent);
                                    }});

                        builder.setNegativeButton("跳过",null);

                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }else {
                        new Toast_TEXT(StartPage.this,"手机系统限制，词库检查更新失败",Toast.LENGTH_SHORT);
                    }
                }

                System.out.println("提前批读取成功------------------------------" + count);
            }

            @Override
            public void onFailure(int code, String msg) {
                System.out.println("提前批读取失败------------------------------" + msg);
            }
        });
    }

    /**
     * Parses 24 comma-separated integers, four per pass count from 0 to 5, into the saveto slots
     * read by importwords, with the fourth value of each group going to wrong slot 4. For example,
     * index 7 is pass count 1, fourth value, stored as saveto_passtime_1_wrongtime_4. Fewer values
     * throw ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, after
     * earlier slots are already saved. Extra values are ignored, and no passadd key is written.
     */
    public void convertLearningCurve(String convert){
        String[] parts = convert.split(",");

        for (int i = 0; i <= 5; i++){
            for (int i2 = 0; i2 <= 3; i2++){
                int dataInt = Integer.valueOf(parts[i * 4 + i2]);

                if (i2 == 3){
                    saveLearningCurveData_saveto(i, 4, dataInt);
                }else {
                    saveLearningCurveData_saveto(i, i2, dataInt);
                }
            }
        }
    }

    /**
     * Fills the same 24 saveto slots as convertLearningCurve with fixed day offsets. A 0 makes
     * importwords put the word straight back into today.
     */
    public void defaultLearningCurve(){
        saveLearningCurveData_saveto(0, 0, 7);
        saveLearningCurveData_saveto(0, 1, 1);
        saveLearningCurveData_saveto(0, 2, 0);
        saveLearningCurveData_saveto(0, 4, 0);

        saveLearningCurveData_saveto(1, 0, 6);
        saveLearningCurveData_saveto(1, 1, 1);
        saveLearningCurveData_saveto(1, 2, 0);
        saveLearningCurveData_saveto(1, 4, 0);

        saveLearningCurveData_saveto(2, 0, 5);
        saveLearningCurveData_saveto(2, 1, 2);
        saveLearningCurveData_saveto(2, 2, 1);
        saveLearningCurveData_saveto(2, 4, 0);

        saveLearningCurveData_saveto(3, 0, 7);
        saveLearningCurveData_saveto(3, 1, 3);
        saveLearningCurveData_saveto(3, 2, 1);
        saveLearningCurveData_saveto(3, 4, 0);

        saveLearningCurveData_saveto(4, 0, 7);
        saveLearningCurveData_saveto(4, 1, 3);
        saveLearningCurveData_saveto(4, 2, 0);
        saveLearningCurveData_saveto(4, 4, 0);

        saveLearningCurveData_saveto(5, 0, 0);
        saveLearningCurveData_saveto(5, 1, 7);
        saveLearningCurveData_saveto(5, 2, 2);
        saveLearningCurveData_saveto(5, 4, 0);
    }

    /**
     * Each call opens and applies its own editor, so writing a whole table means 24 separate
     * applies of app_learningcurve.
     */
    public void saveLearningCurveData_saveto(int passtime, int wrongtime, int data){
        SharedPreferences.Editor learningcurve = getSharedPreferences("app_learningcurve", 0).edit();
        learningcurve.putInt("saveto_passtime_" + passtime + "_wrongtime_" + wrongtime, data);
        learningcurve.apply();
    }

    /**
     * Returning true for Back consumes the key, so Back does nothing on this screen; every other
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //禁用“返回键”

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
