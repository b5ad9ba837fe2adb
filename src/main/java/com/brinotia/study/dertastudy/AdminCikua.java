/*
 * Copies words from the Tentoefl cloud table into Tentoeflnew, adding each word's pronunciation
 * and Chinese definition fetched over HTTP from a remote dictionary search endpoint. Each button
 * press starts a thread that calls load3500 with the current page number. That call reads 50 rows
 * in creation order after a fixed offset and looks up each word. An enriched row is queued for one
 * batch insert per page; when both lookups fail, bare rows go to Dict2 and Tentoeflnew one at a
 * time. Static counters shared across presses track the page, rows read and words handled, and
 * completion is recorded in SharedPreferences once the word count reaches cikuasize.
 */
package com.brinotia.study.dertastudy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminCikua extends AppCompatActivity {


    /**
     * These counters are static, so they outlive one activity instance and keep their values
     * between button presses. turnnum is the 1-based page that load3500 reads and then advances.
     * numnum counts words handled and isize sums page sizes, so both grow by up to 50 per page.
     */
    static int numnum, alldone, isize, turnnum, jishu;
    /**
     * Holds the enriched Tentoeflnew rows of the current page only; it is replaced at the start of
     * each onSuccess and cleared once the batch insert reports back.
     */
    static List<BmobObject> batch;
    static boolean stop66;
    /**
     * Expected total row count; numnum or isize reaching it marks the copy as finished.
     */
    static int cikuasize = 5282;
    /**
     * Name of the SharedPreferences file that receives the final row count and the dla flag.
     */
    static String nowtitle = "TLJ";
    private ProgressBar bar;
    private TimerTask myTask;
    private Timer timer;
    static TextView laqu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cikua);
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        bar.setVisibility(View.VISIBLE);
        bar.setProgress(0);

        laqu = (TextView) findViewById(R.id.laqutext);


        // The thread policy only logs disk and network access. The VM policy uses penaltyDeath, so
        // any leaked SQLite or Closeable object detected anywhere in the process ends the app
        // rather than just logging.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vmPolicy);
        // Resets the static state so a new activity instance starts again from page 1 with zero
        // counts.
        stop66 = false;
        numnum = 0;
        isize = 0;
        turnnum = 1;




        Button shenmi = (Button) findViewById(R.id.shenmimi);
        shenmi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // run only issues the Bmob query, and its rows are handled later in the
                // FindListener callback. join therefore holds the click handler until that request
                // has been made, not until the page is copied.
                Runnable oneThread = new VisitWebRunnable();  //构造 线程类对象
                Thread t = new Thread(oneThread);    //创建线程对象

                t.start();

                try {
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });


    }//OnCreate

    /**
     * Runnable wrapper that requests the page numbered by turnnum at the moment it runs.
     */
    class VisitWebRunnable implements Runnable //内部类
    {
        @Override
        public void run()    //执行并发代码
        {
            load3500(turnnum);
        }

    }//内部类


    /**
     * Reads one page of Tentoefl (50 rows in createdAt order, after the first alldone rows) and
     * writes each word to Tentoeflnew or Dict2 with the lookup results.
     */
    public void load3500(final int number) {


        alldone = 3000;//在月份表中已完成
        // Shows the row index just past the page being read, e.g. 3000+1*50 = 3050 for the first
        // page.
        mytoast(""+(alldone+turnnum*50));
        // Example: number 1 gives skip 0*50+3000 = 3000 and number 2 gives 3050, so each press,
        // after turnnum has advanced, reads the next 50 rows.
        int skip=(number-1)*50+alldone;// 0*50  1*50

        BmobQuery<Tentoefl> query = new BmobQuery<Tentoefl>();
        query.setLimit(50);//50最大，从skip开始
        query.setSkip(skip);//跳过前skip个
        query.order("createdAt");//以创建顺序为顺序，使用负号可以按降序

        query.findObjects(AdminCikua.this, new FindListener<Tentoefl>() {
            @Override
            public void onSuccess(List<Tentoefl> object) {
                // ppnum is below 50 on a final partial page and 0 once skip passes the end; then
                // the loop does nothing and insertBatch is still called with an empty list.
                final int ppnum=object.size();//最多50个
                isize = isize + ppnum;//已读取的行数


                batch = new ArrayList<BmobObject>();
                for (final Tentoefl itemtoefl:object) {//object最多50个
                    numnum++;
                    final String word = itemtoefl.getword();
                    final int xuhao = itemtoefl.getxuhao();
                    // Each word makes two separate synchronous HTTP requests to the same search
                    // URL inside this callback. Together with the 100 ms sleep below, a full page
                    // of 50 words takes at least 5 seconds.
                    String wordYB = getWordYb(word);//带[ ]
                    String wordMean = getWordMean(word);


                    // Both helpers return exactly these fallback strings when no lookup succeeded,
                    // including when the word cannot be turned into a URI. Such words are saved
                    // one by one, into Dict2 with only the word and into Tentoeflnew with word and
                    // xuhao, and are never added to batch.
                    if (wordYB.equals("暂无音标") && wordMean.equals("暂无词义")) {
                        Dict2 newword = new Dict2();
                        newword.setWord(word);
                        newword.save(AdminCikua.this, new SaveListener() {
                            @Override
                            public void onSuccess() {
                                System.out.println("emptyfor-" + word);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                mytoast(""+msg);
                            }
                        });

                        Tentoeflnew newwordx = new Tentoeflnew();
                        newwordx.setWord(word);
                        newwordx.setXuhao(xuhao);
                        newwordx.save(AdminCikua.this, new SaveListener() {
                            @Override
                            public void onSuccess() {

                                System.out.println("update-" + word);

                            }

                            @Override
                            public void onFailure(int i, String s) {
                                System.out.println(">>>>>>>>上传new1错误：" + s);
                            }
                        });


                    } else {


                        // A word with only one lookup failing also lands here, with that field
                        // holding its fallback string; yb keeps the brackets added by getWordYb.
                        Tentoeflnew newwordx = new Tentoeflnew();//list
                        newwordx.setWord(word);
                        newwordx.setYb(wordYB);

                        newwordx.setMean(wordMean);

                        newwordx.setXuhao(xuhao);
                        batch.add(newwordx);


                    }





                    // Printed for every word in both branches, so resolved words are logged here
                    // only after they are queued, not after they are saved.
                    System.out.println("update-"+word);

                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {
                    }

                    // Shows rows read so far (the whole page is counted up front) and words
                    // handled, e.g. 50-1 on the first word of the first page.
                    laqu.setText("已完成"+isize+"-"+numnum);

                    // numnum equals cikuasize only on the 5282nd word handled. isize, stored below
                    // as the row count, already includes the whole current page because it was
                    // added at the top of this callback.
                    if (numnum==cikuasize){
                        stop66 = true;
                        bar.setProgress(100);
                        mytoast("读取完成");

                        // All three editors use apply, which writes asynchronously. lifehist gets
                        // a fixed label under nowbei, while the nowtitle file gets the row count
                        // and dla set to 1.
                        SharedPreferences sharedPreferences51 = getSharedPreferences("lifehist", android.content.Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor51 = sharedPreferences51.edit();
                        editor51.putString("nowbei", "管理员测试词库");
                        editor51.apply();

                        SharedPreferences sharedPreferences2 = getSharedPreferences(nowtitle, android.content.Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                        editor2.putInt("cikuasize", isize);
                        editor2.apply();

                        SharedPreferences sharedPreferences4 = getSharedPreferences(nowtitle, android.content.Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor4 = sharedPreferences4.edit();
                        editor4.putInt("dla", 1);
                        editor4.apply();


                    }

                }//每50个集合加载完毕后一次性上传Bmob数据库

                // One insert covers the page's enriched rows; batch is cleared on both outcomes,
                // so rows from a failed insert are not retried.
                BmobObject dept = new BmobObject();
                dept.insertBatch(AdminCikua.this, batch, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        mytoast("批量添加成功");
                        batch.clear();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        mytoast("批量添加失败:" + s);
                        batch.clear();
                    }
                });

                // turnnum advances before the batch insert reports back, so the next press reads
                // the next page whether or not this insert succeeded.
                turnnum++;
                // Second completion check, on rows read; it matches only when the page sizes sum
                // to exactly cikuasize.
                if (isize==cikuasize){
                    stop66 = true;
                    bar.setProgress(100);
                    mytoast("读取完成");
                }

            }


            @Override
            public void onError(int i, String s) {
                // On a query error only the flag is set and turnnum stays unchanged, so the next
                // press asks for the same page again.
                stop66 = true;
            }

            public void onFailure(BmobException e) {
                stop66 = true;

            }
        });


    }



    /**
     * Returns data.id from the first response line that parses as JSON with that field, skipping
     * lines that fail to parse. Returns "none" when the stream ends without a match or on any
     * exception. This includes a keyword new URI rejects, such as one containing a space;
     * toASCIIString then percent-encodes non-ASCII characters of accepted keywords.
     */
    public String getWordID (String keyword){
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            url = new URL("http://api.shanbay.com/bdc/search/?word="+ new URI(keyword).toASCIIString());
            System.out.println(url);
            conn=(HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            while (true) {
                String id = null;
                String str = br.readLine();
                if (str == null) {
                    break;
                }
                try {
                    JSONObject responseJson = new JSONObject(str);
                    return responseJson.getJSONObject("data").getString("id");
                } catch (JSONException e) {
                    // id is never assigned, so this prints null for every line that fails to
                    // parse.
                    System.out.println(id);

                }


            }
            br.close();
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs also after the early return in the loop. conn is disconnected only when a
            // stream was opened.
            if (is != null) {
                try {
                    is.close();
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "none";
    }


    /**
     * Uses the same request and line-by-line parsing as getWordID but returns data.pronunciation
     * wrapped in brackets, so a pronunciation p becomes "[ p ]". Any failure yields the fallback
     * string that load3500 tests for.
     */
    public String getWordYb(String keyword) {
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            url = new URL("http://api.shanbay.com/bdc/search/?word="+new URI(keyword).toASCIIString());
            System.out.println(url);
            conn=(HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            while (true) {
                String id = null;
                String str = br.readLine();
                if (str == null) {
                    break;
                }
                try {
                    JSONObject responseJson = new JSONObject(str);
                    String pronunciation = responseJson.getJSONObject("data").getString("pronunciation");
                    return "[ "+pronunciation+" ]";
                } catch (JSONException e) {
                    System.out.println(id);

                }


            }
            br.close();
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (is != null) {
                try {
                    is.close();
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "暂无音标";
    }

    /**
     * Same pattern, reading data.cn_definition.defn. A line without the cn_definition object
     * counts as a parse failure, and an exhausted stream or any exception returns the fallback
     * that load3500 tests for.
     */
    public String getWordMean (final String keyword){
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            String text = "http://api.shanbay.com/bdc/search/?word="+new URI(keyword).toASCIIString();
            url = new URL(text);
            conn=(HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            while (true) {
                String str = br.readLine();
                if (str == null) {
                    break;
                }
                try {
                    JSONObject responseJson = new JSONObject(str);
                    return responseJson.getJSONObject("data").getJSONObject("cn_definition")
                            .getString("defn");
                } catch (JSONException e) {
                    System.out.println((String) null);
                }
            }
            br.close();
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (is != null) {
                try {
                    is.close();
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "暂无词义";
    }//getWordMean


    /**
     * Makes two round trips: getWordID first, then the example endpoint with that id, so a failed
     * id lookup sends the literal "none" as vocabulary_id. From the first line whose data array
     * has an element at index 1 (the second example), it returns that annotation without vocab
     * tags, a newline, then its translation. Otherwise it returns an empty string.
     */
    public String getExample (String keyword){
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            url = new URL("https://api.shanbay.com/bdc/example/?vocabulary_id="+new URI(getWordID(keyword)).toASCIIString()+"&type=sys");
            System.out.println(url.toString());
            conn=(HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            while (true) {
                String str = br.readLine();
                if (str == null) {
                    break;
                }
                String sentence = null;
                try {
                    JSONObject responseJson = new JSONObject(str);
                    JSONObject first = responseJson.getJSONArray("data").getJSONObject(1);
                    sentence = first.getString("annotation")
                            .replace("<vocab>", "").replace("</vocab>", "");
                    String cnmean = first.getString("translation");
                    return sentence + "\n"+ cnmean;
                } catch (JSONException e) {
                    // sentence is still null here unless annotation was read before the
                    // translation lookup failed.
                    System.out.println(sentence);
                }
            }
            br.close();
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }




    /**
     * Posts to the UI thread because it is called from the worker thread and from data callbacks;
     * contents+"" turns a null message into the text "null".
     */
    private void mytoast(final String contents){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Toast_TEXT(AdminCikua.this,contents+"",0);
            }
        });
    }

    /**
     * Row type for the Dict2 table; load3500 sets only word, for words whose two lookups both
     * failed.
     */
    public class Dict2 extends BmobObject {

        private String word;
        private String yb;
        private String mean;


        public Dict2(){
            setTableName("Dict2");
        }
        public String getword(){
            return this.word;
        }
        public String getyb(){
            return this.yb;
        }
        public String getmean(){
            return this.mean;
        }



        public void setWord(String word) {
            this.word = word;
        }
        public void setYb(String yb) {
            this.yb = yb;
        }
        public void setMean(String mean) {
            this.mean = mean;
        }
    }

    /**
     * Source row type passed to BmobQuery in load3500, with the constructor pointing it at the
     * Tentoefl table; only word and xuhao are read from it.
     */
    public class Tentoefl extends BmobObject {

        private String word;
        private String yb;
        private String mean;
        private int xuhao;


        public Tentoefl(){
            setTableName("Tentoefl");
        }
        public String getword(){
            return this.word;
        }
        public String getyb(){
            return this.yb;
        }
        public String getmean(){
            return this.mean;
        }
        public int getxuhao(){
            return this.xuhao;
        }



        public void setWord(String word) {
            this.word = word;
        }
        public void setYb(String yb) {
            this.yb = yb;
        }
        public void setMean(String mean) {
            this.mean = mean;
        }
        public void setXuhao(int xuhao) {
            this.xuhao = xuhao;
        }

    }

    /**
     * Destination row type, written with word, yb, mean and xuhao through insertBatch, or with
     * word and xuhao alone through save.
     */
    public class Tentoeflnew extends BmobObject {

        private String word;
        private String yb;
        private String mean;
        private int xuhao;


        public Tentoeflnew(){
            setTableName("Tentoeflnew");
        }
        public String getword(){
            return this.word;
        }
        public String getyb(){
            return this.yb;
        }
        public String getmean(){
            return this.mean;
        }
        public int getxuhao(){
            return this.xuhao;
        }



        public void setWord(String word) {
            this.word = word;
        }
        public void setYb(String yb) {
            this.yb = yb;
        }
        public void setMean(String mean) {
            this.mean = mean;
        }
        public void setXuhao(int xuhao) {
            this.xuhao = xuhao;
        }

    }

}
