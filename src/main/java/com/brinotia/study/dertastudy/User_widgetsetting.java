/*
 * Settings screen for the home-screen widget, with the preference file "desclick" as the only
 * record of each switch. onCreate reads the stored ints, sets the check icons and which rows are
 * visible, and binds one click handler per row. Each handler re-reads its key, flips it between 0
 * and 1, shows a toast and writes it back. The background and logo handlers also push a
 * RemoteViews update to the wid provider. repairWidget rebuilds the widget's click bindings and
 * appearance from the same keys, and setSwitchStatus draws every check icon.
 */
package com.brinotia.study.dertastudy;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.bmob.v3.Bmob;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import xml.wid;

/**
 * Apart from view references, the activity keeps no switch state in fields. Every handler reads
 * its value from SharedPreferences at click time, so a value changed by one handler, or by other
 * code using the same file, is seen on the next tap.
 */
public class User_widgetsetting extends AppCompatActivity {
    /**
     * Tapping widget_type toggles between the two recite modes. widget_type_question shows or
     * hides an inline help layout.
     */
    private ImageButton widget_type;
    private ImageButton widget_type_question;
    private RelativeLayout widget_backgroundtransparent;
    private RelativeLayout widget_backgroundblack;
    /**
     * The luanxumode row and its divider are shown only while recitemode is 0. The clickshow and
     * clickvoice rows and their two dividers are shown only in the other mode, so the two groups
     * are never visible together.
     */
    private RelativeLayout widget_old_luanxumode;
    private RelativeLayout widget_logo;
    private RelativeLayout widget_textcolor;
    private RelativeLayout widget_clickshow;
    private RelativeLayout widget_clickvoice;
    /**
     * Divider rows whose visibility always moves together with the clickshow and clickvoice rows.
     */
    private RelativeLayout widget_clickshow_line1;
    private RelativeLayout widget_clickshow_line2;
    private RelativeLayout widget_old_luanxumode_line;

    private TextView widget_type_text;

    /**
     * Check icons, one per switch row. They are only ever changed through setSwitchStatus, which
     * picks the checked or unchecked drawable.
     */
    private ImageView widget_backgroundtransparent_status;
    private ImageView widget_backgroundblack_status;
    private ImageView widget_logo_status;
    private ImageView widget_old_luanxumode_status;
    private ImageView widget_clickshow_status;
    private ImageView widget_clickvoice_status;


    /**
     * Broadcast actions for the widget's tappable views. repairWidget puts each into an explicit
     * Intent addressed to wid.class and binds it to one widget view id, so wid tells the six taps
     * apart by action alone.
     */
    private static final String UPDATA_STATUS_FROM_WIDGET_START ="net.qingtian.UPDATA_STATUS_FROM_WIDGET_START";
    private static final String UPDATA_STATUS_FROM_WIDGET_START2 ="net.qingtian.UPDATA_STATUS_FROM_WIDGET_START2";
    private static final String UPDATA_STATUS_FROM_WIDGET_START3 ="net.qingtian.UPDATA_STATUS_FROM_WIDGET_START3";
    private static final String UPDATA_STATUS_FROM_WIDGET_START4 ="net.qingtian.UPDATA_STATUS_FROM_WIDGET_START4";
    private static final String UPDATA_STATUS_FROM_WIDGET_START5 ="net.qingtian.UPDATA_STATUS_FROM_WIDGET_START5";
    private static final String UPDATA_STATUS_FROM_WIDGET_START6 ="net.qingtian.UPDATA_STATUS_FROM_WIDGET_START6";
    private String[] textcolor_options = {"白色（默认）","黑色","暗金","嫩绿"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_user_widgetsetting);
        //初始化BMOB 密钥需要自己申请的
        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//布局延伸到状态栏下
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏使用深色图标
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//使背景延伸到状态栏
        // The back button only finishes this activity. No result is returned, because all settings
        // have already been written to preferences by the time it is tapped.
        ImageButton setbackbtn=(ImageButton)findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
//监听滑动高度
        MyScrollView mainScroll = (MyScrollView)findViewById(R.id.main_scroll);
        mainScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // scrollY is the new vertical scroll offset. The top bar divider stays hidden while the
                // content is within 50 px of the top and shows once it scrolls past that.
                if(scrollY<50){
                    ((RelativeLayout)findViewById(R.id.main_topbar_line)).setVisibility(View.GONE);
                }else {
                    ((RelativeLayout)findViewById(R.id.main_topbar_line)).setVisibility(View.VISIBLE);
                }
            }
        });
        // All of these ids come from activity_user_widgetsetting. A missing id yields null and a
        // NullPointerException on the first setVisibility or setOnClickListener call, except for
        // the status icons, which setSwitchStatus null-checks.
        widget_type = (ImageButton)findViewById(R.id.widget_type);
        widget_type_question = (ImageButton)findViewById(R.id.widget_type_question);
        widget_backgroundtransparent = (RelativeLayout)findViewById(R.id.widget_backgroundtransparent);
        widget_backgroundblack = (RelativeLayout)findViewById(R.id.widget_backgroundblack);
        widget_logo = (RelativeLayout)findViewById(R.id.widget_logo);
        widget_old_luanxumode = (RelativeLayout)findViewById(R.id.widget_old_luanxumode);
        widget_clickshow = (RelativeLayout)findViewById(R.id.widget_clickshow);
        widget_clickvoice = (RelativeLayout)findViewById(R.id.widget_clickvoice);
        widget_textcolor = (RelativeLayout)findViewById(R.id.widget_textcolor);
        widget_clickshow_line1 = (RelativeLayout)findViewById(R.id.widget_clickshow_line1);
        widget_clickshow_line2 = (RelativeLayout)findViewById(R.id.widget_clickshow_line2);
        widget_old_luanxumode_line = (RelativeLayout)findViewById(R.id.widget_old_luanxumode_line);

        widget_type_text = (TextView)findViewById(R.id.widget_type_text);

        widget_backgroundtransparent_status = (ImageView) findViewById(R.id.widget_backgroundtransparent_status);
        widget_backgroundblack_status = (ImageView) findViewById(R.id.widget_backgroundblack_status);
        widget_logo_status = (ImageView) findViewById(R.id.widget_logo_status);
        widget_old_luanxumode_status = (ImageView) findViewById(R.id.widget_old_luanxumode_status);
        widget_clickshow_status = (ImageView) findViewById(R.id.widget_clickshow_status);
        widget_clickvoice_status = (ImageView) findViewById(R.id.widget_clickvoice_status);

        //获取SharedPreferences对象
        Context ctx = User_widgetsetting.this;
        // Defaults matter here. alpha, alpha2, logobj and luan default to 0 (off), while
        // recitemode, cnshow and cnvoice default to 1, so a fresh install shows sync mode with
        // both click options on. The click handlers read with the same defaults; if a default
        // differed, the first tap on an unset key would show the icon one way and flip it the
        // other.
        SharedPreferences sp = ctx.getSharedPreferences("desclick", Context.MODE_PRIVATE);
        int alpha = sp.getInt("alpha", 0);
        int alpha2 = sp.getInt("alpha2", 0);
        int logobj = sp.getInt("logobj", 0);
        int luan = sp.getInt("luan", 0);
        int recitemode = sp.getInt("recitemode", 1);
        int cnshow = sp.getInt("cnshow", 1);
        int cnvoice = sp.getInt("cnvoice", 1);
        //根据保存的设置更新界面显示
        if(recitemode == 0){
            widget_type_text.setText("刷词模式");
            widget_old_luanxumode.setVisibility(View.VISIBLE);
            widget_clickshow.setVisibility(View.GONE);
            widget_clickvoice.setVisibility(View.GONE);
            widget_old_luanxumode_line.setVisibility(View.VISIBLE);
            widget_clickshow_line1.setVisibility(View.GONE);
            widget_clickshow_line2.setVisibility(View.GONE);
        } else{
            widget_type_text.setText("同步模式");
            widget_old_luanxumode.setVisibility(View.GONE);
            widget_clickshow.setVisibility(View.VISIBLE);
            widget_clickvoice.setVisibility(View.VISIBLE);
            widget_old_luanxumode_line.setVisibility(View.GONE);
            widget_clickshow_line1.setVisibility(View.VISIBLE);
            widget_clickshow_line2.setVisibility(View.VISIBLE);
        }

        // When transparency is on, the black-background row is hidden. This means the alpha2
        // handler can only be tapped while alpha is 0, and the handlers at 316 and 334 keep the
        // same rule when transparency is toggled.
        if(alpha == 0){
            setSwitchStatus(widget_backgroundtransparent_status, false);
            widget_backgroundblack.setVisibility(View.VISIBLE);
        } else {
            setSwitchStatus(widget_backgroundtransparent_status, true);
            widget_backgroundblack.setVisibility(View.GONE);
        }
        // The remaining switches map 0 to unchecked and any non-zero value to checked.
        if(alpha2 == 0){
            setSwitchStatus(widget_backgroundblack_status, false);
        } else {
            setSwitchStatus(widget_backgroundblack_status, true);
        }
        if(logobj == 0){
            setSwitchStatus(widget_logo_status, false);
        } else {
            setSwitchStatus(widget_logo_status, true);
        }
        if(luan == 0){
            setSwitchStatus(widget_old_luanxumode_status, false);
        } else {
            setSwitchStatus(widget_old_luanxumode_status, true);
        }
        if(cnshow == 0){
            setSwitchStatus(widget_clickshow_status, false);
        } else {
            setSwitchStatus(widget_clickshow_status, true);
        }
        if(cnvoice == 0){
            setSwitchStatus(widget_clickvoice_status, false);
        } else {
            setSwitchStatus(widget_clickvoice_status, true);
        }
        // Toggles recitemode. It reads the current stored value rather than onCreate's local copy,
        // because earlier taps may have changed it. For example, stored 0 switches the rows to the
        // sync layout and writes 1; stored 1 (or anything else) switches to the word layout and
        // writes 0.
        widget_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This shadows onCreate's ctx and sp inside the listener; all of them refer to the
                // same activity and the same preference file.
                Context ctx = User_widgetsetting.this;
                SharedPreferences sp = ctx.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                int recitemode = sp.getInt("recitemode", 1);
                if(recitemode == 0){//切换同步模式
                    widget_type_text.setText("同步模式");
                    widget_old_luanxumode.setVisibility(View.GONE);
                    widget_clickshow.setVisibility(View.VISIBLE);
                    widget_clickvoice.setVisibility(View.VISIBLE);
                    widget_old_luanxumode_line.setVisibility(View.GONE);
                    widget_clickshow_line1.setVisibility(View.VISIBLE);
                    widget_clickshow_line2.setVisibility(View.VISIBLE);
                    new Toast_TEXT(User_widgetsetting.this, "已切换为 同步模式", 0);//创建并显示Toast信息
                    Context ctx1= User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                    //得到Editor后，写入需要保存的数据
                    editor.putInt("recitemode",1);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the next tap's getInt already sees the new value.
                    editor.apply();
                }else {//切换刷词模式
                    widget_type_text.setText("刷词模式");
                    widget_old_luanxumode.setVisibility(View.VISIBLE);
                    widget_clickshow.setVisibility(View.GONE);
                    widget_clickvoice.setVisibility(View.GONE);
                    widget_old_luanxumode_line.setVisibility(View.VISIBLE);
                    widget_clickshow_line1.setVisibility(View.GONE);
                    widget_clickshow_line2.setVisibility(View.GONE);
                    new Toast_TEXT(User_widgetsetting.this, "已切换为 刷词模式", 0);//创建并显示Toast信息
                    Context ctx1= User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                    //得到Editor后，写入需要保存的数据
                    editor.putInt("recitemode",0);
                    editor.apply();
                }
            }
        });
        // Plain show/hide toggle for the help panel. The layout is looked up on every tap, and no
        // state is stored, so the panel starts in its XML visibility each time the activity opens.
        widget_type_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout widget_layout = (LinearLayout) findViewById(R.id.widget_question_layout);
                if(widget_layout.getVisibility() == View.GONE) {
                    widget_layout.setVisibility(View.VISIBLE);
                } else {
                    widget_layout.setVisibility(View.GONE);
                }
            }
        });
        // Flips cnshow with a default of 1, so an unset key counts as on and the first tap turns
        // it off. Unlike the background and logo switches, no widget update is sent from here;
        // only the stored value and the icon change.
        widget_clickshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx= User_widgetsetting.this;
                SharedPreferences sp = ctx.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                int cnshow = sp.getInt("cnshow", 1);

                if(cnshow == 0) {//点击的类型为关闭
                    setSwitchStatus(widget_clickshow_status, true);//按钮开启状态
                    new Toast_TEXT(User_widgetsetting.this, "已开启", 0);//创建并显示Toast信息
                    Context ctx1= User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                    //得到Editor后，写入需要保存的数据
                    editor.putInt("cnshow", 1);
                    editor.apply();
                } else {
                    setSwitchStatus(widget_clickshow_status, false);//按钮关闭状态
                    new Toast_TEXT(User_widgetsetting.this, "已关闭", 0);//创建并显示Toast信息
                    Context ctx1= User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                    //得到Editor后，写入需要保存的数据
                    editor.putInt("cnshow", 0);
                    editor.apply();
                }
            }
        });
        // Same toggle pattern as cnshow, on the cnvoice key with a default of 1, and again without
        // a widget update.
        widget_clickvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx= User_widgetsetting.this;
                SharedPreferences sp = ctx.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                int cnvoice = sp.getInt("cnvoice", 1);

                if(cnvoice == 0) {//点击的类型为关闭
                    setSwitchStatus(widget_clickvoice_status, true);//按钮开启状态
                    new Toast_TEXT(User_widgetsetting.this, "已开启", 0);//创建并显示Toast信息
                    Context ctx1= User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                    //得到Editor后，写入需要保存的数据
                    editor.putInt("cnvoice", 1);
                    editor.apply();
                } else {
                    setSwitchStatus(widget_clickvoice_status, false);//按钮关闭状态
                    new Toast_TEXT(User_widgetsetting.this, "已关闭", 0);//创建并显示Toast信息
                    Context ctx1= User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                    //得到Editor后，写入需要保存的数据
                    editor.putInt("cnvoice", 0);
                    editor.apply();
                }
            }
        });
        // Flips luan with a default of 0, matching onCreate. This row is only visible in word
        // mode, so in practice it is toggled only while recitemode is 0.
        widget_old_luanxumode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx= User_widgetsetting.this;
                SharedPreferences sp = ctx.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                int luan = sp.getInt("luan", 0);

                if(luan == 0) {//点击的类型为关闭
                    setSwitchStatus(widget_old_luanxumode_status, true);//按钮开启状态
                    new Toast_TEXT(User_widgetsetting.this, "已开启", 0);//创建并显示Toast信息
                    Context ctx1= User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                   //得到Editor后，写入需要保存的数据
                    editor.putInt("luan", 1);
                    editor.apply();
                } else {
                    setSwitchStatus(widget_old_luanxumode_status, false);//按钮关闭状态
                    new Toast_TEXT(User_widgetsetting.this, "已关闭", 0);//创建并显示Toast信息
                    Context ctx1= User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                    //得到Editor后，写入需要保存的数据
                    editor.putInt("luan", 0);
                    editor.apply();
                }
            }
        });
        // Toggles transparency and pushes the matching background to the widget right away.
        // Turning it on hides both widget backgrounds and the black-background settings row;
        // turning it off restores whichever background alpha2 selects.
        widget_backgroundtransparent.setOnClickListener(new View.OnClickListener() {//widget_backgroundtransparent
            @Override
            public void onClick(View v) {
                Context ctx= User_widgetsetting.this;
                SharedPreferences sp = ctx.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                int alpha = sp.getInt("alpha", 0);

                if(alpha == 0) {//点击的类型为关闭
                    setSwitchStatus(widget_backgroundtransparent_status, true);//按钮开启状态
                    widget_backgroundblack.setVisibility(View.GONE);
                    new Toast_TEXT(User_widgetsetting.this, "已开启", 0);//创建并显示Toast信息
                    Context ctx1 = User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                    //得到Editor后，写入需要保存的数据
                    editor.putInt("alpha", 1);
                    editor.apply();
//修改widget 当背景透明时，不管是哪个背景，都是透明的
                    RemoteViews views = new RemoteViews(getPackageName(),
                            R.layout.wid);
                    // The update is addressed by the provider's ComponentName, so it goes to every
                    // placed instance of wid rather than to a single widget id.
                    ComponentName widget = new ComponentName(User_widgetsetting.this, wid.class);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting.this);
                    views.setViewVisibility(R.id.widbackground,View.GONE);
                    views.setViewVisibility(R.id.widbackground2,View.GONE);
                    appWidgetManager.updateAppWidget(widget, views);
                } else {
                    setSwitchStatus(widget_backgroundtransparent_status, false);//按钮关闭状态
                    widget_backgroundblack.setVisibility(View.VISIBLE);
                    new Toast_TEXT(User_widgetsetting.this, "已关闭", 0);//创建并显示Toast信息
                    Context ctx1= User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                    //得到Editor后，写入需要保存的数据
                    editor.putInt("alpha", 0);
                    editor.apply();
                    // alpha2 is re-read after alpha is cleared so that the background the user
                    // chose earlier comes back. For example, alpha2=1 shows widbackground2 and
                    // hides widbackground; alpha2=0 shows widbackground.
                    Context ctx2= User_widgetsetting.this;
                    SharedPreferences sp2 = ctx2.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    int alpha2 = sp2.getInt("alpha2", 0);
                    //修改widget 当背景透明关闭时，按照当前的背景状态进行设置
                    RemoteViews views = new RemoteViews(getPackageName(),
                            R.layout.wid);
                    ComponentName widget = new ComponentName(User_widgetsetting.this, wid.class);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting.this);
                    if(alpha2 == 0) {//点击的类型为关闭
                        views.setViewVisibility(R.id.widbackground,View.VISIBLE);
                        views.setViewVisibility(R.id.widbackground2,View.GONE);
                    } else {
                        views.setViewVisibility(R.id.widbackground,View.GONE);
                        views.setViewVisibility(R.id.widbackground2,View.VISIBLE);
                    }
                    appWidgetManager.updateAppWidget(widget, views);
                }
            }
        });
        // Selects the widget's second background, but only for accounts whose "lv" in the "user"
        // preference file is 69 or more. lv defaults to 0, so a missing value counts as below the
        // threshold.
        widget_backgroundblack.setOnClickListener(new View.OnClickListener() {//widget_backgroundblack
            @Override
            public void onClick(View v) {
                Context ctx2= User_widgetsetting.this;
                SharedPreferences sp2 = ctx2.getSharedPreferences ("user",Context.MODE_PRIVATE);
                int lv = sp2.getInt("lv", 0);
                if(lv >= 69) {//plus用户
                    Context ctx= User_widgetsetting.this;
                    SharedPreferences sp = ctx.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    int alpha2 = sp.getInt("alpha2", 0);

                    // This row is only reachable while alpha is 0 (see 141), so switching to
                    // widbackground2 here cannot conflict with transparency.
                    if (alpha2 == 0) {//点击的类型为关闭
                        setSwitchStatus(widget_backgroundblack_status, true);//按钮开启状态
                        new Toast_TEXT(User_widgetsetting.this, "已开启", 0);//创建并显示Toast信息
                        Context ctx1 = User_widgetsetting.this;
                        SharedPreferences sp1 = ctx1.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp1.edit();//获取Editor
                        //得到Editor后，写入需要保存的数据
                        editor.putInt("alpha2", 1);
                        editor.apply();
//修改widget 当背景色开启时，切换为第二个背景
                        RemoteViews views = new RemoteViews(getPackageName(),
                                R.layout.wid);
                        ComponentName widget = new ComponentName(User_widgetsetting.this, wid.class);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting.this);
                        views.setViewVisibility(R.id.widbackground,View.GONE);
                        views.setViewVisibility(R.id.widbackground2,View.VISIBLE);
                        appWidgetManager.updateAppWidget(widget, views);
                    } else {
                        setSwitchStatus(widget_backgroundblack_status, false);//按钮关闭状态
                        new Toast_TEXT(User_widgetsetting.this, "已关闭", 0);//创建并显示Toast信息
                        Context ctx1 = User_widgetsetting.this;
                        SharedPreferences sp1 = ctx1.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp1.edit();//获取Editor
                        //得到Editor后，写入需要保存的数据
                        editor.putInt("alpha2", 0);
                        editor.apply();
//修改widget 当背景色关闭时，重新添加背景颜色
                        RemoteViews views = new RemoteViews(getPackageName(),
                                R.layout.wid);
                        ComponentName widget = new ComponentName(User_widgetsetting.this, wid.class);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting.this);
                        views.setViewVisibility(R.id.widbackground,View.VISIBLE);
                        views.setViewVisibility(R.id.widbackground2,View.GONE);
                        appWidgetManager.updateAppWidget(widget, views);
                    }
                } else {
                    setSwitchStatus(widget_backgroundblack_status, false);//按钮关闭状态
                    new Toast_TEXT(User_widgetsetting.this, "抱歉，本功能为PLUS会员专享", 0);//创建并显示Toast信息
                    Context ctx1 = User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                    //得到Editor后，写入需要保存的数据
                    editor.putInt("alpha2", 0);
                    editor.apply();
//修改widget 当背景色关闭时，重新添加背景颜色
                    RemoteViews views = new RemoteViews(getPackageName(),
                            R.layout.wid);
                    ComponentName widget = new ComponentName(User_widgetsetting.this, wid.class);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting.this);
                    views.setViewVisibility(R.id.widbackground,View.VISIBLE);
                    views.setViewVisibility(R.id.widbackground2,View.GONE);
                    appWidgetManager.updateAppWidget(widget, views);
                }
            }
        });
        // Same threshold check on "lv" as the background switch. Here logobj=1 means the logo view
        // widlogobj1 is hidden, and 0 means it is shown, which is also what repairWidget
        // reapplies.
        widget_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx2= User_widgetsetting.this;
                SharedPreferences sp2 = ctx2.getSharedPreferences ("user",Context.MODE_PRIVATE);
                int lv = sp2.getInt("lv", 0);
                if(lv >= 69) {//plus用户
                    Context ctx = User_widgetsetting.this;
                    SharedPreferences sp = ctx.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                    int logobj = sp.getInt("logobj", 0);

                    if (logobj == 0) {//点击的类型为关闭
                        setSwitchStatus(widget_logo_status, true);//按钮开启状态
                        new Toast_TEXT(User_widgetsetting.this, "已开启", 0);//创建并显示Toast信息
                        Context ctx1 = User_widgetsetting.this;
                        SharedPreferences sp1 = ctx1.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp1.edit();//获取Editor
                        //得到Editor后，写入需要保存的数据
                        editor.putInt("logobj", 1);
                        editor.apply();

//修改widget 当开关开启时，移除Logo
                        RemoteViews views = new RemoteViews(getPackageName(),
                                R.layout.wid);
                        ComponentName widget = new ComponentName(User_widgetsetting.this, wid.class);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting.this);
                        views.setViewVisibility(R.id.widlogobj1,View.GONE);
                        appWidgetManager.updateAppWidget(widget, views);

                    } else {
                        setSwitchStatus(widget_logo_status, false);//按钮关闭状态
                        new Toast_TEXT(User_widgetsetting.this, "已关闭", 0);//创建并显示Toast信息
                        Context ctx1 = User_widgetsetting.this;
                        SharedPreferences sp1 = ctx1.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp1.edit();//获取Editor
                        //得到Editor后，写入需要保存的数据
                        editor.putInt("logobj", 0);
                        editor.apply();

//修改widget 当开关关闭时，重新显示Logo
                        RemoteViews views = new RemoteViews(getPackageName(),
                                R.layout.wid);
                        ComponentName widget = new ComponentName(User_widgetsetting.this, wid.class);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting.this);
                        views.setViewVisibility(R.id.widlogobj1,View.VISIBLE);
                        appWidgetManager.updateAppWidget(widget, views);
                    }
                } else {
                    setSwitchStatus(widget_logo_status, false);//按钮关闭状态
                    new Toast_TEXT(User_widgetsetting.this, "抱歉，本功能为PLUS会员专享", 0);//创建并显示Toast信息
                    Context ctx1= User_widgetsetting.this;
                    SharedPreferences sp1 = ctx1.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();//获取Editor
                    //得到Editor后，写入需要保存的数据
                    editor.putInt("logobj", 0);
                    editor.apply();

//修改widget 非Plus用户，重新显示Logo
                    RemoteViews views = new RemoteViews(getPackageName(),
                            R.layout.wid);
                    ComponentName widget = new ComponentName(User_widgetsetting.this, wid.class);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting.this);
                    views.setViewVisibility(R.id.widlogobj1,View.VISIBLE);
                    appWidgetManager.updateAppWidget(widget, views);
                }
            }
        });
        // Opens the text-colour screen without waiting for a result. That screen stores its own
        // choice, and nothing here reads it back.
        widget_textcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(User_widgetsetting.this, User_widgetsetting_textcolor.class);//创建Intent对象，打开文字颜色设置
                startActivity(intent1);//启动Intent
            }
        });
        //点击修复组件
        RelativeLayout widget_repair = (RelativeLayout)findViewById(R.id.widget_repair);
        // Rebuilds the widget on demand through repairWidget.
        widget_repair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repairWidget();
            }
        });
    }
    //修复桌面组件
    public void repairWidget() {
        // 修复 桌面小部件
        RemoteViews views = new RemoteViews(getApplication().getPackageName(),
                R.layout.wid);
        // The application context is used for the package name and the ComponentName, so these
        // values do not depend on this activity's lifetime; the update again targets every
        // instance of wid.
        ComponentName widget = new ComponentName(getApplication(), wid.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        //给各按钮添加点击事件
        Intent buttonIntent = new Intent(User_widgetsetting.this, wid.class).
                setAction(UPDATA_STATUS_FROM_WIDGET_START);
        Intent buttonIntent2 = new Intent(User_widgetsetting.this, wid.class).
                setAction(UPDATA_STATUS_FROM_WIDGET_START2);
        Intent buttonIntent3 = new Intent(User_widgetsetting.this, wid.class).
                setAction(UPDATA_STATUS_FROM_WIDGET_START3);
        Intent buttonIntent4 = new Intent(User_widgetsetting.this, wid.class).
                setAction(UPDATA_STATUS_FROM_WIDGET_START4);
        Intent buttonIntent5 = new Intent(User_widgetsetting.this, wid.class).
                setAction(UPDATA_STATUS_FROM_WIDGET_START5);
        Intent buttonIntent6 = new Intent(User_widgetsetting.this, wid.class).
                setAction(UPDATA_STATUS_FROM_WIDGET_START6);
        // All six PendingIntents share request code 0. They still stay distinct because
        // Intent.filterEquals compares the action, and each action differs, so one binding does
        // not overwrite another.
        PendingIntent onAddControlWidgetClick = PendingIntent.getBroadcast(
                User_widgetsetting.this,
                0,
                buttonIntent,
                0);
        PendingIntent onAddControlWidgetClick2 = PendingIntent.getBroadcast(
                User_widgetsetting.this,
                0,
                buttonIntent2,
                0);
        PendingIntent onAddControlWidgetClick3 = PendingIntent.getBroadcast(
                User_widgetsetting.this,
                0,
                buttonIntent3,
                0);
        PendingIntent onAddControlWidgetClick4 = PendingIntent.getBroadcast(
                User_widgetsetting.this,
                0,
                buttonIntent4,
                0);
        PendingIntent onAddControlWidgetClick5 = PendingIntent.getBroadcast(
                User_widgetsetting.this,
                0,
                buttonIntent5,
                0);
        PendingIntent onAddControlWidgetClick6 = PendingIntent.getBroadcast(
                User_widgetsetting.this,
                0,
                buttonIntent6,
                0);
        // widclick through widclick5 get the first five actions, and control3 gets the sixth.
        views.setOnClickPendingIntent(R.id.widclick, onAddControlWidgetClick);
        views.setOnClickPendingIntent(R.id.widclick2, onAddControlWidgetClick2);
        views.setOnClickPendingIntent(R.id.widclick3, onAddControlWidgetClick3);
        views.setOnClickPendingIntent(R.id.widclick4, onAddControlWidgetClick4);
        views.setOnClickPendingIntent(R.id.widclick5, onAddControlWidgetClick5);
        views.setOnClickPendingIntent(R.id.control3, onAddControlWidgetClick6);
        //取运存中的背景值
        Context ctx = User_widgetsetting.this;
        // The background follows this precedence: alpha=1 hides both backgrounds whatever alpha2
        // holds; otherwise alpha2=0 shows widbackground and alpha2=1 shows widbackground2. The
        // same rule is used by the transparency and background handlers above.
        SharedPreferences sp = ctx.getSharedPreferences ("desclick",Context.MODE_PRIVATE);
        int alpha = sp.getInt("alpha", 0);
        int logobj = sp.getInt("logobj", 0);
        int alpha2 = sp.getInt("alpha2", 0);
        if(alpha == 1) {
            views.setViewVisibility(R.id.widbackground,View.GONE);
            views.setViewVisibility(R.id.widbackground2,View.GONE);
            appWidgetManager.updateAppWidget(widget, views);
        } else if (alpha2 == 0) {
            views.setViewVisibility(R.id.widbackground,View.VISIBLE);
            views.setViewVisibility(R.id.widbackground2,View.GONE);
        } else {
            views.setViewVisibility(R.id.widbackground,View.GONE);
            views.setViewVisibility(R.id.widbackground2,View.VISIBLE);
        }
        // logobj uses the same meaning as the logo handler: 0 shows widlogobj1, and any other
        // value hides it.
        if(logobj == 0) {
            views.setViewVisibility(R.id.widlogobj1,View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.widlogobj1,View.GONE);
        }

//写入widstore中的mean值
        Context ctx2 = User_widgetsetting.this;
        // A fixed string is stored under "mean" in the separate "widstore" preference file, which
        // other code is expected to read. apply() makes it visible in memory before the widget
        // updates below.
        SharedPreferences sp2 = ctx2.getSharedPreferences ("widstore",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp2.edit();//获取Editor
        //得到Editor后，写入需要保存的数据
        editor.putString("mean", "t6y8i6");
        editor.apply();
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(widget, views);
        // The toast is shown between the two pushes; both updateAppWidget calls return without
        // waiting for the launcher to redraw.
        new Toast_TEXT(User_widgetsetting.this, "修复完成，快去桌面查收吧", 0);
        //修复已完成
        views.setTextViewText(R.id.appwidget_text, "修复");
        views.setTextViewText(R.id.ybt, "Fixed");
        views.setTextViewText(R.id.ybyb, "修复已完成，\n再次点击即可开始使用。");
        views.setViewVisibility(R.id.widclick,View.GONE);
        views.setViewVisibility(R.id.widclick2,View.VISIBLE);
        views.setViewVisibility(R.id.control2,View.GONE);
        views.setViewVisibility(R.id.control3,View.GONE);
        appWidgetManager.updateAppWidget(widget, views);
    }

    /**设置开关的开启和关闭状态**/
    public void setSwitchStatus(ImageView statusView, boolean status) {
        if (statusView != null) {
            if (status) {// 设置打开图片
                statusView.setImageResource(R.mipmap.fm_ws_check);
            } else {// 设置关闭图片
                statusView.setImageResource(R.mipmap.fm_ws_uncheck);
            }
        }
    }
}
