/*
 * Drives a home-screen widget that shows vocabulary entries kept in SharedPreferences files,
 * reveals their meanings, plays their pronunciation and grades the user's answers. The
 * "recitemode" setting in "desclick" picks one of two modes. In mode 0 a static Timer calls
 * dataget at a fixed interval to step through, or randomly pick, "ciku_<title><n>" entries. In any
 * other mode, taps walk the day's plan in "today_<title>": the answer buttons change the entry's
 * "xuehui" level, and restudy reinserts the word later in the plan; once the plan runs out,
 * afterfinish cycles through "app_wordlist". Click intents are bound only in onUpdate, and
 * onReceive dispatches on their actions and then reapplies the look settings. State passes between
 * calls through static fields and through "widstore", whose "mean" value holds either a hidden
 * meaning or a marker string.
 */
package xml;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.brinotia.study.dertastudy.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class wid extends AppWidgetProvider {
    /**
     * Holds the player last created by govoice. Each call replaces it, and the listeners act on
     * the player handed to them rather than on this field.
     */
    static MediaPlayer mp;
    /**
     * wordhaoma is the number of the word on screen. It is set whenever a word is shown, and where
     * answers are graded it is also kept in widstore's "haoma", which the answer handlers read
     * back, so a restarted process still grades the entry on screen.
     */
    static int wordhaoma;
    /**
     * These six actions are the ones carried by the click intents built in onUpdate. START belongs
     * to widclick, START2 to widclick2, START3 to START5 to the widclick3 to widclick5 buttons,
     * and START6 to control3. onReceive compares the incoming action against each one to choose a
     * branch.
     */
    private static final String UPDATA_STATUS_FROM_WIDGET_START = "net.qingtian.UPDATA_STATUS_FROM_WIDGET_START";
    private static final String UPDATA_STATUS_FROM_WIDGET_START2 = "net.qingtian.UPDATA_STATUS_FROM_WIDGET_START2";
    private static final String UPDATA_STATUS_FROM_WIDGET_START3 = "net.qingtian.UPDATA_STATUS_FROM_WIDGET_START3";
    private static final String UPDATA_STATUS_FROM_WIDGET_START4 = "net.qingtian.UPDATA_STATUS_FROM_WIDGET_START4";
    private static final String UPDATA_STATUS_FROM_WIDGET_START5 = "net.qingtian.UPDATA_STATUS_FROM_WIDGET_START5";
    private static final String UPDATA_STATUS_FROM_WIDGET_START6 = "net.qingtian.UPDATA_STATUS_FROM_WIDGET_START6";
    /**
     * Task last scheduled on timer. It is replaced whenever a timer is created, in onUpdate or in
     * MyTimerTask.run.
     */
    private TimerTask myTask;
    /**
     * Static so that a later provider instance can cancel the timer that an earlier instance
     * started.
     */
    private static Timer timer;
    /**
     * Set only by onUpdate, for MyTimerTask, which has no context of its own. It stays null until
     * onUpdate has run.
     */
    public static Context contextonlyfortimer;
    /**
     * Read and cleared by MyTimerTask.run. Nothing in this class sets it to true.
     */
    public static boolean restarttimer;


    @Override
    public void onEnabled(Context context) {
        // 第一次添加Widget调用
    }

    @Override
    public void onDisabled(Context context) {
        // 删除最后一个widget时执行的方法
        super.onDisabled(context);
    }

    /**
     * Handles every broadcast sent to this provider. Standard widget broadcasts fall through to
     * super.onReceive, which passes updates on to onUpdate. With a non-null context and intent, it
     * runs the branch for the action on a fresh RemoteViews and then applies the background, logo
     * and colour settings, so each click redraw also carries the appearance.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            String action = intent.getAction();                         //获取点击动作
            ComponentName name = new ComponentName(context, wid.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // This RemoteViews holds only the changes made during this call. updateAppWidget(name,
            // views) pushes it to every instance of this provider.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wid);


            SharedPreferences storesettings_recitemode = context.getSharedPreferences("desclick", Context.MODE_PRIVATE);
            // The default of 1 means an unset preference selects plan mode, not timed mode.
            int recitemode = storesettings_recitemode.getInt("recitemode",1);
            // In timed mode only the background tap (advance) and widclick2 (play voice) do
            // anything. Every other action goes to super, and the visibility calls below run
            // whatever the action was.
            if (recitemode == 0) {
                if (UPDATA_STATUS_FROM_WIDGET_START.equals(action)) {
                    SharedPreferences storesettings_desclick = context.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                    int desclick = storesettings_desclick.getInt("desclick", 1);
                    storesettings_desclick.getInt("clickpa", 1);
                    // desclick defaults to 1, so a tap advances unless the setting has been turned
                    // off with 0.
                    if (desclick == 1) {
                        dataget(1, context);
                    }
                } else if (UPDATA_STATUS_FROM_WIDGET_START2.equals(action)) {
                    govoice(context);
                } else {
                    super.onReceive(context, intent);
                }
                // These run for every action in timed mode, so widclick stays tappable and both
                // answer rows stay hidden.
                views.setViewVisibility(R.id.widclick, View.VISIBLE);
                views.setViewVisibility(R.id.control2, View.GONE);
                views.setViewVisibility(R.id.control3, View.GONE);
                appWidgetManager.updateAppWidget(name, views);
            } else {
                // 获取当前时间
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // nowtime is the current instant written out in GMT+08, and format parses it back
                // in the device's default zone. time_long is therefore that GMT+08 wall-clock
                // reading taken as local time. On a device in GMT+0 at 00:00 UTC, nowtime reads
                // 08:00, so time_long is 8 hours ahead of now.getTime(); on a GMT+08 device the
                // two are equal.
                SimpleDateFormat timefor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                timefor.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                // 获取北京时间（GMT +8）
                Date now = new Date();
                String nowtime = timefor.format(now);
                // 将字符串转为时间戳

                Date d1 = null;
                try {
                    d1 = format.parse(nowtime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long time_long = d1.getTime();
                System.out.println(">>>>>>>>>>>>>>>>>>> wid >>>>>>"+d1.toString());

                // 目标日期
                SharedPreferences storesettings_daterecorded = context.getSharedPreferences("dakadayday", Context.MODE_PRIVATE);
                // A daterecorded of 0 (no key) is smaller than any current time, and so is a
                // guihua of 0. Either way the new-day prompt below is shown. Neither key is
                // written in this class.
                long daterecorded = storesettings_daterecorded.getLong("daterecorded", 0);
                int daterecorded_guihua = storesettings_daterecorded.getInt("guihua", 0);

                // This check runs before the action dispatch. Once the recorded time has passed,
                // every tap, including the answer buttons, shows the prompt instead of grading or
                // advancing.
                if (time_long > daterecorded || daterecorded_guihua == 0) {// 已过记录日期或尚未规划

                    views.setTextViewText(R.id.appwidget_text, "今天");
                    views.setTextViewText(R.id.ybt, "Today");
                    views.setTextViewText(R.id.ybyb, "已经新的一天啦，\n快去App内规划吧。");
                    // With widclick hidden and widclick2 shown, the next tap arrives as START2.
                    views.setViewVisibility(R.id.widclick, View.GONE);
                    views.setViewVisibility(R.id.widclick2, View.VISIBLE);
                    views.setViewVisibility(R.id.control2, View.GONE);
                    views.setViewVisibility(R.id.control3, View.GONE);
                    appWidgetManager.updateAppWidget(name, views);

                } else if (UPDATA_STATUS_FROM_WIDGET_START.equals(action)) {//背景点击

                    SharedPreferences storesettings_desclick = context.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                    int desclick = storesettings_desclick.getInt("desclick", 1);
                    int clickpa = storesettings_desclick.getInt("clickpa", 1);
                    // 并更新副件
                    if (desclick == 1) {
                        // In plan mode dataget hands off to load_word, which advances one slot, or
                        // redraws the current word when learninginapp is set.
                        dataget(1, context);
                    }
                } else if (UPDATA_STATUS_FROM_WIDGET_START2.equals(action)) {

                    views.setViewVisibility(R.id.widclick, View.GONE);
                    // cnvoice defaults to 1, so revealing a meaning also plays the word unless the
                    // setting is 0.
                    int cnvoice = context.getSharedPreferences("desclick", Context.MODE_PRIVATE).getInt("cnvoice", 1);
                    // "mean" holds either the hidden meaning of the current word or a marker
                    // string stored by onUpdate, load_word or the reveal branch below. The
                    // fallback text is matched below as well, so a missing key only plays the
                    // voice.
                    String cndesshow_YBYB = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).getString("mean", "小插件读取错误，重新试试吧");
                    System.out.println(">>>>>>>>>>>>>>> Wid Click - " + cndesshow_YBYB);
                    // t6y8i9 is stored once the meaning is on screen, both by the reveal branch
                    // below and by load_word when cnshow is 0. After that a tap only replays the
                    // sound.
                    if (cndesshow_YBYB.equals("t6y8i9")) {//释义已显示，点击播放声音
                        govoice(context);
                    } else if (cndesshow_YBYB.equals("小插件读取错误，重新试试吧")) {
                        govoice(context);
                    } else if (cndesshow_YBYB.equals("t6y8i7")) {
                        // Shows a busy notice and leaves "mean" unchanged, so every tap repeats
                        // this screen until "mean" is replaced.
                        views.setTextViewText(R.id.appwidget_text, "请等待");
                        views.setTextViewText(R.id.ybt, "Wait please");
                        views.setTextViewText(R.id.ybyb, "小插件还在执行任务呢！\n叫你别点你还点！\n要是卡死了你能负责吗！");
                        views.setViewVisibility(R.id.widclick, View.GONE);
                        views.setViewVisibility(R.id.widclick2, View.VISIBLE);
                        views.setViewVisibility(R.id.control2, View.GONE);
                        views.setViewVisibility(R.id.control3, View.GONE);
                        appWidgetManager.updateAppWidget(name, views);
                    } else if ((cndesshow_YBYB.equals("t6y8i8"))) {
                        // t6y8i8 is what onUpdate stores with the welcome screen, so the first tap
                        // after an update loads a word.
                        dataget(1, context);
                    } else if (cndesshow_YBYB.equals("t6y8i6")) {
                        // t6y8i6 takes the same route as t6y8i8 and loads a word.
                        dataget(1, context);
                    } else {
                        // Any other value is taken as a hidden meaning. It is shown, "mean" is
                        // switched to t6y8i9 so the next tap only plays sound, and the control2
                        // answer row is made visible.
                        views.setTextViewText(R.id.ybyb, cndesshow_YBYB);
                        SharedPreferences.Editor editor = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).edit();
                        editor.putString("mean", "t6y8i9");
                        editor.apply();
                        // The first push shows the meaning. The second push sends the same views
                        // again, still holding that text, with control2 visibility added.
                        appWidgetManager.updateAppWidget(name, views);
                        views.setViewVisibility(R.id.control2, View.VISIBLE);
                        views.setViewVisibility(R.id.control3, View.GONE);
                        appWidgetManager.updateAppWidget(name, views);
                        if (cnvoice == 1) {
                            govoice(context);
                        }
                    }

                } else if (UPDATA_STATUS_FROM_WIDGET_START3.equals(action)) {//回答熟悉

                    // continue_good grades the word on screen as known and then loads the next
                    // slot through dataget.
                    continue_good(context);

                } else if (UPDATA_STATUS_FROM_WIDGET_START4.equals(action)) {
                    // 无操作

                } else if (UPDATA_STATUS_FROM_WIDGET_START5.equals(action)) {//回答不熟

                    // continue_bad counts a miss, lowers the word's level, reinserts it sooner in
                    // the plan and then loads the next slot.
                    continue_bad(context);

                } else if (UPDATA_STATUS_FROM_WIDGET_START6.equals(action)) {//取消

                    // Puts the text saved in "mean" back into ybyb. The visibility changes made
                    // after this push still reach the widget, because the same views object is
                    // pushed again by the appearance updates at the end of this method.
                    String cndesshow_YBYB = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).getString("mean", "小插件读取错误，重新试试吧");
                    views.setTextViewText(R.id.ybyb, cndesshow_YBYB);
                    appWidgetManager.updateAppWidget(name, views);
                    views.setViewVisibility(R.id.control2, View.VISIBLE);
                    views.setViewVisibility(R.id.control3, View.GONE);

                } else {

                    super.onReceive(context, intent);
                }

            }


            // These settings are applied after every handled action. An "alpha" of 1 hides both
            // backgrounds; otherwise "alpha2" chooses which of the two is shown.
            SharedPreferences storesettings_desclick = context.getSharedPreferences("desclick", Context.MODE_PRIVATE);
            int background = storesettings_desclick.getInt("alpha", 0);
            int background2 = storesettings_desclick.getInt("alpha2", 0);
            int logobj = storesettings_desclick.getInt("logobj", 0);
            int txcolor = storesettings_desclick.getInt("txcolor", 0);
            // background == 1全透明

            if (background == 1) {
                // 直接全透明了，全不显示
                views.setViewVisibility(R.id.widbackground, View.GONE);
                views.setViewVisibility(R.id.widbackground2, View.GONE);
                appWidgetManager.updateAppWidget(name, views);
            } else {
                if (background2 == 0) {
                    views.setViewVisibility(R.id.widbackground, View.VISIBLE);
                    views.setViewVisibility(R.id.widbackground2, View.GONE);
                } else {
                    views.setViewVisibility(R.id.widbackground, View.GONE);
                    views.setViewVisibility(R.id.widbackground2, View.VISIBLE);
                }

            }
            // A "logobj" of 0, the default, shows the logo; any other value hides it.
            if (logobj == 0) {
                views.setViewVisibility(R.id.widlogobj1, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.widlogobj1, View.GONE);
            }
            appWidgetManager.updateAppWidget(name, views);

            // txcolor values 0 to 3 apply one of four colour resources to the same seven views.
            // Any other value sets no colour in this call.
            if (txcolor == 0) {//默认
                views.setTextColor(R.id.appwidget_text, context.getResources().getColor(R.color.widwhite));
                views.setTextColor(R.id.ybt, context.getResources().getColor(R.color.widwhite));
                views.setTextColor(R.id.ybyb, context.getResources().getColor(R.color.widwhite));
                views.setTextColor(R.id.widlogobj1, context.getResources().getColor(R.color.widwhite));
                views.setTextColor(R.id.widclick3, context.getResources().getColor(R.color.widwhite));
                views.setTextColor(R.id.widclick4, context.getResources().getColor(R.color.widwhite));
                views.setTextColor(R.id.widclick5, context.getResources().getColor(R.color.widwhite));
                appWidgetManager.updateAppWidget(name, views);
            } else if (txcolor == 1) {//黑色
                views.setTextColor(R.id.appwidget_text, context.getResources().getColor(R.color.widblack));
                views.setTextColor(R.id.ybt, context.getResources().getColor(R.color.widblack));
                views.setTextColor(R.id.ybyb, context.getResources().getColor(R.color.widblack));
                views.setTextColor(R.id.widlogobj1, context.getResources().getColor(R.color.widblack));
                views.setTextColor(R.id.widclick3, context.getResources().getColor(R.color.widblack));
                views.setTextColor(R.id.widclick4, context.getResources().getColor(R.color.widblack));
                views.setTextColor(R.id.widclick5, context.getResources().getColor(R.color.widblack));
                appWidgetManager.updateAppWidget(name, views);
            } else if (txcolor == 2) {//黄色
                views.setTextColor(R.id.appwidget_text, context.getResources().getColor(R.color.widyellow));
                views.setTextColor(R.id.ybt, context.getResources().getColor(R.color.widyellow));
                views.setTextColor(R.id.ybyb, context.getResources().getColor(R.color.widyellow));
                views.setTextColor(R.id.widlogobj1, context.getResources().getColor(R.color.widyellow));
                views.setTextColor(R.id.widclick3, context.getResources().getColor(R.color.widyellow));
                views.setTextColor(R.id.widclick4, context.getResources().getColor(R.color.widyellow));
                views.setTextColor(R.id.widclick5, context.getResources().getColor(R.color.widyellow));
                appWidgetManager.updateAppWidget(name, views);
            } else if (txcolor == 3) {//绿色
                views.setTextColor(R.id.appwidget_text, context.getResources().getColor(R.color.widgreen));
                views.setTextColor(R.id.ybt, context.getResources().getColor(R.color.widgreen));
                views.setTextColor(R.id.ybyb, context.getResources().getColor(R.color.widgreen));
                views.setTextColor(R.id.widlogobj1, context.getResources().getColor(R.color.widgreen));
                views.setTextColor(R.id.widclick3, context.getResources().getColor(R.color.widgreen));
                views.setTextColor(R.id.widclick4, context.getResources().getColor(R.color.widgreen));
                views.setTextColor(R.id.widclick5, context.getResources().getColor(R.color.widgreen));
                appWidgetManager.updateAppWidget(name, views);
            }

        } else {
            // With a null context or intent nothing here can run, so the broadcast goes straight
            // to super.
            super.onReceive(context, intent);
        }
    }

    /**
     * Runs on widget update broadcasts. It keeps the context for the timer, draws the welcome
     * screen, stores the t6y8i8 marker, binds all six click intents, applies the look settings
     * and, in timed mode, replaces the static timer.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        contextonlyfortimer = context;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wid);
        ComponentName name = new ComponentName(context, wid.class);


        // 更新Widget

        views.setTextViewText(R.id.appwidget_text, "欢迎");
        views.setTextViewText(R.id.ybt, "Hello");
        views.setTextViewText(R.id.ybyb, "欢迎您来到桌面单词，\n点击以开始你的初次体验吧~\n若重复出现欢迎界面，\n请联系小林进行报错。");
        // widclick is hidden, so the first tap goes through widclick2 to the t6y8i8 branch in
        // onReceive and loads a word.
        views.setViewVisibility(R.id.widclick, View.GONE);
        views.setViewVisibility(R.id.widclick2, View.VISIBLE);
        views.setViewVisibility(R.id.control2, View.GONE);
        views.setViewVisibility(R.id.control3, View.GONE);
        // This first push carries no click intents. The final push at the end sends the same views
        // with them attached.
        appWidgetManager.updateAppWidget(name, views);

        SharedPreferences.Editor editor = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).edit();
        // Marks the welcome state, so the first START2 click in plan mode calls dataget instead of
        // showing text as a meaning.
        editor.putString("mean", "t6y8i8");
        editor.apply();


        // 绑定点击相应pendingIntent
        Intent clickIntent = new Intent(context, wid.class).setAction(UPDATA_STATUS_FROM_WIDGET_START);
        Intent clickIntent2 = new Intent(context, wid.class).setAction(UPDATA_STATUS_FROM_WIDGET_START2);
        Intent clickIntent3 = new Intent(context, wid.class).setAction(UPDATA_STATUS_FROM_WIDGET_START3);
        Intent clickIntent4 = new Intent(context, wid.class).setAction(UPDATA_STATUS_FROM_WIDGET_START4);
        Intent clickIntent5 = new Intent(context, wid.class).setAction(UPDATA_STATUS_FROM_WIDGET_START5);
        Intent clickIntent6 = new Intent(context, wid.class).setAction(UPDATA_STATUS_FROM_WIDGET_START6);


        // All six share request code 0 but differ in action. Intent.filterEquals compares actions,
        // so each one gets its own PendingIntent instead of replacing another.
        PendingIntent pi1 = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
        PendingIntent pi2 = PendingIntent.getBroadcast(context, 0, clickIntent2, 0);
        PendingIntent pi3 = PendingIntent.getBroadcast(context, 0, clickIntent3, 0);
        PendingIntent pi4 = PendingIntent.getBroadcast(context, 0, clickIntent4, 0);
        PendingIntent pi5 = PendingIntent.getBroadcast(context, 0, clickIntent5, 0);
        PendingIntent pi6 = PendingIntent.getBroadcast(context, 0, clickIntent6, 0);
        //setOnClickPendingIntent


        views.setOnClickPendingIntent(R.id.widclick, pi1);
        views.setOnClickPendingIntent(R.id.widclick2, pi2);
        views.setOnClickPendingIntent(R.id.widclick3, pi3);
        views.setOnClickPendingIntent(R.id.widclick4, pi4);
        views.setOnClickPendingIntent(R.id.widclick5, pi5);
        // The cancel action goes to control3, which onReceive's START6 branch handles.
        views.setOnClickPendingIntent(R.id.control3, pi6);

        // 根据设置显示背景和标志
        SharedPreferences storesettings_desclick = context.getSharedPreferences("desclick", Context.MODE_PRIVATE);

        int background = storesettings_desclick.getInt("alpha", 0);
        int background2 = storesettings_desclick.getInt("alpha2", 0);
        int logobj = storesettings_desclick.getInt("logobj", 0);
        // 1全透明
        if (background == 0) {
            if (background2 == 0) {
                views.setViewVisibility(R.id.widbackground, View.VISIBLE);
                views.setViewVisibility(R.id.widbackground2, View.GONE);
            } else {
                views.setViewVisibility(R.id.widbackground, View.GONE);
                views.setViewVisibility(R.id.widbackground2, View.VISIBLE);
            }
        } else {
            views.setViewVisibility(R.id.widbackground, View.GONE);
        }
        if (logobj == 0) {
            views.setViewVisibility(R.id.widlogobj1, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.widlogobj1, View.GONE);
        }
        // Only timed mode starts a timer. In plan mode, a timer left from an earlier timed-mode
        // update keeps firing, but its task checks recitemode on every run and does nothing.
        int recitemode = storesettings_desclick.getInt("recitemode",1);
        if (recitemode == 0) {
            SharedPreferences storesettings_despin = context.getSharedPreferences("despin", Context.MODE_PRIVATE);
            // 按设置的间隔定时切换单词
            // Each update gets a new provider instance, so the timer is static and the previous
            // one is cancelled here.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // "despin" is the interval in milliseconds, with a default of 60000, one minute. A
            // delay of 0 loads the first word at once, on the Timer's own background thread.
            int time = storesettings_despin.getInt("despin", 60000);
            myTask = new MyTimerTask();
            timer.schedule(myTask, 0, time);
        }
        int txcolor = storesettings_desclick.getInt("txcolor", 0);
        if (txcolor == 0) {//默认
            views.setTextColor(R.id.appwidget_text, context.getResources().getColor(R.color.widwhite));
            views.setTextColor(R.id.ybt, context.getResources().getColor(R.color.widwhite));
            views.setTextColor(R.id.ybyb, context.getResources().getColor(R.color.widwhite));
            views.setTextColor(R.id.widlogobj1, context.getResources().getColor(R.color.widwhite));
            views.setTextColor(R.id.widclick3, context.getResources().getColor(R.color.widwhite));
            views.setTextColor(R.id.widclick4, context.getResources().getColor(R.color.widwhite));
            views.setTextColor(R.id.widclick5, context.getResources().getColor(R.color.widwhite));
            appWidgetManager.updateAppWidget(name, views);
        } else if (txcolor == 1) {//黑色
            views.setTextColor(R.id.appwidget_text, context.getResources().getColor(R.color.widblack));
            views.setTextColor(R.id.ybt, context.getResources().getColor(R.color.widblack));
            views.setTextColor(R.id.ybyb, context.getResources().getColor(R.color.widblack));
            views.setTextColor(R.id.widlogobj1, context.getResources().getColor(R.color.widblack));
            views.setTextColor(R.id.widclick3, context.getResources().getColor(R.color.widblack));
            views.setTextColor(R.id.widclick4, context.getResources().getColor(R.color.widblack));
            views.setTextColor(R.id.widclick5, context.getResources().getColor(R.color.widblack));
            appWidgetManager.updateAppWidget(name, views);
        } else if (txcolor == 2) {//黄色
            views.setTextColor(R.id.appwidget_text, context.getResources().getColor(R.color.widyellow));
            views.setTextColor(R.id.ybt, context.getResources().getColor(R.color.widyellow));
            views.setTextColor(R.id.ybyb, context.getResources().getColor(R.color.widyellow));
            views.setTextColor(R.id.widlogobj1, context.getResources().getColor(R.color.widyellow));
            views.setTextColor(R.id.widclick3, context.getResources().getColor(R.color.widyellow));
            views.setTextColor(R.id.widclick4, context.getResources().getColor(R.color.widyellow));
            views.setTextColor(R.id.widclick5, context.getResources().getColor(R.color.widyellow));
            appWidgetManager.updateAppWidget(name, views);
        } else if (txcolor == 3) {//绿色
            views.setTextColor(R.id.appwidget_text, context.getResources().getColor(R.color.widgreen));
            views.setTextColor(R.id.ybt, context.getResources().getColor(R.color.widgreen));
            views.setTextColor(R.id.ybyb, context.getResources().getColor(R.color.widgreen));
            views.setTextColor(R.id.widlogobj1, context.getResources().getColor(R.color.widgreen));
            views.setTextColor(R.id.widclick3, context.getResources().getColor(R.color.widgreen));
            views.setTextColor(R.id.widclick4, context.getResources().getColor(R.color.widgreen));
            views.setTextColor(R.id.widclick5, context.getResources().getColor(R.color.widgreen));
            appWidgetManager.updateAppWidget(name, views);
        }

        // 告诉AppWidgetManager更新 Widget 服务，刷新 Widget
        appWidgetManager.updateAppWidget(name, views);
    }


    /**
     * Advances to the next word. In timed mode position is added to the last shown number, so with
     * a desnowxuhao of 5 and a position of 1 it reads file "ciku_<title>6". In plan mode the work
     * goes to load_word with a fixed step, ignoring position.
     */
    public void dataget(int position, Context context) {
        SharedPreferences storesettings_last = context.getSharedPreferences("desclick", Context.MODE_PRIVATE);
        int recitemode = storesettings_last.getInt("recitemode",1);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wid);
            final ComponentName name = new ComponentName(context, wid.class);
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            if (recitemode==0) {
                SharedPreferences ten3500 = context.getSharedPreferences("ten3500", Context.MODE_PRIVATE);
                String nowtitle = ten3500.getString("nowtitle", "");
                // index is the next one in order, the last shown xuhao plus position. size is the
                // upper bound.
                int index = ten3500.getInt("desnowxuhao", 0) + position;
                // A size of 0, the default, means no index passes the check below, so nothing is
                // shown.
                int size = ten3500.getInt("size", 0);
                SharedPreferences ciku;

                SharedPreferences storesettings_last3 = context.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                int luan = storesettings_last3.getInt("luan", 0);


                // "luan" 0, the default, steps through entries in order; any other value picks one
                // at random.
                if (luan==0) {
                    //顺序
                    ciku = context.getSharedPreferences("ciku_" + nowtitle + index, Context.MODE_PRIVATE);
                } else {
                    //随机
                    Random rand = new Random();
                    // Math.max keeps nextInt from getting 0, which would throw when size is 0. The
                    // random entry runs from 1 to size, as the entries are numbered, and becomes index
                    // for the bounds check below.
                    index = rand.nextInt(Math.max(size, 1)) + 1;
                    ciku = context.getSharedPreferences("ciku_" + nowtitle + index, Context.MODE_PRIVATE);
                }

                // Only 1..size is valid for index. Outside that range no word is shown, but the click
                // areas are still reset below.
                if (index <= size && index != 0) {
                    // A xuhao of -99 means the entry file or its key is missing, because getInt
                    // then returns the given default.
                    int xuhao = ciku.getInt("xuhao", -99);
                    String word = ciku.getString("word", "");
                    String yb = ciku.getString("yb", "");
                    String mean = ciku.getString("mean", "");
                    if (xuhao == -99) {
                        views.setTextViewText(R.id.appwidget_text, "Error");
                        views.setTextViewText(R.id.ybt, "oops..");
                        views.setTextViewText(R.id.ybyb, "暂无单词");
                        appWidgetManager.updateAppWidget(name, views);
                    } else {
                        views.setTextViewText(R.id.appwidget_text, word);

                        views.setTextViewText(R.id.ybt, yb);
                        views.setTextViewText(R.id.ybyb, mean);
                        appWidgetManager.updateAppWidget(name, views);

                        // Keeps the shown entry's number for the grading methods. Timed mode does
                        // not write it to widstore "haoma".
                        wordhaoma = xuhao;

                        SharedPreferences.Editor editor = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).edit();
                        editor.putString("word", word);//widstore
                        editor.apply();

                        SharedPreferences storesettings_content = context.getSharedPreferences("ten3500", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_update = storesettings_content.edit();

                        // desnowxuhao is taken from the entry's own xuhao, not from index, so
                        // after a random pick the next sequential step continues from there. With
                        // a size of 100 and a desnowxuhao of 100, the next index is 101, which
                        // fails the check, so sequential play stops at the last entry.
                        editor_update.putInt("desnowxuhao", xuhao);
                        editor_update.apply();
                    }
                }

                // Both click areas are shown here. In timed mode START3 to START6 have no branch
                // of their own and go to super.onReceive.
                views.setViewVisibility(R.id.widclick, View.VISIBLE);
                views.setViewVisibility(R.id.widclick2, View.VISIBLE);
                views.setViewVisibility(R.id.control2, View.GONE);
                views.setViewVisibility(R.id.control3, View.GONE);
                appWidgetManager.updateAppWidget(name, views);
            } else {
                SharedPreferences storesettings_savehaoma2 = context.getSharedPreferences("widstore", Context.MODE_PRIVATE);
                // A nonzero "learninginapp" redraws the current plan slot (position 0) and is then
                // reset to 0, so the next tap advances again.
                int learninginapp = storesettings_savehaoma2.getInt("learninginapp", 0);
                if (learninginapp == 0) {
                    load_word(context, 1);// 翻到下一个
                } else {

                    load_word(context, 0);// 显示当前单词

                    SharedPreferences.Editor editor = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).edit();
                    editor.putInt("learninginapp", 0);
                    editor.apply();
                }
            }

    }

    /**
     * Draws slot nownum + position of today's plan. "today_<title>" maps slots today1 to todayN,
     * where N is todaynum, to entry numbers, and nownum is the slot last shown. For example, with
     * nownum 3 and position 1 it reads slot 4, takes haoma from "today4" and loads
     * "ciku_<title><haoma>".
     */
    public void load_word(Context context, int position) {
        SharedPreferences ten3500 = context.getSharedPreferences("ten3500", Context.MODE_PRIVATE);
        String nowtitle = ten3500.getString("nowtitle", "");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wid);
        final ComponentName name = new ComponentName(context, wid.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        SharedPreferences storesettings_last = context.getSharedPreferences("today_" + nowtitle, Context.MODE_PRIVATE);
        // Both counters default to 1, so an empty plan reads slot 2 on the first advance and finds
        // todaynum < nownum.
        int todaynum = storesettings_last.getInt("todaynum", 1);
        int nownum = storesettings_last.getInt("nownum", 1) + position;
        // An empty title means no word list is selected. nownum is still saved below, so each tap
        // raises it by position.
        if (nowtitle.equals("")) {
            views.setTextViewText(R.id.appwidget_text, "无单词");
            views.setTextViewText(R.id.ybt, "No words");
            views.setTextViewText(R.id.ybyb, "请前往APP下载词库后再进行使用");
            views.setViewVisibility(R.id.widclick, View.VISIBLE);
            views.setViewVisibility(R.id.widclick2, View.GONE);
            views.setViewVisibility(R.id.control2, View.GONE);
            views.setViewVisibility(R.id.control3, View.GONE);
            appWidgetManager.updateAppWidget(name, views);

            SharedPreferences.Editor editor = context.getSharedPreferences("today_" + nowtitle, Context.MODE_PRIVATE).edit();
            editor.putInt("nownum", nownum);
            editor.apply();

            SharedPreferences.Editor editor2 = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).edit();
            editor2.putString("word", "Oops");//widstore
            editor2.apply();

        } else {
            // An empty slot gives a haoma of 0, which names file "ciku_<title>0".
            int haoma = storesettings_last.getInt("today" + nownum, 0);
            System.out.println(nownum + " " + haoma);
            SharedPreferences storesettings_last2 = context.getSharedPreferences("ciku_" + nowtitle + haoma, Context.MODE_PRIVATE);
            String today_word = storesettings_last2.getString("word", "");
            String today_yb = storesettings_last2.getString("yb", "");
            String today_mean = storesettings_last2.getString("mean", "");


            // Past the end of today's list, the first call shows the finished screen, sets
            // todayfinishsee and saves nownum past the end, as ten3500 does. Later calls move on to
            // rolling review and do not save nownum, so each lands past the end again.
            if (todaynum < nownum) {//单词学完了
                SharedPreferences storesettings_savehaoma2 = context.getSharedPreferences("widstore", Context.MODE_PRIVATE);
                int todayfinishsee = storesettings_savehaoma2.getInt("todayfinishsee", 0);
                if (todayfinishsee == 1) {
                    afterfinish(context);// 滚动复习下一个单词
                } else {

                    views.setTextViewText(R.id.appwidget_text, "恭喜");
                    views.setTextViewText(R.id.ybt, "Finished");
                    views.setTextViewText(R.id.ybyb, "今日任务已完成\n去休息一下吧");
                    views.setViewVisibility(R.id.widclick, View.VISIBLE);
                    views.setViewVisibility(R.id.widclick2, View.GONE);
                    views.setViewVisibility(R.id.control2, View.GONE);
                    views.setViewVisibility(R.id.control3, View.GONE);

                    SharedPreferences.Editor editor = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).edit();
                    editor.putString("word", "OK");//widstore
                    editor.putInt("todayfinishsee", 1);
                    editor.apply();
                    context.getSharedPreferences("today_" + nowtitle, Context.MODE_PRIVATE).edit().putInt("nownum", nownum).apply();

                    //更新view
                    appWidgetManager.updateAppWidget(name, views);
                }
            } else {
                SharedPreferences storesettings_desclick = context.getSharedPreferences("desclick", Context.MODE_PRIVATE);
                // cnshow defaults to 1, so meanings start hidden. ybyb shows a prompt while the
                // real meaning waits in "mean" for the widclick2 tap.
                int cnshow = storesettings_desclick.getInt("cnshow", 1);// 0直接显示释义

                views.setTextViewText(R.id.appwidget_text, today_word);
                SharedPreferences.Editor editor = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).edit();
                editor.putString("word", today_word);//widstore
                editor.putInt("haoma", haoma);
                editor.apply();

                views.setTextViewText(R.id.ybt, today_yb);
                if (cnshow == 0) {
                    views.setTextViewText(R.id.ybyb, today_mean);
                    // When the meaning is already on screen, the t6y8i9 marker is stored so the
                    // next widclick2 tap only plays sound. The same editor is applied again to
                    // write this extra key.
                    editor.putString("mean", "t6y8i9");
                    editor.apply();
                } else {
                    views.setTextViewText(R.id.ybyb, "任意点击查看释义");
                    editor.putString("mean", today_mean);
                    editor.apply();
                }

                SharedPreferences.Editor editor2 = context.getSharedPreferences("today_" + nowtitle, Context.MODE_PRIVATE).edit();
                // Saving nownum makes the next call with position 1 move to the following slot.
                // Grading relies on this, because restudy inserts relative to the saved nownum.
                editor2.putInt("nownum", nownum);
                editor2.apply();

                // Set together with widstore "haoma" above, so the grading methods find this entry
                // whether or not the process has been restarted.
                wordhaoma = haoma;
                views.setViewVisibility(R.id.widclick, View.GONE);
                views.setViewVisibility(R.id.widclick2, View.VISIBLE);
                // The answer row control2 appears at once only when the meaning is already shown.
                // Otherwise the reveal branch in onReceive shows it on the next tap.
                if (cnshow == 0) {
                    views.setViewVisibility(R.id.control2, View.VISIBLE);
                    views.setViewVisibility(R.id.control3, View.GONE);
                } else {
                    views.setViewVisibility(R.id.control2, View.GONE);
                    views.setViewVisibility(R.id.control3, View.GONE);
                }
                //更新view
                appWidgetManager.updateAppWidget(name, views);
            }
        }

    }

    /**
     * Grades the current word as known. xuehui is stored one higher; at level 3 the word is
     * recorded as passed, and at lower levels it is reinserted further ahead in today's plan the
     * higher its level was. For example, a level of 1 is stored as 2, and restudy with hou 4
     * places the word in slot nownum + 5. Levels above 3 are stored one higher with nothing else
     * done.
     */
    public void all_continue(Context context, int xuehui) {

        // The entry is located by the current title plus wordhaoma, the same key scheme dataget
        // and load_word use.
        SharedPreferences storesettings_last = context.getSharedPreferences("ciku_" + context.getSharedPreferences("ten3500", Context.MODE_PRIVATE).getString("nowtitle", "") + wordhaoma, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storesettings_last.edit();
        editor.putInt("xuehui", xuehui + 1);
        editor.apply();

        if (xuehui == 3) {
            //最终，过及格线
            addpasstime(context, wordhaoma);
        } else if (xuehui == 2) {
            restudy(context, 6);//排到第7个
        } else if (xuehui == 1) {
            restudy(context, 4);//排到第5个
        } else if (xuehui == 0) {
            restudy(context, 3);//排到第4个
        }

    }

    /**
     * Grades the current word as missed. The miss count is raised first, then the level drops (3
     * to 1, 2 to 1, 1 to 0, 0 stays 0) and the word returns sooner. Levels 3 and 2 go to slot
     * nownum + 4, level 1 to nownum + 3 and level 0 to nownum + 2. For levels above 3 only the
     * miss is counted.
     */
    public void all_bad(Context context, int xuehui) {

        SharedPreferences storesettings_last = context.getSharedPreferences("ciku_" + context.getSharedPreferences("ten3500", Context.MODE_PRIVATE).getString("nowtitle", "") + wordhaoma, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storesettings_last.edit();

        // The miss is counted by the word's spelling, read from the same entry file before its
        // level changes.
        addwrongtime(context, wordhaoma);

        if (xuehui == 3) {
            //跳熟悉度
            int newxuehui = xuehui - 2;
            editor.putInt("xuehui", newxuehui);
            editor.apply();
            restudy(context, 3);

        } else if (xuehui == 2) {
            int newxuehui = xuehui - 1;
            editor.putInt("xuehui", newxuehui);
            editor.apply();
            restudy(context, 3);
        } else if (xuehui == 1) {
            int newxuehui = xuehui - 1;
            editor.putInt("xuehui", newxuehui);
            editor.apply();
            restudy(context, 2);
        } else if (xuehui == 0) {
            int newxuehui = xuehui;
            editor.putInt("xuehui", newxuehui);
            editor.apply();
            restudy(context, 1);
        }
    }


    public void continue_good(Context context) {
        // Reloads the entry number from widstore "haoma", keeping the static value when the key is
        // absent. The level is then read from that entry's file.
        wordhaoma = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).getInt("haoma", wordhaoma);
        SharedPreferences storesettings_last = context.getSharedPreferences("ciku_" + context.getSharedPreferences("ten3500", Context.MODE_PRIVATE).getString("nowtitle", "") + wordhaoma, Context.MODE_PRIVATE);
        int xuehui = storesettings_last.getInt("xuehui", 0);
        all_continue(context, xuehui);
        // Grading must come before dataget. restudy inserts relative to the saved nownum, and
        // dataget then advances to nownum + 1, which is the slot that follows the one just graded.
        dataget(1, context);
    }

    public void continue_bad(Context context) {
        // Loads the entry number the same way continue_good does, so both buttons grade the same
        // entry.
        wordhaoma = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).getInt("haoma", wordhaoma);

        SharedPreferences storesettings_last = context.getSharedPreferences("ciku_" + context.getSharedPreferences("ten3500", Context.MODE_PRIVATE).getString("nowtitle", "") + wordhaoma, Context.MODE_PRIVATE);
        int xuehui = storesettings_last.getInt("xuehui", 0);
        all_bad(context, xuehui);
        dataget(1, context);


    }

    /**
     * Inserts wordhaoma into today's plan at slot order = nownum + hou + 1, moves slots order to
     * todaynum up by one and raises todaynum by one. For example, with nownum 2, todaynum 10 and
     * hou 3, order is 6: slots 10 to 6 move to 11 to 7, slot 6 gets the word, and todaynum becomes
     * 11.
     */
    public void restudy(Context context, int hou) {
        String nowtitle = context.getSharedPreferences("ten3500", Context.MODE_PRIVATE).getString("nowtitle", "");
        SharedPreferences storesettings_last = context.getSharedPreferences("today_" + nowtitle, Context.MODE_PRIVATE);
        int nownum = storesettings_last.getInt("nownum", 1);
        int todaynum = storesettings_last.getInt("todaynum", 1);
        int order = nownum + hou + 1;

        SharedPreferences.Editor editor = context.getSharedPreferences("today_" + nowtitle, Context.MODE_PRIVATE).edit();


        // The test order - 1 > todaynum means order is past todaynum + 1. There are no slots to
        // move, so the word is appended at todaynum + 1. With nownum 9, todaynum 10 and hou 6,
        // order is 16 and the word goes to slot 11.
        if (order - 1 > todaynum) {
            editor.putInt("today" + (todaynum + 1), wordhaoma);//相当于add
            editor.apply();

        } else {
            // Moving slots from the top down copies each one before it is overwritten. With apply,
            // the in-memory values that storesettings_last reads already include the earlier
            // writes.
            for (int i = todaynum; i >= order; i--) {
                //插入
                int haoma0 = storesettings_last.getInt("today" + i, 0);
                editor.putInt("today" + (i + 1), haoma0);
                editor.apply();
            }
            editor.putInt("today" + order, wordhaoma);
            editor.apply();
        }


        todaynum = todaynum + 1;
        editor.putInt("todaynum", todaynum);
        editor.apply();

    }

    /**
     * Plays the word stored in widstore "word" by streaming audio from a remote dictionary voice
     * URL, with the word escaped by Uri.encode. A "usuk" of 0 uses the default voice; any other
     * value adds type=2. An empty word only logs.
     */
    public void govoice(Context context) {
        String word = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).getString("word", "Oops");//widstore
        Uri uri;
        if (word.equals("")) {//widstore
            System.out.println(">>>>>>>>>>>>>>> Govoice - i1 null.");
        } else {
            SharedPreferences voice = context.getSharedPreferences("usuk", Context.MODE_PRIVATE);
            int isSelectUsOrUk = voice.getInt("usuk", 0);
            if (isSelectUsOrUk == 0) {
                uri = Uri.parse("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(word));
            } else {
                uri = Uri.parse("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(word) + "&type=2");
            }

            // A new player is made on every call. If setDataSource throws, the exception is
            // printed and preparation is still started below.
            mp = new MediaPlayer();
            try {
                mp.setDataSource(context, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mp != null) {
                mp.setLooping(false);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The player starts itself once it is prepared, so this method returns without
                // waiting for the download.
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // The completion and error listeners end the playback, each working on the player
                // passed in.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            try {
                                mp.release();
                                mp.reset();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (mp != null) {
                            try {
                                mp.release();//解除原来的绑定
                                mp.reset();//重置为初始状态
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning false lets MediaPlayer go on to its completion callback after
                        // an error.
                        return false;
                    }
                });
                // prepareAsync returns at once, and the audio is fetched off the calling thread.
                mp.prepareAsync();//异步准备
            }
        }
    }

    /**
     * Miss counts are kept in "app_wrongtime", keyed by the lowercased spelling. The same word in
     * different lists, or in different letter case, shares one count.
     */
    public void addwrongtime(Context context, int wordhaoma) {

        SharedPreferences storesettings_word = context.getSharedPreferences("ciku_" + context.getSharedPreferences("ten3500", Context.MODE_PRIVATE).getString("nowtitle", "") + wordhaoma, Context.MODE_PRIVATE);
        String today_word = storesettings_word.getString("word", "");
        SharedPreferences storesettings = context.getSharedPreferences("app_wrongtime", Context.MODE_PRIVATE);
        int wrongtime = storesettings.getInt(today_word.toLowerCase(), 0);
        wrongtime = wrongtime + 1;
        SharedPreferences.Editor editor = context.getSharedPreferences("app_wrongtime", Context.MODE_PRIVATE).edit();
        editor.putInt(today_word.toLowerCase(), wrongtime);
        editor.apply();
    }

    /**
     * Appends to the day's pass list in "dayrecord_<title>", stored as todaypass_1 to
     * todaypass_<size>. For example, with a size of 4 the entry number goes to todaypass_5 and the
     * size becomes 5.
     */
    public void addpasstime(Context context, int wordhaoma) {
        String nowtitle = context.getSharedPreferences("ten3500", Context.MODE_PRIVATE).getString("nowtitle", "");
        SharedPreferences storesettings_dayrecord = context.getSharedPreferences("dayrecord_" + nowtitle, Context.MODE_PRIVATE);
        int size = storesettings_dayrecord.getInt("todaypass_size", 0);
        SharedPreferences.Editor editor = context.getSharedPreferences("dayrecord_" + nowtitle, Context.MODE_PRIVATE).edit();
        size = size + 1;
        editor.putInt("todaypass_" + size, wordhaoma);
        editor.putInt("todaypass_size", size);
        editor.apply();
    }

    /**
     * Shows the next entry of the rolling review in "app_wordlist_<n>", where n runs from 1 to
     * size and then wraps back to 1. For example, with size 3 and now 3, n becomes 4, which is
     * more than 3, so it wraps to 1. wordhaoma and widstore "haoma" take the entry's "oid", so the
     * answer buttons grade that entry's "ciku" file.
     */
    public void afterfinish(Context context) {
        SharedPreferences settings_word_cache = context.getSharedPreferences("app_wordlist", Context.MODE_PRIVATE);
        int maxsize = settings_word_cache.getInt("size", 1);
        // "now" defaults to 0, so the first review shows entry 1. "size" defaults to 1, so with no
        // list every call shows entry 1.
        int nownum = settings_word_cache.getInt("now", 0) + 1;

        if (nownum > maxsize) {
            nownum = 1;
        }

        SharedPreferences settings_word = context.getSharedPreferences("app_wordlist_" + nownum, Context.MODE_PRIVATE);
        String ci = settings_word.getString("word", "");
        String yb = settings_word.getString("yb", "");
        String mean = settings_word.getString("mean", "");
        wordhaoma = settings_word.getInt("oid", 0);


        ComponentName name = new ComponentName(context, wid.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wid);

        SharedPreferences storesettings_desclick2 = context.getSharedPreferences("desclick", Context.MODE_PRIVATE);
        int cnshow = storesettings_desclick2.getInt("cnshow", 1);// 0直接显示释义
        views.setTextViewText(R.id.appwidget_text, ci);
        SharedPreferences.Editor editor = context.getSharedPreferences("widstore", Context.MODE_PRIVATE).edit();
        editor.putString("word", ci);//widstore
        editor.putInt("haoma", wordhaoma);
        editor.apply();
        views.setTextViewText(R.id.ybt, yb);
        if (cnshow == 0) {
            views.setTextViewText(R.id.ybyb, "（当前为滚动复习）\n" + mean);
            editor.putString("mean", "（当前为滚动复习）\n" + mean);
            editor.apply();
        } else {
            views.setTextViewText(R.id.ybyb, "（当前为滚动复习）\n" + "任意点击查看释义");
            // "mean" always holds the meaning text here, not a marker. A widclick2 tap therefore
            // takes the reveal branch in onReceive and shows the meaning again, even when cnshow
            // is 0.
            editor.putString("mean", "（当前为滚动复习）\n" + mean);
            editor.apply();
        }

        views.setViewVisibility(R.id.widclick, View.GONE);
        views.setViewVisibility(R.id.widclick2, View.VISIBLE);
        if (cnshow == 0) {
            views.setViewVisibility(R.id.control2, View.VISIBLE);
            views.setViewVisibility(R.id.control3, View.GONE);
        } else {
            views.setViewVisibility(R.id.control2, View.GONE);
            views.setViewVisibility(R.id.control3, View.GONE);
        }
        appWidgetManager.updateAppWidget(name, views);
        SharedPreferences.Editor editor_now = context.getSharedPreferences("app_wordlist", Context.MODE_PRIVATE).edit();
        // The position is saved only after the push, so the next call moves to n + 1.
        editor_now.putInt("now", nownum);
        editor_now.apply();

    }

    /**
     * Runs on the Timer's background thread at the "despin" interval. It reads settings through
     * contextonlyfortimer, because a TimerTask has no context of its own.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            SharedPreferences storesettings_desclick = contextonlyfortimer.getSharedPreferences("desclick", Context.MODE_PRIVATE);
            int recitemode = storesettings_desclick.getInt("recitemode",1);
            // Checked on every tick, so leaving timed mode makes the running timer do nothing
            // without cancelling it.
            if (recitemode == 0) {
                // restarttimer asks the timer to restart. The restart cancels this timer and starts a
                // new one with no delay, reading despin again, so a changed interval takes effect.
                // The task running now is the last one the old timer runs.
                if (restarttimer) {// 重新启动定时器
                    restarttimer = false;

                    timer.cancel();
                    timer.purge();
                    timer = null;

                    if (recitemode == 0) {
                        timer = new Timer();
                        SharedPreferences storesettings_despin = contextonlyfortimer.getSharedPreferences("despin", Context.MODE_PRIVATE);
                        int time = storesettings_despin.getInt("despin", 60000);
                        myTask = new MyTimerTask();
                        timer.schedule(myTask, 0, time);
                    }
                } else {
                    // Each tick in timed mode advances one entry, in order or at random, depending
                    // on "luan".
                    dataget(1, contextonlyfortimer);
                }
            }
        }
    }
}
