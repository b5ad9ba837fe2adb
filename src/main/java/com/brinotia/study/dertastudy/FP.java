/*
 * Hosts a bottom tab bar that swaps four fragments in one container, and on start checks stored
 * version numbers and fetches notices from a Bmob table. onCreate binds the views into static
 * fields, then setDefaultFragment adds every fragment once, hidden, and shows the home one. After
 * that, onClick only hides and shows fragments and calls the fpbtnNset method that recolours the
 * bar. Other classes can reach the views, the fragments and the current tab number through static
 * fields, so all of them point at the most recently created activity. checkUpdate and getnews each
 * may open dialogs, and getnews does so from an asynchronous callback.
 */
package com.brinotia.study.dertastudy;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;

import com.brinotia.study.dertastudy.PLUGIN.BgModel;
import com.brinotia.study.dertastudy.PLUGIN.FullDialog;
import com.brinotia.study.dertastudy.PLUGIN.Toast_IMAGE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity behind the bottom navigation; most of its state is static so that fragments can
 * reach it without a reference to the instance.
 */
public class FP extends AppCompatActivity implements View.OnClickListener {
    /**
     * Time in milliseconds of the last back press that showed the exit toast; zero until the first
     * press.
     */
    private long exitTime = 0;
    static ImageView fpbtn1;
    static ImageView fpbtn2;
    static ImageView fpbtn3;
    static ImageView fpbtn4;
    static TextView fpbtn1t;
    static TextView fpbtn2t;
    static TextView fpbtn3t;
    static TextView fpbtn4t;
    /**
     * Assigned in onCreate, so it always refers to the last created instance, even after that
     * instance has finished.
     */
    public static FP fp_context;// 这里声明一个静态FP变量
    /**
     * Tab shown now: 1 home, 3 more, 4 fm, 5 des, as set in onClick and setDefaultFragment.
     */
    static int nowscreen;
    static int intercheck;
    static ImageButton Tab2;
    /**
     * Tab1, Tab3, Tab4 and Tab5 are the clickable containers around the icon and label views
     * below.
     */
    static RelativeLayout Tab1, Tab3, Tab4, Tab5;
    static MainActivity mainlayout;
    static more morelayout;
    static fm fmlayout;
    static life lifelayout;
    static des deslayout;
    /**
     * Filled by checkUpdate from preferences; stay 0 until checkUpdate has run once.
     */
    static int minVersion, latestVersion;
    static ImageView indexbg;
    static int coincoin, coincoin2;
    /**
     * Built in onCreate with this activity as its context, so it belongs to the last created
     * instance.
     */
    static FullDialog frag_fullDialog;
    static int i1;
    static LinearLayout bottombar;

    /**
     * Read once, when the FP class is first initialized. checkUpdate() compares the stored version
     * numbers against this value.
     */
    static int now = fm.now;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press either closes the des overlay or runs the double-press exit; any other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            View r = des.layout_include;
            // When the overlay is showing, the back press only hides it with the fragout animation
            // and the activity stays open.
            if (r.getVisibility() == View.VISIBLE) {
                r.setVisibility(View.VISIBLE);
                // 加载动画
                Animation anim_in = AnimationUtils.loadAnimation(this.getApplication(), R.anim.fragout);
                //设置动画执行者
                r.setAnimation(anim_in);
                //执行动画  r为执行者   anim_in  为动画效果
                anim_in.start();
                r.setVisibility(View.GONE);
            } else if ((System.currentTimeMillis() - exitTime) > 2000) {
                new Toast_IMAGE(FP.this, R.mipmap.bbt6, Toast.LENGTH_SHORT);
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // After finish the process is killed outright, so static fields and any pending
                // callbacks go with it.
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                System.exit(0);
            }

            // Returning true consumes the back event so the default back handling never finishes
            // the activity itself.
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments a recreation (rotation) would restore are not restored: setDefaultFragment()
        // adds the one set of four below, and the static references point at that set.
        super.onCreate(null);
        setContentView(R.layout.activity_fp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// activity全屏显示，且状态栏被隐藏覆盖掉
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);// activity非全屏显示，但状态栏不会被隐藏覆盖
        // Must come before getnews, whose query goes through the Bmob SDK.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");

        // Set before any view or fragment work so that code reached from here can already use the
        // static reference.
        fp_context = this;
        frag_fullDialog = new FullDialog(this);// 初始化全屏dialog

        // checkUpdate() uses only preferences and dialogs, so it can run before any view is bound.
        checkUpdate();// 检测更新
        // Returns at once; any notice dialogs appear later, when the query's callback runs.
        getnews();

        indexbg = (ImageView) findViewById(R.id.index_bg);
        new BgModel(FP.this, indexbg);

        //check网络
        SharedPreferences check = getSharedPreferences("internet", MODE_PRIVATE);
        // 0 when the "internet" preference was never written in this file's code or elsewhere.
        intercheck = check.getInt("internet", 0);

        Tab1 = (RelativeLayout) findViewById(R.id.tab1btn);
        Tab2 = (ImageButton) findViewById(R.id.tab2btn);

        Tab3 = (RelativeLayout) findViewById(R.id.tab3btn);
        Tab4 = (RelativeLayout) findViewById(R.id.tab4btn);
        Tab5 = (RelativeLayout) findViewById(R.id.tab5btn);
        // Each tab gets both listeners; the touch listener returns false, so the click still
        // reaches onClick.
        Tab1.setOnClickListener(FP.this);
        Tab2.setOnClickListener(FP.this);
        Tab3.setOnClickListener(FP.this);
        Tab4.setOnClickListener(FP.this);
        Tab5.setOnClickListener(FP.this);
        ButtonListener bl = new ButtonListener();
        Tab1.setOnTouchListener(bl);
        Tab2.setOnTouchListener(bl);
        Tab3.setOnTouchListener(bl);
        Tab4.setOnTouchListener(bl);
        Tab5.setOnTouchListener(bl);

        fpbtn1 = (ImageView) findViewById(R.id.fpbtn1);
        fpbtn2 = (ImageView) findViewById(R.id.fpbtn2);
        fpbtn3 = (ImageView) findViewById(R.id.fpbtn3);
        fpbtn4 = (ImageView) findViewById(R.id.fpbtn4);

        fpbtn1t = (TextView) findViewById(R.id.fpbtn1t);
        fpbtn2t = (TextView) findViewById(R.id.fpbtn2t);
        fpbtn3t = (TextView) findViewById(R.id.fpbtn3t);
        fpbtn4t = (TextView) findViewById(R.id.fpbtn4t);

        // createFromAsset throws if the font asset is missing, which would stop onCreate here.
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "font/hind.ttf");
        fpbtn1t.setTypeface(fontFace);
        fpbtn2t.setTypeface(fontFace);
        fpbtn3t.setTypeface(fontFace);
        fpbtn4t.setTypeface(fontFace);

        // Has to follow the view lookups above, since it calls fpbtn1set, which uses Tab1 to Tab5
        // and the fpbtn views.
        this.setDefaultFragment();

        bottombar = (LinearLayout) findViewById(R.id.bottombar6);

    }

    /**
     * 设置默认的
     */
    private void setDefaultFragment() {
        // Adds every fragment once so later tab switches need only hide and show, which keeps each
        // fragment's views and state alive.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mainlayout = new MainActivity();
        lifelayout = new life();
        morelayout = new more();
        fmlayout = new fm();
        deslayout = new des();

        //提前将下面四个fragment添加到FragmentManager中，之后只用show()和hide()切换
        transaction.add(R.id.id_content, mainlayout);
        // All four share the id_content container; only visibility decides which one the user
        // sees.
        transaction.add(R.id.id_content, morelayout);
        transaction.add(R.id.id_content, fmlayout);
        transaction.add(R.id.id_content, deslayout);

        // Hiding every fragment before showing the home one leaves exactly one visible when the
        // transaction commits.
        transaction.hide(mainlayout);
        transaction.hide(morelayout);
        transaction.hide(fmlayout);
        transaction.hide(deslayout);
        transaction.show(mainlayout);//显示一个（添加）
        // commit is scheduled, not run at once, so the fragments are not yet attached when this
        // method returns.
        transaction.commit();
        // Bar colours and nowscreen are set at once, ahead of the commit.
        fpbtn1set();
        nowscreen = 1;
    }

    @Override
    public void onClick(View v) {
        // Each tab case follows the same steps: create the fragment if absent, recolour the bar,
        // record nowscreen, hide all four, add the target if not yet added, show it, commit.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.tab1btn:
                // The fragments are created in setDefaultFragment, so this only matters if a
                // static reference was cleared elsewhere.
                if (mainlayout == null) {
                    mainlayout = new MainActivity();
                }

                fpbtn1set();       //修改导航栏图标和字体颜色
                nowscreen = 1;      //记录当前的导航页

                //先隐藏所有fragment，再显示要切换到的那个
                if (mainlayout != null) {
                    // Hiding the target too is harmless, because the show later in the same
                    // transaction overrides it.
                    transaction.hide(mainlayout);
                }
                if (morelayout != null) {
                    transaction.hide(morelayout);
                }
                if (fmlayout != null) {
                    transaction.hide(fmlayout);
                }
                if (deslayout != null) {
                    transaction.hide(deslayout);
                }
                // Adding an already added fragment would throw, so add happens only when isAdded
                // is false.
                if (!mainlayout.isAdded()) {
                    transaction.add(R.id.id_content, mainlayout);
                }
                transaction.show(mainlayout);
                transaction.commit();
                break;

            // The tab3 container pairs with fpbtn4set and the more fragment, and nowscreen 3.
            case R.id.tab3btn:
                if (morelayout == null) {
                    morelayout = new more();
                }
                fpbtn4set();
                nowscreen = 3;
                if (mainlayout != null) {
                    transaction.hide(mainlayout);
                }
                if (morelayout != null) {
                    transaction.hide(morelayout);
                }
                if (fmlayout != null) {
                    transaction.hide(fmlayout);
                }
                if (deslayout != null) {
                    transaction.hide(deslayout);
                }
                if (!morelayout.isAdded()) {

                    transaction.add(R.id.id_content, morelayout);
                }

                transaction.show(morelayout);
                transaction.commit();
                break;

            // The tab5 container pairs with fpbtn2set and the des fragment, and nowscreen 5.
            case R.id.tab5btn:
                if (deslayout == null) {
                    deslayout = new des();
                }
                fpbtn2set();
                nowscreen = 5;

                if (mainlayout != null) {
                    transaction.hide(mainlayout);
                }
                if (morelayout != null) {
                    transaction.hide(morelayout);
                }
                if (fmlayout != null) {
                    transaction.hide(fmlayout);
                }
                if (deslayout != null) {
                    transaction.hide(deslayout);
                }
                if (!deslayout.isAdded()) {

                    transaction.add(R.id.id_content, deslayout);
                }

                transaction.show(deslayout);
                transaction.commit();
                break;

            // The tab4 container pairs with fpbtn3set and the fm fragment, and nowscreen 4.
            case R.id.tab4btn:
                if (fmlayout == null) {
                    fmlayout = new fm();
                }
                fpbtn3set();
                nowscreen = 4;

                if (mainlayout != null) {
                    transaction.hide(mainlayout);
                }
                if (morelayout != null) {
                    transaction.hide(morelayout);
                }
                if (fmlayout != null) {
                    transaction.hide(fmlayout);
                }
                if (deslayout != null) {
                    transaction.hide(deslayout);
                }
                if (!fmlayout.isAdded()) {

                    transaction.add(R.id.id_content, fmlayout);
                }

                transaction.show(fmlayout);
                transaction.commit();
                break;

        }
    }

    // 底部导航栏的触摸监听，不消费触摸事件
    class ButtonListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every path returns false, so no touch is consumed and normal press handling and
            // clicks continue.
            switch (v.getId()) {
                case R.id.tab1btn:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    }
                    return false;

                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Home tab look: the home icon and first label take the highlighted image and fp1 colour, the
     * rest take their normal images and fp2.
     */
    public void fpbtn1set() {
        fpbtn1.setImageResource(R.mipmap.home_w);
        Tab2.setImageResource(R.mipmap.lifeg2);
        fpbtn4.setImageResource(R.mipmap.more2);
        fpbtn3.setImageResource(R.mipmap.fm2);
        fpbtn2.setImageResource(R.mipmap.des2);


        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// activity全屏显示，且状态栏被隐藏覆盖掉
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);// activity非全屏显示，但状态栏不会被隐藏覆盖


        // Padding is reset on every tab switch, so any padding set elsewhere is dropped.
        Tab1.setPadding(0, 0, 0, 0);
        Tab2.setPadding(0, 0, 0, 0);
        Tab3.setPadding(0, 0, 0, 0);
        Tab4.setPadding(0, 0, 0, 0);
        Tab5.setPadding(0, 0, 0, 0);

        // fp1 marks the selected label and fp2 the others; exactly one label gets fp1 in each
        // fpbtnNset.
        fpbtn1t.setTextColor(this.getResources().getColor(R.color.fp1));
        fpbtn2t.setTextColor(this.getResources().getColor(R.color.fp2));
        fpbtn3t.setTextColor(this.getResources().getColor(R.color.fp2));
        fpbtn4t.setTextColor(this.getResources().getColor(R.color.fp2));


    }

    /**
     * Selected look for the des tab; the status bar is switched to light mode, with dark icons.
     */
    public void fpbtn2set() {
        fpbtn1.setImageResource(R.mipmap.home2);
        Tab2.setImageResource(R.mipmap.lifeg2);
        fpbtn4.setImageResource(R.mipmap.more2);
        fpbtn3.setImageResource(R.mipmap.fm2);
        fpbtn2.setImageResource(R.mipmap.des_w);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// activity全屏显示，且状态栏被隐藏覆盖掉
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);// 浅色状态栏（深色图标）

        Tab1.setPadding(0, 0, 0, 0);
        Tab2.setPadding(0, 0, 0, 0);
        Tab3.setPadding(0, 0, 0, 0);
        Tab4.setPadding(0, 0, 0, 0);
        Tab5.setPadding(0, 0, 0, 0);

        fpbtn1t.setTextColor(this.getResources().getColor(R.color.fp2));
        fpbtn2t.setTextColor(this.getResources().getColor(R.color.fp1));
        fpbtn3t.setTextColor(this.getResources().getColor(R.color.fp2));
        fpbtn4t.setTextColor(this.getResources().getColor(R.color.fp2));
    }

    /**
     * Selected look for the fm tab, also with a light status bar.
     */
    public void fpbtn3set() {
        fpbtn1.setImageResource(R.mipmap.home2);
        Tab2.setImageResource(R.mipmap.lifeg2);
        fpbtn4.setImageResource(R.mipmap.more2);
        fpbtn3.setImageResource(R.mipmap.fm_w);
        fpbtn2.setImageResource(R.mipmap.des2);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// activity全屏显示，且状态栏被隐藏覆盖掉
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);// 浅色状态栏（深色图标）

        Tab1.setPadding(0, 0, 0, 0);
        Tab2.setPadding(0, 0, 0, 0);
        Tab3.setPadding(0, 0, 0, 0);
        Tab4.setPadding(0, 0, 0, 0);
        Tab5.setPadding(0, 0, 0, 0);

        fpbtn1t.setTextColor(this.getResources().getColor(R.color.fp2));
        fpbtn2t.setTextColor(this.getResources().getColor(R.color.fp2));
        fpbtn3t.setTextColor(this.getResources().getColor(R.color.fp1));
        fpbtn4t.setTextColor(this.getResources().getColor(R.color.fp2));
    }

    /**
     * Selected look for the more tab; it leaves the system UI flags alone, so the status bar keeps
     * whatever the previous tab set.
     */
    public void fpbtn4set() {
        fpbtn1.setImageResource(R.mipmap.home2);
        Tab2.setImageResource(R.mipmap.lifeg2);
        fpbtn4.setImageResource(R.mipmap.more_w);
        fpbtn3.setImageResource(R.mipmap.fm2);
        fpbtn2.setImageResource(R.mipmap.des2);

        Tab1.setPadding(0, 0, 0, 0);
        Tab2.setPadding(0, 0, 0, 0);
        Tab3.setPadding(0, 0, 0, 0);
        Tab4.setPadding(0, 0, 0, 0);
        Tab5.setPadding(0, 0, 0, 0);

        fpbtn1t.setTextColor(this.getResources().getColor(R.color.fp2));
        fpbtn2t.setTextColor(this.getResources().getColor(R.color.fp2));
        fpbtn3t.setTextColor(this.getResources().getColor(R.color.fp2));
        fpbtn4t.setTextColor(this.getResources().getColor(R.color.fp1));
    }

    /**
     * A Bmob record type with a QQ number and a coin value kept as a String; as an inner class
     * each instance holds a reference to the activity.
     */
    public class Users extends BmobObject {
        private int QQ;
        private String Coin;

        public Users() {
            // Binds the record to the "Users" table instead of one named after the class.
            setTableName("Users");
        }

        public void setQQ(int qq) {
            QQ = qq;
        }

        public void setCoin(String coin) {
            Coin = coin;
        }

        public String getCoin() {
            return Coin;
        }
    }


    /**
     * Decides which update dialog to show from two stored version numbers compared with now; the
     * forced case wins over the optional one.
     */
    public void checkUpdate() {
        SharedPreferences appver = FP.this.getSharedPreferences("appversion", MODE_PRIVATE);
        // Both numbers default to 10 when no value is stored under their keys, and nothing in this
        // file writes them.
        minVersion = appver.getInt("appversionmin", 10);
        latestVersion = appver.getInt("appversion", 10);
        // Example: with now 12, a stored minimum of 15 shows the dialog that cannot be dismissed;
        // a minimum of 10 with a latest of 13 falls to the optional dialog; 10 and 12 show
        // nothing.
        if (minVersion > now) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FP.this);
            builder.setTitle("\u5fc5\u987b\u66f4\u65b0");
            builder.setMessage("\u56e0\u4e3a\u7248\u672c\u5dee\u5f02\u53ef\u80fd\u5bfc\u81f4\u6570\u636e\u9519\u8bef\uff0c\u6216\u6709\u4e25\u91cdBug\u9700\u8981\u60a8\u8fdb\u884c\u7d27\u6025\u66f4\u65b0\u4fee\u590d\uff0c\u6240\u4ee5\u6211\u4eec\u8981\u6c42\u60a8\u5347\u7ea7\u81f3\u6700\u65b0\u7248\u672c\u540e\u624d\u53ef\u4ee5\u4f7f\u7528\u3002\u5bf9\u6b64\u6211\u4eec\u6df1\u8868\u62b1\u6b49\u3002\u5373\u4f7f\u65e0\u7f51\u7edc\uff0c\u6211\u4eec\u4e5f\u5fc5\u987b\u6682\u65f6\u9650\u5236\uff0c\u4ee5\u514d\u60a8\u7684\u8d26\u6237\u4e22\u5931\u5fc5\u8981\u4fe1\u606f\u3002");
            builder.setCancelable(false);  //可否取消  按下别的区域不会取消，只有最下面的两个按钮可以退出。
            builder.setNegativeButton("\u4ee5\u540e\u518d\u8bf4", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons of the forced dialog finish the activity, so the app can only
                    // be left, never used, below the minimum.
                    FP.this.finish();//关闭此activity
                }
            });
            builder.setPositiveButton("\u7acb\u5373\u5347\u7ea7", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://www.coolapk.com/apk/com.brinotia.study.dertastudy");
                    intent.setData(content_url);
                    startActivity(intent);
                    FP.this.finish();//关闭此activity
                }
            });

            builder.create().show();
        } else if (latestVersion > now) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FP.this);
            builder.setTitle("\u6709\u66f4\u65b0\u5230");
            builder.setMessage("APP\u7684\u65b0\u7248\u672c\u5df2\u7ecf\u4e3a\u60a8\u51c6\u5907\u597d\u5566\uff0c\u5feb\u53bb\u4e0b\u8f7d\u66f4\u65b0\u5427\u3002");
            builder.setCancelable(true);

            // A null listener only closes the dialog, and the same check runs again on the next
            // launch.
            builder.setNegativeButton("\u77e5\u9053\u5566", null);
            builder.setPositiveButton("\u73b0\u5728\u5c31\u53bb", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://www.coolapk.com/apk/com.brinotia.study.dertastudy");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });

            builder.create().show();
        }


    }

    /**
     * Queries the "Ver" table and offers each row's "news" text as a dialog unless the user has
     * already dismissed that exact text.
     */
    public void getnews() {
        // The callback runs asynchronously. Rows that arrive after the activity has finished show
        // no dialog.
        BmobQuery<Object> query = new BmobQuery<>("Ver");
        // Runs on the activity's context; failures reach onFailure instead.
        query.findObjects(FP.this, new FindCallback() {
            @Override
            public void onSuccess(JSONArray array) {
                int length = array.length();
                // Each row is handled on its own, so several rows with different news text can
                // stack several dialogs.
                for (int j = 0; j < length; j++) {
                    JSONObject object = null;
                    try {
                        object = array.getJSONObject(j);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // getString throws when the row has no "news" field; the catch below skips
                        // that row and the loop goes on.
                        final String notice = object.getString("news");
                        SharedPreferences news = FP.this.getSharedPreferences("news", MODE_PRIVATE);//get，用来对比最新的公告是不是之前设置的那段
                        String shownNotice = news.getString("news", "");//第二个参数为默认值，没有时返回空字符串

                        // A notice is suppressed when its text exactly matches the stored one,
                        // or when the activity is finishing.
                        if (shownNotice.equals(notice) || isFinishing()) {
                        } else {
                            // The dialog can be cancelled, and cancelling saves nothing, so the
                            // same notice returns on the next launch.
                            AlertDialog.Builder builder = new AlertDialog.Builder(FP.this);
                            builder.setTitle("\u516c\u544a");
                            builder.setMessage(notice);
                            builder.setCancelable(true);
                            // Only this button saves the text; afterwards an identical notice is
                            // suppressed and any changed text is shown again.
                            builder.setPositiveButton("\u4e0d\u518d\u63d0\u9192", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences news = FP.this.getSharedPreferences("news", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = news.edit();
                                    editor.putString("news", notice);
                                    editor.apply(); //apply()将数据持久化保存
                                }
                            });

                            // The dialog is shown from the callback, not from onCreate, so it can
                            // appear after the user has switched tabs.
                            builder.create().show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
}
