/*
 * Shows one vocabulary list passed in by intent extras and, when its button is tapped, either
 * switches the learner to a copy of that list already stored on the device or downloads the list
 * from a Bmob cloud table into SharedPreferences. Static fields hold the intent values and a click
 * state that the button handler and the asynchronous query callbacks both read and write. load3500
 * starts paged queries of 500 rows. Each callback writes one preferences file per entry, named by
 * the list title plus its sequence number, and updates progress until the running count equals the
 * expected size. Two further methods look up a word's definition or phonetic text over HTTP and
 * parse the JSON reply.
 */
package com.brinotia.study.dertastudy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class cikua extends AppCompatActivity {
    /**
     * Static so that the Ten3500 constructor and the FindListener callbacks can read the values
     * set in onCreate; each onCreate overwrites them.
     */
    static int entrytype;
    static String nowtitle;
    static String cikuaname;
    static String tablename;
    static int cikuasize;
    /**
     * Running count of rows stored by load3500; it is reset to 0 before each download and compared
     * with cikuasize to detect the end.
     */
    static int isize;
    /**
     * 0 lets a tap start work, 1 means a download is running, 2 means the list is ready and taps
     * do nothing.
     */
    static int click;
    private ProgressBar bar;
    private TextView laqu;

    /**
     * Row model for the Bmob query. Its constructor points it at the table named by the static
     * tablename, so tablename must be set before load3500 builds queries.
     */
    public class Ten3500 extends BmobObject {
        private int xuhao;
        private String word,yb,mean;
        private int lei;
        public Ten3500() {
            setTableName(tablename);
        }
        public String getword() {
            return word;
        }
        public String getyb() {
            return yb;
        }
        public String getmean() {
            return mean;
        }
        public int getxuhao() {
            return xuhao;
        }
        public int getlei() {
            return lei;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cikua);

        /*接收*/
        cikuaname = getIntent().getStringExtra("cikuaname");
        nowtitle = getIntent().getStringExtra("cikuatitle");
        tablename = getIntent().getStringExtra("tablename");
        // cikuasize is the expected number of entries; it sets how many query pages are requested
        // and where the progress bar reaches 100%.
        cikuasize = getIntent().getIntExtra("cikuasize",0);
        entrytype = getIntent().getIntExtra("entrytype",0);

        click = 0;
        //修改状态栏颜色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        bar = (ProgressBar)findViewById(R.id.myProgressBar);
        bar.setVisibility(View.VISIBLE);
        bar.setProgress(0);
        laqu = (TextView)findViewById(R.id.laqutext);
        TextView cikuatitle = (TextView)findViewById(R.id.cikuatitle);
        SharedPreferences sharedPreferences1 = getSharedPreferences("ten3500", Context.MODE_PRIVATE);
        String realnowtitle = sharedPreferences1.getString("nowtitle", "");
        SharedPreferences sharedPreferences2 = getSharedPreferences(nowtitle, Context.MODE_PRIVATE);
        int dla = sharedPreferences2.getInt("dla",0);
        // The list counts as the one being studied only when it is downloaded (dla is 1 in its own
        // preferences file, named by its title) and its title also equals ten3500/nowtitle.
        if (dla == 1) {
            if (nowtitle.equals(realnowtitle)){
                cikuatitle.setText(cikuaname+"（正在背）");
                laqu.setText("您已选择当前词库，无需重复下载");
            } else {
                cikuatitle.setText(cikuaname);
                laqu.setText("词库已下载，点击切换");
            }
        } else {
            cikuatitle.setText(cikuaname);
            laqu.setText("点击马上开始下载本词库");
        }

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
                SharedPreferences sharedPreferencesciku = getSharedPreferences(nowtitle, Context.MODE_PRIVATE);
                // paycheck must be 1 in the list's own preferences file; otherwise only a message
                // is shown and nothing is stored.
                int pc = sharedPreferencesciku.getInt("paycheck",0);
                int dla = sharedPreferencesciku.getInt("dla",0);
                int tsize = sharedPreferencesciku.getInt("cikuasize",0);
                if (pc == 1) {
                    SharedPreferences sharedPreferencesnowuse = getSharedPreferences("ten3500", Context.MODE_PRIVATE);
                    SharedPreferences.Editor write2 = sharedPreferencesnowuse.edit();
                    // The list becomes current in ten3500 before any download starts, so nowtitle
                    // changes even if the download later reports an error.
                    write2.putString("nowtitle", nowtitle);
                    write2.apply();
                    // A full download is needed when the list was never completed (dla 0) or its
                    // stored entry count is 0; otherwise the stored entries are reused and only
                    // the current-list records are updated.
                    if (dla == 0 || tsize == 0) {
                        laqu.setText("正在准备下载");
                        click = 1;
                        // Resetting isize makes the progress for this download start from 0.
                        isize = 0;
                        load3500();
                    } else {
                        bar.setProgress(100);
                        laqu.setText("读取完成");
                        click = 2;
                        Toast_TEXT toasttext1 = new Toast_TEXT(cikua.this, "切换成功", 0);
                        SharedPreferences sharedPreferencesnowcikuaname = getSharedPreferences("lifehist", Context.MODE_PRIVATE);
                        SharedPreferences.Editor write3 = sharedPreferencesnowcikuaname.edit();
                        write3.putString("nowbei", cikuaname);
                        write3.apply();
                        SharedPreferences.Editor write4 = sharedPreferencesnowuse.edit();
                        // ten3500/size gets the stored count, the same key the download path
                        // writes as it progresses.
                        write4.putInt("size", tsize);
                        write4.apply();
                    }
                } else {
                    Toast_TEXT toasttext2 = new Toast_TEXT(cikua.this, "你还没付款诶", 0);
                }
                } else if (click == 1) {
                    Toast_TEXT toasttext3 = new Toast_TEXT(cikua.this, "正在从网络拉取离线数据，别急", 0);
                } else if (click == 2) {
                }
            }
        });
    }

    /**
     * Pages through the table in batches of 500, giving cikuasize/500 + 1 queries. For example,
     * 3500 entries give 7 + 1 = 8 queries with skips 0, 500 and so on up to 3500, and the last
     * query returns no rows when the size is an exact multiple of 500. The loop only starts the
     * queries; all storage and progress work happens in each onSuccess.
     */
    public void load3500() {
        //分批查询服务器上的数据，每批500条
        boolean multiple = true;
        int cishu = cikuasize/500;
        // Formatting the integer quotient with pattern "0" and parsing it back gives the same
        // integer value.
        DecimalFormat df = new DecimalFormat("0");
        String dfcishu = df.format(cishu);
        int addcishu = 0;
        int cishushuzi = Integer.valueOf(dfcishu).intValue();
        cishushuzi = cishushuzi + 1;
        while (multiple == true) {
            if (addcishu < cishushuzi) {
                addcishu = addcishu + 1;
                BmobQuery<Ten3500> query = new BmobQuery<Ten3500>();
                //限制最多查询500条
                query.setLimit(500);
                //跳过之前查询的内容
                query.setSkip((addcishu - 1) * 500);
                // A fixed ordering keeps the skip windows of separate pages from overlapping or
                // leaving gaps.
                query.order("createdAt");

                query.findObjects(this, new FindListener<Ten3500>() {
                    @Override
                    public void onSuccess(List<Ten3500> object) {
                        int dlen = object.size();
                        for (Ten3500 entry : object) {
                            int xuhao = entry.getxuhao();
                            String word = entry.getword();
                            String yb = entry.getyb();
                            String mean = entry.getmean();
                            // Each entry gets its own preferences file named by the list title
                            // followed by its sequence number, so title abc and xuhao 12 give file
                            // abc12; cikua_db1 later reads these files by counting from 1 to the
                            // list size.
                            String tongtablename = nowtitle + xuhao;
                            SharedPreferences sharedPreferenceslist = getSharedPreferences(tongtablename, Context.MODE_PRIVATE);
                            SharedPreferences.Editor write = sharedPreferenceslist.edit();
                            write.putInt("xuhao", xuhao);
                            write.putString("word", word);
                            write.putString("yb", yb);
                            write.putString("mean", mean);
                            write.apply();
                        }
                        isize = isize + dlen;
                        // Integer percentage of entries stored so far; for example, 1000 of 3500
                        // gives 100000 / 3500 = 28.
                        int huode = ((isize * 100) / cikuasize);
                        bar.setProgress(huode);
                        laqu.setText("已完成" + huode + "%");
                        // Every page resets the reading position in ten3500 (nowxuhao 1,
                        // desnowxuhao 0) and records the count stored so far as size.
                        SharedPreferences sharedPreferencesthishist = getSharedPreferences("ten3500", Context.MODE_PRIVATE);
                        SharedPreferences.Editor write1 = sharedPreferencesthishist.edit();
                        write1.putInt("size", isize);
                        write1.putString("nowtitle", nowtitle);
                        write1.putInt("nowxuhao", 1);
                        write1.putInt("desnowxuhao", 0);
                        write1.apply();
                        // Completion is detected only when the running count exactly matches the
                        // expected size. Only then are dla and the stored cikuasize written, and
                        // after that the next tap reuses the data instead of downloading.
                        if (isize == cikuasize) {
                            bar.setProgress(100);
                            laqu.setText("读取完成");
                            click = 2;
                            SharedPreferences sharedPreferences = getSharedPreferences("lifehist", Context.MODE_PRIVATE);
                            Toast_TEXT toasttext = new Toast_TEXT(cikua.this, "读取完成", 0);
                            SharedPreferences.Editor write2 = sharedPreferences.edit();
                            write2.putString("nowbei", cikuaname);
                            write2.apply();
                            SharedPreferences sharedPreferencesciku = getSharedPreferences(nowtitle, Context.MODE_PRIVATE);
                            SharedPreferences.Editor cikulist = sharedPreferencesciku.edit();
                            cikulist.putInt("cikuasize", isize);
                            cikulist.apply();
                            SharedPreferences sharedPreferencesnowuse = getSharedPreferences(nowtitle, Context.MODE_PRIVATE);
                            SharedPreferences.Editor write4 = sharedPreferencesnowuse.edit();
                            write4.putInt("dla", 1);
                            write4.apply();
                        }
                    }
                    @Override
                    public void onError(int code, String msg) {
                        Toast_TEXT toasttext = new Toast_TEXT(cikua.this, "" + msg, 0);
                        click = 0;
                    }
                    public void onFailure(BmobException e) {
                        Toast_TEXT toasttext = new Toast_TEXT(cikua.this, "出错啦 "  + e, 0);
                    }
                });
            } else {
                multiple = false;
            }
        }
    }

    /**
     * Blocking HTTP GET that looks up the word, URI-encoded to ASCII, and returns data.definition
     * from the first response line that parses with that field. It returns "none" when no line
     * qualifies or when any exception occurs, including a malformed name.
     */
    public String getWordMean(String name){
        try {
            URL url = new URL("http://api.shanbay.com/bdc/search/?word="+ new URI(name).toASCIIString());
            System.out.println("http://api.shanbay.com/bdc/search/?word=");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            //查询的解释
            String mean = null;
            //读取数据
            InputStream is = connection.getInputStream();
            InputStreamReader isReader = new InputStreamReader(is);
            BufferedReader bufReader = new BufferedReader(isReader);
            String line;
            // Each line is parsed as a complete JSON document, so the reply has to arrive on one
            // line; a line that fails to parse is skipped and the next one is tried.
            while ((line = bufReader.readLine())!=null) {
                try {
                    JSONObject jsonObject = new JSONObject(line);
                    mean = jsonObject.getJSONObject("data").getString("definition");
                    return mean;
                } catch (JSONException e){
                    mean = null;
                    System.out.println(mean);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "none";
        } catch (Exception e){
            e.printStackTrace();
            return "none";
        }
        return "none";
    }

    /**
     * Same request and line handling as getWordMean, but it reads data.pronunciation and wraps it
     * in brackets, so a value abc becomes "[ abc ]".
     */
    public String getWordYb(String name){
        try {
            URL url = new URL("http://api.shanbay.com/bdc/search/?word="+new URI(name).toASCIIString());
            System.out.println("http://api.shanbay.com/bdc/search/?word=");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            //查询的音标
            String yb = null;
            //读取数据
            InputStream is = connection.getInputStream();
            InputStreamReader isReader = new InputStreamReader(is);
            BufferedReader bufReader = new BufferedReader(isReader);
            String line;
            while ((line = bufReader.readLine())!=null) {
                try {
                    JSONObject jsonObject = new JSONObject(line);
                    yb = jsonObject.getJSONObject("data").getString("pronunciation");
                    return "[ "+yb+" ]";
                } catch (JSONException e){
                    yb = null;
                    System.out.println(yb);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "none";
        } catch (Exception e){
            e.printStackTrace();
            return "none";
        }
        return "none";
    }

}
