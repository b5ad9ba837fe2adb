/*
 * Copies the current list's entries from the per-entry preferences files written by cikua (title
 * plus number) into new files prefixed "ciku_". The copy runs on a background thread, and
 * afterwards the list is recorded as current and a data version is stored. onCreate reads the
 * current title and entry count and finishes at once when the title is empty or the count is 0 or
 * less. One tap starts the copy; the worker posts a counter to the UI thread for each entry, then
 * calls StartPage.backforupdate and closes the screen.
 */
package com.brinotia.study.dertastudy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.brinotia.study.dertastudy.PLUGIN.BgModel;
import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

public class cikua_db1 extends AppCompatActivity {
    /**
     * Shared by the button handler and the worker thread: 0 allows one start, 1 is set while
     * copying, 2 is set after the copy finishes.
     */
    static int click;
    private int cikuasize;
    private String cikuaname,cikuacname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cikua_db1);

        /*读取库存词库*/
        SharedPreferences sharedPreferencesnowuse = getSharedPreferences("ten3500", Context.MODE_PRIVATE);
        cikuaname = sharedPreferencesnowuse.getString("nowtitle","");
        cikuacname = sharedPreferencesnowuse.getString("nowbei","");
        // The list's own preferences file, named by its title, holds the entry count that cikua
        // writes after a completed download.
        SharedPreferences sharedPreferencesciku = getSharedPreferences(cikuaname, Context.MODE_PRIVATE);
        cikuasize = sharedPreferencesciku.getInt("cikuasize",0);
        // finish() only schedules closing, so the rest of onCreate still runs and sets up the
        // views.
        if (cikuaname.equals("")||cikuasize<=0) {
            this.finish();
            Toast_TEXT toasttext = new Toast_TEXT(cikua_db1.this,"出错了：检测不到词库", 0);
        }

        //修改状态栏颜色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //设置背景和模糊背景图片
        ImageView iv_index_main_bgs=(ImageView)findViewById(R.id.index_bg);
        BgModel mode=new BgModel(cikua_db1.this,iv_index_main_bgs);
        BlurringView blurringView = (BlurringView) findViewById(R.id.blurring_view);
        blurringView.setBlurredView(iv_index_main_bgs);

        click = 0;
        ImageButton setbackbtn = (ImageButton) findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                click = 0;
            }
        });
        Button shenmimi = (Button) findViewById(R.id.shenmimi);
        shenmimi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (click == 0) {
                    click = 1;
                    load3500();
                } else if (click == 1) {
                    Toast_TEXT toasttext3 = new Toast_TEXT(cikua_db1.this, "已经收到您的访问，求求您别再戳啦", 0);
                } else if (click == 2) {
                    Toast_TEXT toasttext4 = new Toast_TEXT(cikua_db1.this, "您已完成转移了，不用再戳啦", 0);
                }
            }
        });
    }

    /**
     * Entry point the button calls; it only delegates to transfercikua.
     */
    public void load3500() {
        transfercikua();
    }

    /**
     * Runs on the UI thread to show the progress layout and set its font, then starts a worker
     * that does all the preference reads and writes and posts each text change back with
     * runOnUiThread.
     */
    public void transfercikua() {
        RelativeLayout download_layout = (RelativeLayout)findViewById(R.id.download_layout);
        download_layout.setVisibility(View.VISIBLE);
        TextView  download_process_text = (TextView) findViewById(R.id.download_process_text);
        Typeface mtypeface = Typeface.createFromAsset(getAssets(), "font/run.ttf");
        download_process_text.setTypeface(mtypeface);
        download_process_text.setText("端口准备中");
                    /*
                    数据迁移
                     */
        Thread thread = new Thread() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Entries are numbered 1 to cikuasize, matching the xuhao suffixes cikua uses. A
                // missing source file yields empty strings, which are copied unchanged.
                for (int i=1;i<=cikuasize;i++) {
                    SharedPreferences sharedPreferencestongxuhao = getSharedPreferences(cikuaname+i, Context.MODE_PRIVATE);
                    String word = sharedPreferencestongxuhao.getString("word","");
                    String yb = sharedPreferencestongxuhao.getString("yb","");
                    String mean = sharedPreferencestongxuhao.getString("mean","");
                    // For example, title abc with i = 12 reads file abc12 and writes ciku_abc12;
                    // xuhao is set to the loop index rather than copied.
                    String allname = "ciku_"+cikuaname+i;
                    SharedPreferences sharedPreferenceswirte = getSharedPreferences(allname, Context.MODE_PRIVATE);
                    SharedPreferences.Editor forwrite = sharedPreferenceswirte.edit();
                    forwrite.putInt("xuhao", i);
                    forwrite.putString("word", word);
                    forwrite.putString("yb", yb);
                    forwrite.putString("mean", mean);
                    forwrite.apply();
                    // Captured in a final local because the Runnable runs later on the UI thread,
                    // after i may have changed.
                    final String process_text = i+" / "+cikuasize;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView  download_process_text = (TextView) findViewById(R.id.download_process_text);
                            download_process_text.setText(process_text);
                        }
                    });
                    try { Thread.sleep(2); } catch (InterruptedException e) { e.printStackTrace(); }
                    // Finalisation runs inside the last iteration, so when cikuasize is 0 the loop
                    // body never runs and none of the records below are written.
                    if (i == cikuasize) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView  download_process_text = (TextView) findViewById(R.id.download_process_text);
                                download_process_text.setText("读取完成");
                                Toast_TEXT toasttext = new Toast_TEXT(cikua_db1.this, "词库数据转移完成", 1);
                            }
                        });
                        try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                        click = 2;
                        SharedPreferences forciku = getSharedPreferences("ciku_"+cikuaname, Context.MODE_PRIVATE);
                        SharedPreferences.Editor write = forciku.edit();
                        write.putInt("cikuasize", cikuasize);
                        write.apply();
                        // Makes the copied list current: the reading position is reset to the
                        // first entry, size and title are set, and the display name read in
                        // onCreate is written back as nowbei.
                        SharedPreferences sharedPreferencesnowuse = getSharedPreferences("ten3500", Context.MODE_PRIVATE);
                        SharedPreferences.Editor write1 = sharedPreferencesnowuse.edit();
                        write1.putInt("nowxuhao", 1);
                        write1.putInt("desnowxuhao", 0);
                        write1.putInt("size", cikuasize);
                        write1.putString("nowtitle", cikuaname);
                        write1.putString("nowbei", cikuacname);
                        write1.apply();
                        SharedPreferences sharedPreferencesciku = getSharedPreferences("ciku_"+cikuaname, Context.MODE_PRIVATE);
                        SharedPreferences.Editor write2 = sharedPreferencesciku.edit();
                        write2.putInt("dla", 1);
                        write2.apply();
                        // Records version 1 under app_database once the copy and the current-list
                        // records are written.
                        SharedPreferences dbhist = getSharedPreferences("app_database", Context.MODE_PRIVATE);
                        SharedPreferences.Editor dbv1 = dbhist.edit();
                        dbv1.putInt("version", 1);
                        dbv1.apply();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Called on the UI thread before this screen is finished.
                                StartPage.backforupdate();
                            }});
                        finish();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Consumes the back key at every stage, even before a tap and after completion, and shows a
     * notice instead; the screen closes only through setbackbtn or the worker's finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
                /*
                按物理返回键时提示转移未完成，不退出
                 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast_TEXT toasttext = new Toast_TEXT(cikua_db1.this, "词库数据转移未完成",1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
