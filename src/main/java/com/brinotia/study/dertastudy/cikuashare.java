/*
 * Shows one shared word library from the Bmob cloud and lets the user buy it, download it into
 * local SharedPreferences, or switch to it as the library being studied. onCreate reads the
 * library from the Intent. prepareprocess then checks the cloud word count and the purchase
 * record, and getnew fills the word list, after which the action button goes through checkbuy or
 * straight into load3500. A download runs as a DownloadTask whose count callback starts a paging
 * thread, and each fetched page is written word by word on the single-thread pagewriter into
 * preference files named ciku_ plus library name plus index. The static counters downloadsize,
 * xuhaoplus, isize and click are shared by those threads and the click handlers, and pagefinish
 * closes the page after a download or a switch.
 */
package com.brinotia.study.dertastudy;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import com.brinotia.study.dertastudy.PLUGIN.FullDialog;
import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class cikuashare extends AppCompatActivity {
//  定义变量
    static int isize ;//全局变量用于各个线程
    // Writes the downloaded pages one after another, in the order they arrive, so that xuhao follows the server order.
    private static final ExecutorService pagewriter = Executors.newSingleThreadExecutor();
    private String cikuaname;
    private String cikuacname;
    private String cikuaowner;
    private String cikuacowner;
    /**
     * Word count passed in by the Intent (0 if absent); getnew uses it to decide how many pages to
     * fetch, and prepareprocess compares it with the live cloud count.
     */
    private int cikuasize;
    private int cikuaprice;
    private int entrytype;
    /**
     * True only after prepareprocess finds a purchase record; until that callback runs it stays
     * false, so the action button goes through checkbuy.
     */
    private boolean buytype;

    ListView dataListView;
    /**
     * Backing list for listAdapter; getnew appends one map per word with the single key "word".
     */
    ArrayList<HashMap<String, Object>> wordRows;
    SimpleAdapter listAdapter;
    private HashMap<String ,Object> wordRow;

    private RelativeLayout jiazaicircle;
    private CardView actionbtn;
    private TextView actionbtn_text;

    /**
     * Static so the click handlers and callbacks all reach the same three buttons; they are shown
     * or hidden by the dla flag and by prepareprocess.
     */
    static Button updatecikua, deletecikua, fixcikua;
    /*
            * 任务描述：用于在应用程序进入服务器数据下载队列 在点击下载/更新/修复按钮时黑色小条跳出
     * 执行顺序：首先按钮点击触发* */
    private DownloadTask mTask;

    /**
     * mTask is always set in onCreate, so it is never null here. doInBackground returns as soon as
     * it starts the asynchronous count, so the paging thread and pagewriter writes are not tied to
     * this task's cancellation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消任务
        mTask.cancel(true);
    }
//    插件：进程下载线程
    private class DownloadTask extends AsyncTask<String, String, String> {
        @Override
        //这里是最终用户调用Excute时的接口，当任务执行之前开始调用此方法，可以在这里显示进度对话框。
        protected void onPreExecute() {
            //首先显示下载页面
            RelativeLayout download_layout = (RelativeLayout) findViewById(R.id.download_layout);
            // Shows the full-screen download overlay before any network work starts;
            // onProgressUpdate later replaces the text with "written / total".
            download_layout.setVisibility(View.VISIBLE);
            TextView download_process_text = (TextView) findViewById(R.id.download_process_text);
            Typeface type = Typeface.createFromAsset(getAssets(), "font/run.ttf");//这是设置Android字体。
            download_process_text.setTypeface(type);
            //这里完成下载色块展示功能
            download_process_text.setText("端口准备中");
        }
        //这里的String参数对应AsyncTask中的第一个参数
        //这个方法在onPreExecute()完成后立刻执行，用于执行较为费时的操作，此方法将接收输入参数和返回计算结果。
//        在执行过程中可以调用publishProgress(progress)来更新进度信息
        @Override
        protected String doInBackground(String... params) {
//                查询数目处理块！
            BmobQuery<Ten> query4 = new BmobQuery<Ten>();
            // Only the Bmob count query starts here. The whole download goes on in its callback
            // and in the threads it spawns, and doInBackground returns null right away.
            query4.addWhereEqualTo("cikuaname", cikuaname);
            query4.count(cikuashare.this, Ten.class, new CountListener() {
                @Override
                public void onSuccess(final int downloadsize) {
//                    这里是终极数据准备 准备好全部内容并且开始更新

//                自写Ugly片段
                    cikuashare.this.downloadsize = downloadsize;
                    // Resets the study position for the new library: nowxuhao 1, desnowxuhao 0,
                    // size set to the server count. It is rewritten with the real written count
                    // when the download ends.
                    SharedPreferences ten3500 = getSharedPreferences("ten3500",MODE_PRIVATE);
                    SharedPreferences.Editor editor3500 = ten3500.edit();
                    editor3500.putInt("nowxuhao",1);
                    editor3500.putInt("desnowxuhao",0);
                    editor3500.putInt("size",downloadsize);
                    editor3500.putString("nowtitle",cikuaname);
                    editor3500.putString("nowbei",cikuacname);
                    editor3500.apply();
                    // Restarts local numbering, so the first written word goes to index 1.
                    xuhaoplus = 0;
//                自写Ugly片段

                    int shu1 = downloadsize / 500;
                    DecimalFormat df = new DecimalFormat("0");//这里包含下面的for循环求和（余数也算一批）
                    int cikuafor = Integer.valueOf((df.format(shu1))) + 1;
                    System.out.println(">>>>>>>>>>>>>>> 读取成功 下载准备就绪 size:" + downloadsize + " loop:" + cikuafor);
                    new Thread(new Runnable() {
                       @Override
                       public void run() {
//                自写Ugly片段
                           try {
                               // The bound is inclusive, so cikuafor + 1 pages are requested. With
                               // 1203 words that is cika 0 to 3, with skips 0, 500, 1000 and 1500,
                               // and the last page comes back empty.
                               for (int cika = 0; cika <= cikuafor; cika++) {
                                   // Spaces the page requests 1.5 seconds apart; an interrupt ends
                                   // the whole paging loop through the outer catch.
                                   Thread.sleep(1500);
//                                   上面这个东西能调节抓取速度
                                   int cikaNum = cika+1;
                                   // cika starts at 0, so this is simply cika * 500: 0, 500, 1000
                                   // and so on.
                                   int giveSkipNum = (cikaNum-1)*500;
                                   System.out.println(">>>>>>>>>>>>>>> Bmob请求 计数 skip:" + giveSkipNum + " loopTime:" + cikaNum);
                                   BmobQuery<Ten> bmob500 = new BmobQuery<Ten>();
                                   bmob500.addWhereEqualTo("cikuaname", cikuaname);
                                   bmob500.setLimit(500);
                                   bmob500.setSkip(giveSkipNum);
                                   // Sorting by creation time keeps skip/limit paging stable, so
                                   // pages don't overlap.
                                   bmob500.order("createdAt");//服务器上的顺序
                                   bmob500.findObjects(cikuashare.this, new FindListener<Ten>() {
                                       @Override
                                       public void onSuccess(final List<Ten> object) {
                                           final int shu3500 = object.size();//本批单词数
                                           // Each page reply is handed to the single-thread
                                           // executor, so only one page at a time updates
                                           // xuhaoplus and downloadsize, and indexes are never
                                           // given out twice.
                                           pagewriter.execute(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       // Waits one second before writing a page; combined
                                                       // with the 10 ms pause per word, this paces the
                                                       // preference writes.
                                                       Thread.sleep(1000);
                                                       for (Ten bmob : object) {
                                                           String dectest = bmob.getword();
                                                           // An empty word is not stored and lowers the target,
                                                           // so completion can still be reached. For example,
                                                           // 1203 records with 3 empty words finish at 1200
                                                           // written.
                                                           if (dectest.equals("")) {
                                                               cikuashare.downloadsize -= 1;
                                                               System.out.println(">>>>>>>>>>>>>>> EMPTY WORD WARNING BANNED");
                                                           } else {
                                                               // Index for this word, 1-based and contiguous across
                                                               // pages because empty words are skipped without
                                                               // using up a number.
                                                               int xuhaoplus0 = xuhaoplus+1;
                                                               xuhaoplus +=1;
                                                               String bmobword = bmob.getword();
                                                               String bmobyb = bmob.getyb();
                                                               String bmobmean = bmob.getmean();
                                                               // One preference file per word. With library name L,
                                                               // the third stored word goes to "ciku_L3" with keys
                                                               // xuhao, word, yb and mean.
                                                               String ciku_ = "ciku_"+cikuaname+xuhaoplus0;
                                                               SharedPreferences ten_all_word = getSharedPreferences(ciku_, MODE_PRIVATE);
                                                               SharedPreferences.Editor editor = ten_all_word.edit();
                                                               editor.putInt("xuhao", xuhaoplus0);
                                                               editor.putString("word", bmobword);
                                                               editor.putString("yb", bmobyb);
                                                               editor.putString("mean", bmobmean);
                                                               editor.apply();
                                                               String wordprogress = xuhaoplus + " / "+ cikuashare.downloadsize;
                                                               System.out.println(">>>>>>>>>>>>>>> " + wordprogress);
                                                           }
                                                           Thread.sleep(10);
                                                       }
                                                       // isize is read by onCreate's click handlers only
                                                       // through the reset to 0; here it mirrors xuhaoplus
                                                       // for the completion check.
                                                       isize = xuhaoplus;//已写入的单词数，空词不计（总数已减去空词）
                                                       String pageprogress = isize + " / " + cikuashare.downloadsize;
                                                       // Called from the pagewriter thread; AsyncTask posts
                                                       // the text, for example "500 / 1203", to
                                                       // onProgressUpdate on the main thread.
                                                       publishProgress(pageprogress);
                                                       // The download is done once written words reach the
                                                       // target, which has already been lowered for empty
                                                       // words. Because of that, completion can fire on the
                                                       // page that finishes the count, even before the
                                                       // trailing empty page.
                                                       if (isize >= cikuashare.downloadsize) {
                                                           // Lock state 2, so further taps on the action button
                                                           // only show the "stop tapping" toast while the page
                                                           // closes.
                                                           click = 2;
                                                           SharedPreferences ten3500 = getSharedPreferences("ten3500",MODE_PRIVATE);
                                                           SharedPreferences.Editor editor3500 = ten3500.edit();
                                                           editor3500.putInt("nowxuhao",1);
                                                           editor3500.putInt("desnowxuhao",0);
                                                           // Stores the real number of stored words, which can
                                                           // be less than the server count when empty words
                                                           // were dropped.
                                                           editor3500.putInt("size",xuhaoplus);
                                                           editor3500.putString("nowtitle",cikuaname);
                                                           editor3500.putString("nowbei",cikuacname);
                                                           editor3500.apply();
//                                                             这里添加判断下载是否完成标记
                                                           SharedPreferences donejidou = getSharedPreferences("ciku_"+cikuaname,MODE_PRIVATE);
                                                           SharedPreferences.Editor editorjidou = donejidou.edit();
                                                           editorjidou.putInt("dla",1);
                                                           editorjidou.apply();
                                                           runOnUiThread(new Runnable() {
                                                               @Override
                                                               public void run() {
//                                                               更新下载状态文字
                                                                   TextView download_process_text = (TextView) findViewById(R.id.download_process_text);
                                                                   download_process_text .setText("下载完成");
                                                                   SharedPreferences donejidou = getSharedPreferences("ciku_"+cikuaname,MODE_PRIVATE);
                                                                   SharedPreferences.Editor editorjidou = donejidou.edit();
                                                                   // cikuasize in this file is what the action button
                                                                   // later checks before switching, and what unsequence
                                                                   // uses as its upper index.
                                                                   editorjidou.putInt("cikuasize",xuhaoplus);
                                                                   editorjidou.apply();
                                                                   // Closes the page after a 3.2 second delay so "下载完成"
                                                                   // stays visible.
                                                                   pagefinish();//下载完成 所以令页面返回
                                                               }
                                                           });
                                                       }
                                                   } catch (InterruptedException e) {
                                                       e.printStackTrace();
                                                   }
                                               }
                                           });
                                       }

                                       @Override
                                       public void onError(int i, final String arg0) {
                                           // An error on one page only shows a toast and a log
                                           // line; the paging loop goes on with the next skip
                                           // value.
                                           runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   new Toast_TEXT(cikuashare.this, "Boom：下载出错啦。" + arg0, Toast.LENGTH_SHORT);
                                               }
                                           });
                                           System.out.println(">>>>>>>>>>>>>>> ERROR: " + arg0);
                                       }
                                   });
                               }
                           } catch (InterruptedException e) {
                               e.printStackTrace();
                           }
//                自写Ugly片段
                       }
                   }).start();
               }

               @Override
               public void onFailure(int i, final String arg0) {
                   // If the count fails, no pages are requested and the overlay stays up showing
                   // "端口准备中".
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           new Toast_TEXT(cikuashare.this, "Boom：端口准备出错啦。" +arg0, Toast.LENGTH_SHORT);
                       }
                   });
                   System.out.println(">>>>>>>>>>>>>>> ERROR: " + arg0);
               }
           });

            return null;
        }
//        这个函数在doInBackground调用publishProgress时触发，虽然调用时只有一个参数
//        但是这里取到的是一个数组,所以要用progesss[0]来取值
//        第n个参数就用progress[n]来取值
//        此方法在主线程执行，用于显示任务执行的进度。
        @Override
        protected void onProgressUpdate(String... progresses) {
            // Uses only progresses[0]; the background side always publishes exactly one string.
            TextView download_process_text = (TextView) findViewById(R.id.download_process_text);
            String data = "" + progresses[0];
            download_process_text .setText(data);
        }
//        接收线程任务执行结果，将执行结果显示到UI组件
        @Override
        protected void onPostExecute(String result) {
//            跑完下载以后
        }
//        执行任务取消时，即点击按钮或调用AsyncTask的cancel方法时的执行操作
        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Completion target for the current download; set from the server count and lowered for each
     * empty word.
     */
    static int downloadsize;
    /**
     * Next-index counter for stored words; after a download it equals the number of words written.
     */
    static int xuhaoplus;
    /**
     * Shared by every instance, so it is reset to 0 in onCreate; 1 means a download is running and
     * 2 means the page is closing.
     */
    static int click;//区分动作用的指针 0:动画List紧急锁，1:动画List占用锁，2:页面本身锁
//    此指针无所谓是否更新，每次重新进入
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        setContentView(R.layout.activity_cikuashare);
        // Lays content under the status bar and asks for dark status bar icons, together with the
        // translucent status flag below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //下载处理进程 初始化开始
        mTask= new DownloadTask();//等待加载
        //下载处理进程 初始化结束
        //参数传送代码块
        cikuaname = this.getIntent().getStringExtra("cikuaname");
        cikuacname = this.getIntent().getStringExtra("cikuacname");
        cikuaowner = this.getIntent().getStringExtra("cikuaowner");
        cikuacowner = this.getIntent().getStringExtra("cikuacowner");
        // Missing int extras fall back to 0; a cikuasize of 0 makes getnew request one page only.
        cikuasize = this.getIntent().getIntExtra("cikuasize",0);
        entrytype = this.getIntent().getIntExtra("entrytype",0);
        cikuaprice = this.getIntent().getIntExtra("cikuaprice",0);

        jiazaicircle = (RelativeLayout)findViewById(R.id.jiazaicircle);
        // The spinner stays visible until a getnew page callback hides it.
        jiazaicircle .setVisibility(View.VISIBLE);//进度条还是要露脸的

//        获取复合按钮   并初始化关闭
        updatecikua = (Button) findViewById(R.id.updatecikua);
        deletecikua = (Button) findViewById(R.id.deletecikua);
        fixcikua =  (Button) findViewById(R.id.fixcikua);

        actionbtn = (CardView)findViewById(R.id.actionbtn);
        // Kept hidden until a getnew callback or checkbuy's dialog shows it, so the user cannot
        // act before the state is known.
        actionbtn.setVisibility(View.GONE);//加载完成前先隐藏


//        获取够买状态按钮    并更改或关闭
        actionbtn_text = (TextView)findViewById(R.id.actionbtn_text);

//        获取列表对象   并dataListView
        dataListView = (ListView) findViewById(R.id.cikuashare_wordlist);
        dataListView.setVerticalFadingEdgeEnabled(true);
        // Fading edge of 15 dp, converted to pixels for this screen.
        dataListView.setFadingEdgeLength((int) pro.dpToPixels(15,this));
        wordRows = new ArrayList<>();
        // Binds each row map's "word" value to the R.id.word77 view in the row layout.
        listAdapter = new SimpleAdapter(this,wordRows,R.layout.cikuashare_wordlist,
                new String[]{"word"},
                new int[]{R.id.word77});
        // Starts the count, purchase and word-list queries; their results arrive later and update
        // the buttons and the list.
        prepareprocess(cikuaname);

        SharedPreferences ten3500 = getSharedPreferences("ten3500",MODE_PRIVATE);
        String nowtitle = ten3500.getString("nowtitle","");

        SharedPreferences donejidou = getSharedPreferences("ciku_"+cikuaname,MODE_PRIVATE);
        // dla 0 means not downloaded (or deleted): update, delete and fix are all hidden. When it
        // is 1, update stays at whatever prepareprocess decides.
        int dla = donejidou.getInt("dla",0);
        if(dla == 0){
            deletecikua.setVisibility(View.GONE);
            updatecikua.setVisibility(View.GONE);
            fixcikua.setVisibility(View.GONE);
        } else {
            fixcikua.setVisibility(View.VISIBLE);
            deletecikua.setVisibility(View.VISIBLE);
        }
//        prepare coming text
        TextView cikuatitle = (TextView) findViewById(R.id.cikuatitle);
        TextView cikuaowner = (TextView) findViewById(R.id.cikuaowner);
        TextView cikuacprize = (TextView) findViewById(R.id.action_price);
        TextView cikuaversion = (TextView) findViewById(R.id.cikuaversion);
        cikuaowner.setText("词库主人："+cikuacowner);
        cikuacprize.setText(cikuaprice+"金币");
        cikuaversion.setText("词库版本：" + "1");
//        显示下载量
        getdownloadnum();

        // Adds the "（正在背）" marker only when this downloaded library is the one recorded in ten3500
        // as nowtitle.
        if(dla == 1){
            if(cikuaname.equals(nowtitle)){
                cikuatitle.setText(cikuacname+"（正在背）");
            } else {
                cikuatitle.setText(cikuacname);
            }
        } else {
            cikuatitle.setText(cikuacname);
        }
        // Clears any lock left over from an earlier page, since click is static.
        click = 0;//重置点击锁

//        购买/下载/切换按钮
        actionbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads dla and cikuasize fresh on each tap, so a download that ended in another
                // instance is seen.
                if(click == 0){
                    SharedPreferences donejidou = getSharedPreferences("ciku_"+cikuaname, MODE_PRIVATE);
                    int dla = donejidou.getInt("dla",0);//判断词库是否已下载
                    int cikuasize = donejidou.getInt("cikuasize",0);//取出当前词库数目
                    int luanxu = donejidou.getInt("luanxu",0);//取出乱序标记
                    // A library with no stored words counts as not downloaded, even if dla is 1.
                    if(dla == 0 || cikuasize == 0){
//                    下载或占用方案
                        click = 1;//上锁
                        isize = 0;//进度归零
                        // Without a known purchase, checkbuy queries the server again before
                        // downloading; otherwise the download starts at once.
                        if(buytype == false){
                            checkbuy();
                        } else {
                            load3500(0);//进度开始
                        }
                    } else {
//                    直接进入词库并完成词库记忆数据保存！
//                    点击锁 0为自由锁，1为进度条锁，2为加载锁
                        click = 2;//上锁
//                    在记事本存一下上次用过的文件名cikuaname（背单词的手段就是跟所用的词库类型）
//                    在记事本存一下上次用过的文件备注名cikuacname（这次一定要有）
//                    在记事本存一下上次用过的size值（背单词的手段还是跟所用的词库类型）
                        SharedPreferences ten3500 = getSharedPreferences("ten3500",MODE_PRIVATE);
                        // Makes this library the studied one by copying its name, display name and
                        // stored word count into ten3500; nowxuhao is left as it was.
                        SharedPreferences.Editor editor19 = ten3500.edit();
                        editor19.putString("nowtitle",cikuaname);
                        editor19.apply();
                        editor19.putString("nowbei",cikuacname);
                        editor19.apply();
                        editor19.putInt("size",cikuasize);
                        editor19.apply();
                        //赋值完毕

                        SharedPreferences ciku_all = getSharedPreferences("ciku_"+cikuaname,MODE_PRIVATE);
                        // Also keeps the count under "size" in the library's own file, alongside
                        // cikuasize.
                        SharedPreferences.Editor editor17 = ciku_all.edit();
                        editor17.putInt("size",cikuasize);
                        editor17.apply();
                        //赋值完毕
                        new Toast_TEXT(cikuashare.this,"词库切换完成",Toast.LENGTH_LONG);
                        // Switching closes this page the same way a finished download does.
                        pagefinish();
                    }
                } else if(click == 1){
                    // State 1: a download or purchase check is in progress.
                    new Toast_TEXT(cikuashare.this,"正在从网络拉取离线数据，别急",Toast.LENGTH_SHORT);
                } else if(click == 2){
                    new Toast_TEXT(cikuashare.this,"求求里，憋戳辽！",Toast.LENGTH_SHORT);
                }
            }
        });

        updatecikua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences donejidou = getSharedPreferences("ciku_"+cikuaname, MODE_PRIVATE);
                int luanxu = donejidou.getInt("luanxu",0);
                // Once the luanxu flag is set, stored words are no longer in server order, so
                // re-downloading by index is refused.
                if(luanxu == 0){
                    click = 1;//上锁
                    isize = 0;//进度归零
                    // Update starts a full re-download, reusing the same load3500 path as the
                    // first download.
                    load3500(1);
                } else {
                    new Toast_TEXT(cikuashare.this,"您的词库已乱序，暂不支持更新",Toast.LENGTH_SHORT);
                }
            }
        });

        fixcikua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences donejidou = getSharedPreferences("ciku_"+cikuaname, MODE_PRIVATE);
                int luanxu = donejidou.getInt("luanxu",0);
                // Fix follows exactly the same check and re-download as update.
                if(luanxu == 0){
                    click = 1;//上锁
                    isize = 0;//进度归零
                    load3500(1);
                } else {
                    new Toast_TEXT(cikuashare.this,"您的词库已乱序，暂不支持修复",Toast.LENGTH_SHORT);
                }
            }
        });

        deletecikua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences cikustate = getSharedPreferences("ciku_"+cikuaname,MODE_PRIVATE);
                SharedPreferences.Editor editor3 = cikustate.edit();
                // Only the dla flag is cleared; the per-word preference files from the download
                // are left as they are, and the next download overwrites them by index.
                editor3.putInt("dla",0);
                editor3.apply();//写入类型为0，删除标记

                deletecikua.setVisibility(View.GONE);
                updatecikua.setVisibility(View.GONE);
                fixcikua.setVisibility(View.GONE);

                new Toast_TEXT(cikuashare.this,"删除成功",Toast.LENGTH_SHORT);
                finish();
            }
        });

        ImageButton setbackbtn = (ImageButton)findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click is static, so it is reset on the way out for the next page.
                finish();
                click = 0;
            }
        });
    }
    //     定义Bmob实时数据库中表名叫做Buyciku的表
    public class Buyciku extends BmobObject{
        /**
         * Purchase record fields: one row per user and library name.
         */
        private String username;
        private String cikuaname;
        //此类为在Bmob中生成Buyciku表，不手动填写，自动生成，自动生成后无更改再生成
        public Buyciku(){
            // Binds this model to the Bmob table "Buyciku"; getdownloadnum counts its rows per
            // library.
            this.setTableName("Buyciku");
        }
        public void setUsername(String Username){
            this.username=Username;
        }
        public void setCikuaname(String Cikuaname){this.cikuaname=Cikuaname;}
        public String getCikuaname(){return cikuaname;}
    }

    //    调用金额处理诀窍！！！
    public void checkbuy(){
        // Hides the action button while the purchase is checked; click is already 1 from the
        // caller.
        jiazaicircle .setVisibility(View.VISIBLE);//进度条还是要露脸的
        actionbtn .setVisibility(View.GONE);
//        加载数据中
        SharedPreferences docen69 = getSharedPreferences("user", MODE_PRIVATE);
        String usn = docen69.getString("username", "");
        // User level from the "user" preferences; 69 or above gets official libraries free.
        int use = docen69.getInt("lv", 0);
        //开启按钮正在读取数据！！！
        BmobQuery<cikuasharelist.Buyciku> query1 = new BmobQuery<cikuasharelist.Buyciku>();
        query1.addWhereEqualTo("username", usn);
        query1.addWhereEqualTo("cikuaname", cikuaname);
        // Only existence matters, so one row is enough.
        query1.setLimit(1);//减少消耗
        query1.findObjects(this, new FindListener<cikuasharelist.Buyciku>() {
            @Override
            public void onSuccess(List<cikuasharelist.Buyciku> object) {
                // No purchase row: decide between a free record, the owner's own library, or a
                // paid confirmation.
                if(object.size() == 0){
//                    三层判断写在这里
                    jiazaicircle .setVisibility(View.GONE);//进度条要隐形
                    // Official libraries are free for level 69 and up; a zero-price TOVORCA_PAY is
                    // still created and the download starts at once.
                    if(use >= 69 && cikuaowner.equals("officialowner")){
//                        这里就是官方的词库专用部分代码
                        new Toast_TEXT(cikuashare.this,"您是Pro会员，购买官方词库无需支付金币",Toast.LENGTH_SHORT);
                        TOVORCA_PAY back = new TOVORCA_PAY(cikuashare.this,0,cikuaname,cikuaowner);//这里为了留下记录，功能还是要执行 但是transformPrize = 0
                        load3500(0);
                    } else if(usn.equals(cikuaowner)){
                        new Toast_TEXT(cikuashare.this,"购买自己的词库无需支付金币",Toast.LENGTH_SHORT);
                        TOVORCA_PAY back = new TOVORCA_PAY(cikuashare.this,0,cikuaname,cikuaowner);//这里为了留下记录，功能还是要执行 但是transformPrize = 0
                        load3500(0);
                    } else {
//                        弹出确认支付对话框

                        FullDialog builder0 = new FullDialog(cikuashare.this);
                        builder0.setTitleText("确认购买");
                        builder0.setContentText("真的吗，你需要支付"  + cikuaprice + "个金币" );
                        builder0.setPositive("确认支付", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Toast_TEXT(cikuashare.this,"金币支付中，请不要进行其他操作",Toast.LENGTH_SHORT);
                                // Pays the listed price to the library owner, through the owner
                                // name read from the Intent.
                                TOVORCA_PAY back = new TOVORCA_PAY(cikuashare.this,cikuaprice,cikuaname,cikuaowner);
                                actionbtn_text .setText("下载");//能走到这里证明这是第一次或者第一n次购买！
                                //就算没有数据也是有无dla的
                                //所以直接显示下载就好了
                                actionbtn .setVisibility(View.VISIBLE);
                                click = 0;//没有下载以前就是没有锁
                            }
                        });
                        builder0.setNegative("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Toast_TEXT(cikuashare.this,"已取消支付",Toast.LENGTH_SHORT);
                                actionbtn .setVisibility(View.VISIBLE);
                                click = 0;//没有下载以前就是没有锁
                            }
                        });
                        builder0.showDialog();
                    }
                } else {
//                    这里是已购买过该词库的人
                    for (cikuasharelist.Buyciku gg : object) {
//                        先放进去
                        SharedPreferences do69 = getSharedPreferences(cikuaname, MODE_PRIVATE);
                        SharedPreferences.Editor editor69 = do69.edit();
                        editor69.putInt("paycheck", 1);
                        editor69.apply();
                        jiazaicircle .setVisibility(View.GONE);//进度条要隐形
                        load3500(0);
                    }
                }
            }
            @Override
            public void onError(int code, String msg) {
                // On a query error only a toast appears; the spinner stays and the button stays
                // hidden.
                new Toast_TEXT(cikuashare.this,"啊哦，读取出错啦：" + msg,Toast.LENGTH_SHORT);
            }
        });
//上面查询了购买记录，有的话直接存进去了。

    }

    //     定义Bmob实时数据库中表名叫做Ten的表
    public class Ten extends BmobObject{
        /**
         * Word row fields filled by Bmob: word, yb and mean are copied into local preferences
         * during download.
         */
        private String word;
        private String yb;
        private String mean;
        private String cikuaname;
        private int xuhao;
        //此类为在Bmob中生成Ten表，不手动填写，自动生成，自动生成后无更改再生成
        public Ten(){
            // Binds this model to the Bmob table "Ten"; every query in this page filters it by
            // cikuaname.
            this.setTableName("Ten");
        }
        public String getword(){
            return word;
        }
        public String getyb(){
            return yb;
        }
        public String getmean(){
            return mean;
        }
        public int getxuhao(){
            return xuhao;
        }
        public String getCikuaname() { return cikuaname; }
    }

    /**
     * Runs once from onCreate. It fires two independent Bmob queries and then starts getnew, so
     * the three results can arrive in any order.
     */
    public void prepareprocess(final String cikuaname){
        // Starts as not purchased until the purchase query answers.
        this .buytype = false;
        //    获取数据量信息
        //开始查询总表来判断有多少数据
        BmobQuery<Ten> query = new BmobQuery<Ten>();
        query.addWhereEqualTo("cikuaname", cikuaname);//个人词库名相关

        query.count(this, Ten.class, new CountListener() {
            @Override
            public void onSuccess(final int cikuasize2) {

                SharedPreferences cikustate = getSharedPreferences("ciku_"+cikuaname,MODE_PRIVATE);
                int dla = cikustate.getInt("dla",0);
//                判断其size，旧标准或下载了
                if(cikuasize == cikuasize2 || dla == 0){
                    updatecikua .setVisibility(View.GONE);
                } else {
                    updatecikua .setVisibility(View.VISIBLE);
                }
                System.out.println("提前批读取成功------------------------------" + cikuasize2);
            }
            @Override
            public void onFailure(int i, String msg) {
                System.out.println("提前批读取失败------------------------------" + msg);
            }
        });



//         然后判断是否已购买该词库
        String username = getSharedPreferences("user", MODE_PRIVATE).getString("username","");
        //开启按钮正在读取数据！！！
        BmobQuery<cikuasharelist.Buyciku> query1 = new BmobQuery<cikuasharelist.Buyciku>();
        // Same per-user purchase lookup as checkbuy, using the stored username or "" if none.
        query1.addWhereEqualTo("username", username);
        query1.addWhereEqualTo("cikuaname", cikuaname);
        query1.setLimit(1);//减少消耗
        query1.findObjects(this, new FindListener<cikuasharelist.Buyciku>() {
            @Override
            public void onSuccess(List<cikuasharelist.Buyciku> object) {
                // Not purchased: the button reads "购买" and paycheck is stored as 0.
                if(object.size() == 0){
                    actionbtn_text.setText("购买");
                    SharedPreferences do69 = getSharedPreferences(cikuaname,MODE_PRIVATE);
                    SharedPreferences.Editor editor69 = do69.edit();
                    editor69.putInt("paycheck",0);
                    editor69.apply();
                    buytype = false;
                } else {
//                        从这里开始判断下载状态和更新状态！
                    SharedPreferences cikustate = getSharedPreferences("ciku_"+cikuaname,MODE_PRIVATE);
                    // Purchased: the label follows the local dla flag, "下载" if not yet downloaded,
                    // otherwise "切换".
                    int dla = cikustate.getInt("dla",0);
//                        对应点击事件
                    if(dla == 0){
                        actionbtn_text .setText("下载");
                    } else {
                        actionbtn_text .setText("切换");
                    }

                    SharedPreferences do69 = getSharedPreferences(cikuaname,MODE_PRIVATE);
                    SharedPreferences.Editor editor69 = do69.edit();
                    editor69.putInt("paycheck",1);
                    editor69.apply();//给他上购买检测（使进度条一跑完马上按钮显示）

                    // Lets the next action-button tap skip checkbuy and download directly.
                    buytype = true;
                }
            }
            @Override
            public void onError(int code, String msg) {
                new Toast_TEXT(cikuashare.this,"啊哦，购买状态读取错误诶",Toast.LENGTH_SHORT);
            }
        });

        // getnew must be called right after the queries are started, before the adapter is
        // attached below.
        getnew();//必须紧跟一条语句特意单拎的
        dataListView .setAdapter(listAdapter);
    }
//    最底层跟云端挂钩的东西
    public void load3500(final int updatetype){
        //先显示一下在加载
        actionbtn .setVisibility(View.GONE);
        // An AsyncTask can run only once, so each download, update or fix builds a fresh task and
        // replaces the one onDestroy will cancel.
        mTask = new DownloadTask();//一个任务只能执行一次，每次下载用新的
        mTask.execute();//进度条处理线程1占用 无线程锁
    }

//    获取词库云端内容，进行读取显示！
    public void getnew(){
//        本词库对应词汇的数目
        int shu1 = cikuasize/500;
        DecimalFormat df = new DecimalFormat("0");//这里包含下面的for循环求和（余数也算一批）
        // Same page math as the download, based on the Intent's cikuasize; 1203 gives 3 pages.
        int cikuafor = Integer.valueOf((df.format(shu1))) + 1;
        // Here cika starts at 1 and goes up to cikuafor, so exactly cikuafor pages (skips 0, 500,
        // 1000 for 1203 words) are requested, with no delay between them.
        for(int cika = 1;cika<=cikuafor;cika++) {
            BmobQuery<Ten> bmob500 = new BmobQuery<Ten>();
            bmob500.addWhereEqualTo("cikuaname", cikuaname);
            bmob500.setLimit(500);
            bmob500.setSkip((cika - 1) * 500);
            //这里设置500个单词自由度，最后一个表达的是余数
            bmob500.order("createdAt");//服务器上的顺序
//            获取
            bmob500.findObjects(this, new FindListener<Ten>() {
                @Override
                public void onSuccess(List<Ten> object) {
                    int shu3500 = object.size();
                    // Rows are appended in the order the page callbacks run, and each word
                    // triggers a list refresh.
                    for (Ten bmob : object) {
                        String bmobword = bmob.getword();
                        String bmobmean = bmob.getmean();
                        String bmobwhere = bmob.getObjectId();//获取相应记录的地址

                        wordRow = new HashMap<>();
                        wordRow.put("word",bmobword);
                        //赋值语句
                        wordRows.add(wordRow);
                        listAdapter.notifyDataSetChanged();
                    }

                    // The first page to answer, success or error, hides the spinner and shows the
                    // action button.
                    jiazaicircle .setVisibility(View.GONE);//进度条要隐形
                    actionbtn .setVisibility(View.VISIBLE);//购买按钮要露面
                }

                @Override
                public void onError(int code, String msg) {
                    new Toast_TEXT(cikuashare.this, msg+"", Toast.LENGTH_SHORT);
                    jiazaicircle .setVisibility(View.GONE);//进度条要隐形
                    actionbtn .setVisibility(View.VISIBLE);//购买按钮要露面
                }
            });
        }
    }


//    获取词库下载量
    public void getdownloadnum(){
        // Counts purchase rows for this library and shows that count as its download number.
        BmobQuery<Buyciku> query = new BmobQuery<Buyciku>();
        query.addWhereEqualTo("cikuaname",cikuaname);
        query.count(this, Buyciku.class, new CountListener() {
            @Override
            public void onSuccess(int downloadNo) {
                TextView down_txt = (TextView)findViewById(R.id.cikuadownloads);
                down_txt.setText("下载量：" + downloadNo);
            }
            @Override
            public void onFailure(int i, String msg) {
                TextView down_txt = (TextView)findViewById(R.id.cikuadownloads);
                down_txt.setText("下载量：读取失败");
            }
        });
    }

//词库页面自动关闭
    public void pagefinish(){
        // Waits 3.2 s off the main thread, then does all view and Activity work back on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3200);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hands the chosen library name to StartPage and updates its label if
                            // that view exists.
                            StartPage.cikuaname = cikuaname;
                            if(StartPage.spv3_cikuacname != null){
                                StartPage.spv3_cikuacname .setText(""+cikuacname);
                            }

                            finish();

                            // Also closes the list page that opened this one, if its static
                            // reference is set.
                            if(cikuasharelist.cikuasharelist_context !=null){
                                cikuasharelist.cikuasharelist_context.finish();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shuffles the stored words of the library named in ten3500's nowtitle, in a background
     * thread, with a progress overlay.
     */
    public void unsequence(){
        RelativeLayout unsequence_layout = (RelativeLayout) findViewById(R.id.unsequence_layout);
        unsequence_layout.setVisibility(View.VISIBLE);
        TextView unsequence_process_text = (TextView) findViewById(R.id.unsequence_process_text);
        Typeface type = Typeface.createFromAsset(getAssets(), "font/run.ttf");//这是设置Android字体。
        unsequence_process_text.setTypeface(type);

        Thread t = new Thread(){
            @Override
            public void run() {
                SharedPreferences ten3500 = getSharedPreferences("ten3500", MODE_PRIVATE);
                String nowtitle = ten3500.getString("nowtitle", "");
                SharedPreferences ciku_all = getSharedPreferences("ciku_" + nowtitle, MODE_PRIVATE);
                // Takes the word count from cikuasize, written when a download finished; 0 means
                // nothing to shuffle.
                int size = ciku_all.getInt("cikuasize", 0);
                if(size <= 0 || nowtitle.equals("")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Toast_TEXT(cikuashare.this, "词库基础数据读取出错，请重新进入", Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    // Makes size random swaps in total, one per iteration.
                    for (int i = 1; i <= size; i++) {
                        // Gives a double in [1, size + 1); the int cast below turns it into an
                        // index from 1 to size. For size 3, 0.99 * 3 + 1 = 3.97 becomes 3.
                        double a1 = Math.random() * (size - 1 + 1) + 1;//产生1到词库上限随机数（一共二次）
                        double a2 = Math.random() * (size - 1 + 1) + 1;//产生1到词库上限随机数
                        int xuhao1 = (int) a1;
                        int xuhao2 = (int) a2;

                        SharedPreferences ciku_all1 = getSharedPreferences("ciku_" + nowtitle + xuhao1, MODE_PRIVATE);
                        String word1 = ciku_all1.getString("word", "");
                        String yb1 = ciku_all1.getString("yb", "");
                        String mean1 = ciku_all1.getString("mean", "");

                        SharedPreferences ciku_all2 = getSharedPreferences("ciku_" + nowtitle + xuhao2, MODE_PRIVATE);
                        String word2 = ciku_all2.getString("word", "");
                        String yb2 = ciku_all2.getString("yb", "");
                        String mean2 = ciku_all2.getString("mean", "");

                        // Swaps only word, yb and mean between the two files; each file keeps its
                        // own xuhao, so indexes stay 1 to size. If both indexes are the same, the
                        // word is rewritten unchanged.
                        SharedPreferences ciku_a1 = getSharedPreferences("ciku_" + nowtitle + xuhao1, MODE_PRIVATE);
                        SharedPreferences.Editor editora1 = ciku_a1.edit();
                        editora1.putString("word", word2);
                        editora1.putString("yb", yb2);
                        editora1.putString("mean", mean2);
                        editora1.apply();

                        SharedPreferences ciku_a2 = getSharedPreferences("ciku_" + nowtitle + xuhao2, MODE_PRIVATE);
                        SharedPreferences.Editor editora2 = ciku_a2.edit();
                        editora2.putString("word", word1);
                        editora2.putString("yb", yb1);
                        editora2.putString("mean", mean1);
                        editora2.apply();

                        // The last iteration hides the overlay and closes the page; earlier ones
                        // post "i / size" progress.
                        if (i == size) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RelativeLayout unsequence_layout = (RelativeLayout) findViewById(R.id.unsequence_layout);
                                    unsequence_layout.setVisibility(View.GONE);
                                    new Toast_TEXT(cikuashare.this, "乱序完成", Toast.LENGTH_SHORT);
                                }
                            });

                            finish();
                        } else {
                            final String process_text2 = i + " / " + size;//这里是text2
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView unsequence_process_text = (TextView) findViewById(R.id.unsequence_process_text);
                                    unsequence_process_text.setText(process_text2);
                                }
                            });
                        }

                        try {
                            // A short pause after each swap before the next pair is read.
                            Thread.sleep(10);//等待写入
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        t.start();
    }

    //     定义Bmob实时数据库中表名叫做TenList的表
    public class TenList extends BmobObject{
        /**
         * Fields of the library listing row: names, owners, description, price and word count.
         */
        private int ban;
        private String cikuacname;
        private String cikuacowner;
        private String cikuainfo;
        private String cikuaname;
        private String cikuaowner;
        private int cikuaprize;
        private int cikuasize;

        /**
         * Binds this model to the Bmob table "TenList".
         */
        public TenList(){
            this.setTableName("TenList");
        }
        public String getCikuaname(){return cikuaname;}
        public String getCikuacname(){return cikuacname;}
        public String getCikuaowner(){return cikuaowner;}
        public String getCikuacowner(){return cikuacowner;}
        public String getCikuainfo(){return cikuainfo;}
        public int getCikuasize(){return cikuasize;}
        public int getCikuaprize(){return cikuaprize;}
        public void setCikuaname(String Cikuaname){this.cikuaname=Cikuaname;}
        public void setCikuacname(String Cikuacname){this.cikuacname=Cikuacname;}
        public void setCikuaowner(String Cikuaowner){this.cikuaowner=Cikuaowner;}
        public void setCikuacowner(String Cikuacowner){this.cikuacowner=Cikuacowner;}
    }
}
