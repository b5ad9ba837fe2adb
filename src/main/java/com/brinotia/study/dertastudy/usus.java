/*
 * A settings-style screen: onCreate styles the window, installs StrictMode policies, initialises
 * the Mob SDK and wires each row to an action. The rows are a hidden five-tap menu, an update
 * check, a share sheet, a store rating with a long-press reset, and a support dialog. The update
 * check runs a Bmob query and compares its result with fm.now. The donation path goes through the
 * nested AlipayUtil, which fills in and fires an intent URI. The other helpers fetch a
 * pronunciation over HTTP, exercise a local SQLite file, and request an SMS code through a handler
 * that onDestroy unregisters. State is shared with other screens only through the preference files
 * "user", "netsafe" and "dakadayday".
 */
package com.brinotia.study.dertastudy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.GetServerTimeListener;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mob.MobSDK;
import com.brinotia.study.dertastudy.PLUGIN.LXSQL;
import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class usus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usus);
        // Lets the layout draw under a translucent status bar with dark status-bar icons; the
        // wallet and contact screens repeat the same pair of calls.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ImageButton setbackbtn=(ImageButton) findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        MyScrollView sv=(MyScrollView) findViewById(R.id.test_blurredview);
        sv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {

            }
        });
        // This thread policy only logs disk and network access made on this thread; it does not
        // block or crash on them.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()   // or .detectAll() for all detectable problems
                .penaltyLog()
                .build();
        StrictMode.setThreadPolicy(policy);

        // A VmPolicy covers the whole process, not just this activity. Once onCreate has run, any
        // leaked SQLite object or unclosed Closeable anywhere in the app is logged and then kills
        // the process, so every database or stream opened later must be closed.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
        final SharedPreferences pref=getSharedPreferences("user",0);
        pref.getString("username","");
        // Read once here and captured by the tap handler below, so a level change made while this
        // screen is open is not seen until the activity is created again.
        final int lv=pref.getInt("lv",0);

        // Initialises the Mob SDK with this context before any SMSSDK call, such as the one in
        // sendsmscode.
        MobSDK.init(this);
        LinearLayout caidan=(LinearLayout) findViewById(R.id.caidan667788);
        caidan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first four taps raise clickCount through 1, 2, 3 and 4. The fifth tap finds
                // 4, which is no longer <= 3, so it resets the count to 0 and runs the hidden
                // action; after that, every fifth tap fires again.
                if (clickCount<=3){
                    clickCount=clickCount+1;
                }else {
                    clickCount=0;
                    // At level 99 or above, the hidden action shows the server time and opens
                    // User_learningcurve; below that, it flips the netsafe flag instead.
                    if (lv>=99){
                        // getServerTime is asynchronous, so the startActivity below runs at once
                        // and the time toast may appear over the next screen.
                        Bmob.getServerTime(usus.this, new GetServerTimeListener() {
                            @Override
                            public void onSuccess(long l) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                                // The value is multiplied by 1000 before being passed to Date, so
                                // it is treated as seconds. For example, l = 60 gives 60000 ms,
                                // which formats in GMT+08 as 1970-01-01 08:01:00.
                                String serverTime = formatter.format(new Date(l*1000L));
                                                        new Toast_TEXT(usus.this,"当前服务器时间：" + serverTime,0);

                            }

                            @Override
                            public void onFailure(int i, String s) {
                                new Toast_TEXT(usus.this,"服务器连接出错",0);
                            }
                        });
                        Intent intent = new Intent(usus.this, User_learningcurve.class);
                        startActivity(intent);
                    }else {
                        SharedPreferences netsafe = getSharedPreferences("netsafe", Context.MODE_PRIVATE);
                        // A missing key reads as 1, so the first hidden tap on a fresh install
                        // stores 0. Each later fifth tap switches between 0 and 1, and the toast
                        // reports the state just written.
                        int protection=netsafe.getInt("netsafe",1);
                        if (protection==0){
                            new Toast_TEXT(usus.this,"网络保护已开启",0);
                            SharedPreferences.Editor editor = getSharedPreferences("netsafe", Context.MODE_PRIVATE).edit();
                            editor.putInt("netsafe", 1);
                            editor.apply();
                        }else {
                            new Toast_TEXT(usus.this,"网络保护已关闭（建议开启）",0);
                            SharedPreferences.Editor editor = getSharedPreferences("netsafe", Context.MODE_PRIVATE).edit();
                            editor.putInt("netsafe", 0);
                            editor.apply();
                        }
                    }

                }
            }
        });

        RelativeLayout usus_update= (RelativeLayout) findViewById(R.id.usus_update);
        usus_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkforupdate();
            }
        });
        TextView usus_versiontext= (TextView) findViewById(R.id.usus_versiontext);
        usus_versiontext.setText("当前 · "+fm.ver00+" ("+fm.now+")");

        RelativeLayout usus_share= (RelativeLayout) findViewById(R.id.usus_share);
        usus_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, "我有一款非常好的英语软件，可以利用你空闲的时间记忆个别单词，享受无压力的日积月累的快感。快去下载吧！https://www.coolapk.com/apk/com.brinotia.study.dertastudy");
                // The chooser is titled with this activity's title and lets the user pick which
                // app receives the share text.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
            }
        });

        RelativeLayout usus_score= (RelativeLayout) findViewById(R.id.usus_score);
        usus_score.setLongClickable(true);
        usus_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=com.brinotia.study.dertastudy");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // Returning false below leaves the long press unconsumed, so Android still delivers the
        // click on release and the store page opens as well. The reset runs only when lon is 1 and
        // lv is exactly 99, and both are re-read from preferences at press time.
        usus_score.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SharedPreferences sharedPreferences1=getSharedPreferences("user", Context.MODE_PRIVATE);
                int loggedin=sharedPreferences1.getInt("lon",0);
                int lv=sharedPreferences1.getInt("lv",0);
                if (loggedin==1&&lv==99){
                    SharedPreferences.Editor editor = getSharedPreferences("dakadayday", Context.MODE_PRIVATE).edit();
                    // Writing 0 replaces whatever value was stored under daterecorded in the
                    // dakadayday file.
                    editor.putLong("daterecorded", 0);
                    editor.apply();
                    new Toast_TEXT(usus.this,"Cleaning Data Finished.",1);
                }
                return false;
            }
        });

        RelativeLayout usus_support= (RelativeLayout) findViewById(R.id.usus_support);
        usus_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button calls donateToAuthor, the negative button opens the pro
                // screen, and the neutral button has no listener, so it only dismisses the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(usus.this);
                dialog.setTitle("写给您的一封信");
                dialog.setMessage("如果您觉得塔词不错，希望它能够得到更好的开发和完善，或者愿意捐赠一点点小钱作为对这位高中开发者的鼓励，建议您选购塔词Plus就好啦~\n这将能够给予我们无限的动力，使我们坚持更好的开发方向，制作出更加良心而完美的作品。\n您可以点击下面的按钮前往选购塔词Plus，如果你觉得Plus不够表达您的心意，可以额外给塔词君的支付宝发个小小的红包。无论金额大小，都是您的一份心意~\n我承诺塔词将永远不加广告。无论您是否捐赠或是否选购塔词Plus，都不会影响您的任何使用！");
                dialog.setCancelable(true);
                dialog.setPositiveButton("支付宝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        donateToAuthor(usus.this);
                    }
                });
                dialog.setNegativeButton("塔词Plus", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent=new Intent(usus.this, pro.class);
                        startActivity(intent);
                    }
                });
                dialog.setNeutralButton("不用啦", null);
                dialog.create().show();

            }
        });



    }
    /**
     * Queries every row of the Bmob table Ver. For each row, it parses the string field ver as an
     * int and compares it with fm.now: a value <= fm.now gives the up-to-date toast, and a larger
     * one gives the update toast. For example, ver "12" against fm.now 11 reports an update. One
     * toast is queued per row, so several rows give several toasts. Network or server errors
     * arrive in onFailure, which shows the retry toast.
     */
    public void checkforupdate() {
        BmobQuery<Object> query = new BmobQuery<Object>("Ver");
        query.findObjects(this, new FindCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                int s=jsonArray.length();
                for (int i=0;i<s;i++) {
                    JSONObject que = null;
                    try {
                        que = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (Integer.valueOf(que.getString("ver"))<=fm.now) {
                            new Toast_TEXT(usus.this, "当前版本已是最新",0);
                        } else {
                            new Toast_TEXT(usus.this, "有新版可供更新，请前往酷安或塔词官网下载",0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(usus.this, "获取失败，请检查网络或重启程序后重试",0);

            }
        });

    }
    /**
     * Stateless static helpers that open the Alipay client through an intent: URI string, so they
     * can be called from any Activity.
     */
    public static class AlipayUtil {
        private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
        /**
         * The {urlCode} token is the only part replaced at run time; the rest of the string is
         * used as written.
         */
        private static final String INTENT_URL_FORMAT = "intent://platformapi/startapp?saId=10000007&" +
                "clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s" +
                "%3Dweb-other&_t=1472443966571#Intent;" +
                "scheme=alipayqr;package=com.eg.android.AlipayGphone;end";
        /**
         * 启动到支付宝转账页
         *
         * @return 是否成功
         */
        public static boolean startAlipayClient(Activity activity, String urlCode) {
            // Substitutes urlCode into the template and returns whatever startIntentUrl reports.
            return startIntentUrl(activity, INTENT_URL_FORMAT.replace("{urlCode}", urlCode));
        }
        /**
         * 启动应用
         *
         * @return 是否成功
         */
        public static boolean startIntentUrl(Activity activity, String intentFullUrl) {
            try {
                Intent intent = Intent.parseUri(intentFullUrl, Intent.URI_INTENT_SCHEME);
                activity.startActivity(intent);
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }
        /**
         * 是否安装支付宝
         *
         * @return 是否安装
         */
        public static boolean hasInstalledAlipayClient(Context context) {
            PackageManager pm = context.getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // which maps to false; flags 0 requests no extra detail.
                PackageInfo info = pm.getPackageInfo(ALIPAY_PACKAGE_NAME, 0);
                return info != null;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
    /**
     * Static, so the tap count is shared by every instance of this activity and survives leaving
     * and reopening the screen for the life of the process.
     */
    static int clickCount=0;
    /**
     * Checks that the client is installed before launching it; otherwise it shows a toast. If the
     * launch itself fails, startIntentUrl only logs the stack trace.
     */
    public void donateToAuthor(Context context) {
        if (AlipayUtil.hasInstalledAlipayClient(context)) {
            AlipayUtil.startAlipayClient(this, "YOUR_ALIPAY_QR_CODE");
        } else {
           
                                    new Toast_TEXT(this,"哎呀，没检测到支付宝诶",0);
        }
    }



    /**
     * Looks up a word's US pronunciation. The word passes through URI.toASCIIString so non-ASCII
     * characters are percent-encoded, and the request is a synchronous GET on the calling thread.
     * Any failure ends in a toast showing the exception. For example, a word containing a space
     * makes new URI throw URISyntaxException, which is caught by the general handler.
     */
    public void getwordinfo(String word){
        try {
            URL url = new URL("http://api.shanbay.com/bdc/search/" +
                    "?word=" + new URI(word).toASCIIString());
            System.out.println("http://api.shanbay.com/bdc/search/" +
                    "?word=");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);

            BufferedReader reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                String usphone = null;
                try {
                    // Each response line is parsed as one complete JSON document. A line that is
                    // not valid JSON, or lacks data, pronunciations or us, leaves usphone null,
                    // and that null is still printed and passed to the toast.
                    JSONObject json = new JSONObject(line);
                    JSONObject data = json.getJSONObject("data");
                    JSONObject pronunciations = data.getJSONObject("pronunciations");
                    usphone = pronunciations.getString("us");
                } catch (JSONException e) {
                    // 解析失败时读音保持为 null
                    usphone = null;
                }
                System.out.println(usphone);
                new Toast_TEXT(this,usphone,0);

            }
            // Closing the reader also closes the stream it wraps, before the connection is
            // released.
            reader.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            new Toast_TEXT(this,""+e,0);

        }
        catch (Exception e) {
                    e.printStackTrace();
            new Toast_TEXT(this,""+e,0);
            }

    }
    /**
     * Opens test.db under LXSQL.FILE_DIR through LXSQL, inserts name1 and name2 into table main,
     * then deletes every row named name1. Each call therefore leaves one more name2 row and no
     * name1 rows. insert returns -1 rather than throwing if the table or column is missing.
     */
    public void database_test(){
        System.out.println(">>>>>>>>>>>>>>> SQL TEST - Start");
        
        SQLiteDatabase db = new LXSQL(this, LXSQL.FILE_DIR+"test.db").getWritableDatabase();
        
        
        ContentValues values1 = new ContentValues();
        values1.put("name", "name1");
        db.insert("main", null, values1);
        
        ContentValues values3 = new ContentValues();
        values3.put("name", "name2");
        db.insert("main", null, values3);
        
        db.delete("main", "name=?", new String[] { "name1" });
        // Closing here matters: the process-wide VmPolicy set in onCreate kills the app when it
        // detects a leaked database.
        db.close();
        
        
        
    }



    private EventHandler eventHandler;
    /**
     * Registers the handler first, so no result of the code request is missed. The handler is kept
     * in the field so onDestroy can unregister the same instance.
     */
    public void sendsmscode() {
        eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // The callback's three values are packed into a Message and handled through a
                // Handler on the main looper, so the code below runs on the main thread; a new
                // Handler is built for each event.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        int event = msg.arg1;
                        int result = msg.arg2;
                        Object data = msg.obj;
                        // -1 表示成功，其余结果时 data 为异常
                        if (event == 2) {
                            // Events 2 and 3 are handled the same way: each prints the trace only
                            // on failure, and success or any other event does nothing.
                            if (result != -1) {
                                ((Throwable) data).printStackTrace();
                            }
                        } else if (event == 3 && result != -1) {
                            ((Throwable) data).printStackTrace();
                        }
                        return false;
                    }
                }).sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eventHandler); //注册短信回调
        SMSSDK.getVerificationCode("86", "1");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the instance stored by sendsmscode, so SMSSDK no longer calls this
        // activity's handler.
        SMSSDK.unregisterEventHandler(eventHandler);

    }
}
