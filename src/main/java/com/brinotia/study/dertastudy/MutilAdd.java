/*
 * Takes newline-separated words typed on this screen, looks each one up over HTTP for a
 * pronunciation and a Chinese definition, and uploads the words that got a definition to the "Ten"
 * table in one Bmob batch insert. onCreate copies the word-bank name, display name and prize from
 * the launching Intent into static fields. The submit button starts a worker thread that runs
 * load3500, which calls getWordYb and getWordMean once per word. After a successful insert,
 * addwordnum counts the bank's rows and writes that count and the prize onto the matching
 * "TenList" rows. submit_judge blocks a new submission until an insert callback clears it.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutilAdd extends AppCompatActivity {
    /**
     * The static fields are shared by the worker thread and the callbacks, and a second instance
     * of this activity overwrites them. The views belong to this instance.
     */
    static String cikuacname,cikuanameinput_result,wordsinput_result,problem_words_result;
    static boolean submit_judge;
    EditText wordsinput;
    static int listnum,cikuaprize;
    RelativeLayout progress_layout;
    TextView unsequence_process_text;
    static List<BmobObject> batch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mutil_add);
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = getIntent();
        cikuanameinput_result = intent.getStringExtra("cikuaname");
        cikuacname = intent.getStringExtra("cikuacname");
        // A missing extra gives 0, and addwordnum later writes this value as the bank's prize.
        cikuaprize = intent.getIntExtra("cikuaprize",0);

        // This thread policy is set on the UI thread, so it only logs disk or network access done
        // there. The lookups in load3500 run on a separate thread and are not covered by it.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        // penaltyDeath means a detected leak of a closeable or SQLite object ends the process, so
        // the lookup streams need closing on every path.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
        ImageButton setbackbtn = (ImageButton) findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Cleared on each creation because the static flag can still hold a value from an earlier
        // instance of this activity.
        submit_judge = false;
        wordsinput = (EditText) findViewById(R.id.wordsinput);
        progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
        progress_layout.setVisibility(View.GONE);
        unsequence_process_text = (TextView) findViewById(R.id.unsequence_process_text);
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "font/run.ttf");
        unsequence_process_text.setTypeface(fontFace);
        Button login2 = (Button)findViewById(R.id.login2);
        login2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set true before the worker starts and is cleared only in the
                // insertBatch callbacks. Taps made while an upload runs are ignored.
                if (submit_judge == false) {
                    wordsinput_result = wordsinput.getText().toString();
                    if (wordsinput != null) {
                        // Only a completely empty field is rejected. A single space passes this
                        // check and is looked up as a word.
                        if (wordsinput_result.equals("")) {
                            submit_judge = false;
                            new Toast_TEXT(MutilAdd.this,"内容不可为空",Toast.LENGTH_SHORT);
                        } else {
                            progress_layout.setVisibility(View.VISIBLE);
                            unsequence_process_text.setText("准备中");
                            submit_judge = true;
                            // The worker reads the static wordsinput_result captured just above,
                            // not the live EditText, so later edits do not change this run.
                            Thread visitWebNum=new Thread(new VisitWebRunnable());
                            visitWebNum.start();
                        }
                    }
                }
            }
        });


    }
    class VisitWebRunnable implements Runnable{
        public void run(){
            try{
                // The "准备中" text stays visible for this 1.6 second pause. An interrupt is only
                // printed, and load3500 still runs.
                Thread.sleep(1600);
            }catch(Exception e){
                e.printStackTrace();
            }
            load3500();
        }
    }
    //批量添加.

    public void load3500(){
        String wordsinput_result2[]=wordsinput_result.split("\n",50);

        // size counts every piece, blank lines included. With "a\n\nb" it is 3, but listnum stops
        // at 2, and the receipt dialog reports listnum.
        final int size = wordsinput_result2.length;

        // A fresh list each run. It is static so the insert callbacks can clear it after the
        // upload.
        batch = new ArrayList<BmobObject>();
        listnum=0;problem_words_result="";
        for (String wordtext : wordsinput_result2) {
            // Only exactly empty pieces are skipped. They are not counted in listnum and cause no
            // request.
            if(!wordtext.equals("")){
                try{
                    Thread.sleep(65);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // listnum is read when the posted runnable runs on the UI thread, not when it is
                // posted, so the text may already show a later count.
                listnum++;
                runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unsequence_process_text.setText(listnum + " / " + size);
                }
                });
                // Each word costs two requests to the same search URL, one per lookup method, and
                // the two answers can come from different responses.
                String wordyb=getWordYb(wordtext);
                String wordmean=getWordMean(wordtext);
                // A word is skipped only when getWordMean returns its fallback, which covers
                // network errors, bad JSON and a missing cn_definition. Skipped words still count
                // in listnum. With input "apple\nzzqx" and no meaning found for "zzqx", listnum is
                // 2, batch holds 1, and the receipt says 2 and lists "zzqx ".
                if(wordmean.equals("暂无词义")){
                    problem_words_result=problem_words_result+wordtext+" ";
                }else{
                    // xuhao is never set here, so it keeps its default of 0 on each uploaded row.
                    MutilAdd.Ten newword = new MutilAdd.Ten();
                    newword.setWord(wordtext);
                    newword.setYb(wordyb);
                    newword.setMean(wordmean);
                    newword.setCikuaname(cikuanameinput_result);
                    batch.add(newword);
                }


                System.out.println(">>>>> UPDATE - "+wordtext);
            }
        }

        // Runs on the worker thread once the loop has finished. Both callbacks hide the progress
        // panel, clear submit_judge and empty batch, so the next submission starts fresh.
        new BmobObject().insertBatch(MutilAdd.this, batch, new SaveListener() {
            @Override
            public void onSuccess() {
                progress_layout.setVisibility(View.GONE);
                submit_judge = false;
                // The bank's totals are refreshed only after a successful insert, so the count
                // includes the words just added.
                addwordnum();
                if(problem_words_result.equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MutilAdd.this);
                    builder.setTitle("上传回执");
                    builder.setMessage(cikuacname+"的本次提交已完成。共"+listnum+"个。");
                    //设置是否可以被取消，点击外部不可以取消
                    builder.setCancelable(false);
                    builder.setPositiveButton("知道了", null);
                    AlertDialog alertDialog = builder.create(); //创建对话框
                    // isFinishing guards against showing a dialog for an activity the user already
                    // left during the upload.
                    if (!isFinishing()) alertDialog.show(); //显示对话框，已离开的界面不显示
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(MutilAdd.this);
                    builder.setTitle("上传回执");
                    builder.setMessage(cikuacname+"的本次提交已完成，共"+listnum+"个。其中，以下词汇无法匹配到释义，故没有上传，请您手动单个添加："+problem_words_result);
                    //设置是否可以被取消，点击外部不可以取消
                    builder.setCancelable(false);
                    builder.setPositiveButton("知道了", null);
                    AlertDialog alertDialog = builder.create(); //创建对话框
                    if (!isFinishing()) alertDialog.show(); //显示对话框，已离开的界面不显示
                }
                // The input is cleared only on success. After a failure the text stays so it can
                // be submitted again.
                wordsinput.setText("");
                batch.clear();
            }
            @Override
            public void onFailure(int code, String msg) {
                progress_layout.setVisibility(View.GONE);
                submit_judge = false;
                mytoast("批量添加出错了："+msg);
                batch.clear();

            }
        });
    }

    /**
     * Returns data.id from the first response line that parses as JSON with a data object, or
     * "none" if no line does or any exception occurs. A word containing a space makes new URI
     * throw, and the generic catch turns that into "none". getExample builds its request from this
     * result.
     */
    public String getWordID(String wordtext){
        HttpURLConnection con131 = null;
        InputStream nis = null;
        try{
            // toASCIIString percent-encodes non-ASCII characters, so accented or CJK input still
            // forms a valid query.
            URL url = new URL("http://api.shanbay.com/bdc/search/?word="+new URI(wordtext).toASCIIString());
            System.out.println(url);
            con131 = (HttpURLConnection) url.openConnection();
            con131.setRequestMethod("GET");
            con131.setRequestProperty("Accept-Charset", "utf-8");
            nis = con131.getInputStream();
            InputStreamReader din131 = new InputStreamReader(nis);
            BufferedReader spin131 = new BufferedReader(din131);
            //取得JSON变数中的data
            String line;
            while ((line = spin131.readLine()) != null) {
                try{
                    JSONObject json=new JSONObject(line);
                    JSONObject data=json.getJSONObject("data");
                    // Returning inside the try still runs the finally block, which closes the
                    // underlying stream and disconnects.
                    return data.getString("id");
                }catch (JSONException e) {
                    // The assignment prints "null". The loop goes on, because the while condition
                    // reads a fresh line.
                    System.out.println(line=null);
                }
            }
            spin131.close();
            din131.close();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            // Cleanup runs only when getInputStream succeeded. Closing nis also closes the readers
            // built on it.
            if (nis != null) try {
                nis.close();
                con131.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "none";
    }
    /**
     * Same request and fallback pattern as getWordID, but reads data.pronunciation and wraps it in
     * brackets with spaces. For example, "ˈæpl" becomes "[ ˈæpl ]".
     */
    public String getWordYb(String wordtext){
        HttpURLConnection con131 = null;
        InputStream nis = null;
        try {
            URL url = new URL("http://api.shanbay.com/bdc/search/?word="+new URI(wordtext).toASCIIString());
            System.out.println(url);
            con131 = (HttpURLConnection) url.openConnection();
            con131.setRequestMethod("GET");
            con131.setRequestProperty("Accept-Charset", "utf-8");
            nis = con131.getInputStream();
            InputStreamReader din131 = new InputStreamReader(nis);
            BufferedReader spin131 = new BufferedReader(din131);
            //取得JSON变数中的data
            String line;
            while ((line = spin131.readLine()) != null) {
                try{
                    JSONObject json=new JSONObject(line);
                    JSONObject data=json.getJSONObject("data");
                    String pronunciation = data.getString("pronunciation");
                    return "[ "+pronunciation+" ]";
                }catch (JSONException e) {
                    System.out.println(line=null);
                }
            }
            spin131.close();
            din131.close();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            if (nis != null) try {
                nis.close();
                con131.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returned on any failure. load3500 stores it as the phonetic text rather than treating it
        // as an error.
        return "暂无音标";
    }
    /**
     * Reads data.cn_definition.defn. Its fallback string is exactly what load3500 compares against
     * to decide that a word is left out of the batch.
     */
    public String getWordMean(String wordtext){
        HttpURLConnection con131 = null;
        InputStream nis = null;
        try {
            URL url = new URL("http://api.shanbay.com/bdc/search/?word="+new URI(wordtext).toASCIIString());
            con131 = (HttpURLConnection) url.openConnection();
            con131.setRequestMethod("GET");
            con131.setRequestProperty("Accept-Charset", "utf-8");
            nis = con131.getInputStream();
            InputStreamReader din131 = new InputStreamReader(nis);
            BufferedReader spin131 = new BufferedReader(din131);
            //取得JSON变数中的data
            String line;
            while ((line = spin131.readLine()) != null) {
                try{
                    JSONObject json=new JSONObject(line);
                    JSONObject data=json.getJSONObject("data");
                    // A response whose data object has no cn_definition throws here. It is printed
                    // and treated like an unreadable line, which leads to the fallback.
                    JSONObject cn_definition=data.getJSONObject("cn_definition");
                    return cn_definition.getString("defn");
                }catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println(line=null);
                }
            }
            spin131.close();
            din131.close();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (nis != null) try {
                nis.close();
                con131.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "暂无词义";
    }
    /**
     * Fetches system example sentences for the id from getWordID. When that lookup fails, the
     * literal "none" is sent as vocabulary_id. The result is an English sentence and its
     * translation on two lines, or "" on failure.
     */
    public String getExample(String nounlist){
        HttpURLConnection con=null;
        InputStream is=null;
        try {
            URL sg_url = new URL("https://api.shanbay.com/bdc/example/?vocabulary_id="+new URI(getWordID(nounlist)).toASCIIString()+"&type=sys");
            System.out.println(sg_url.toString());
            con = (HttpURLConnection) sg_url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Accept-Charset", "utf-8");
            is = con.getInputStream();
            InputStreamReader in = new InputStreamReader(is);
            BufferedReader sp = new BufferedReader(in);
            String nounexwordexmean_str;
            while ((nounexwordexmean_str = sp.readLine()) != null) {
                String nounexexampleEn = null;
                try{
                    JSONObject gf=new JSONObject(nounexwordexmean_str);
                    JSONArray nounexwordexmean_newList=gf.getJSONArray("data");
                    // Index 1 takes the second example. A data array with fewer than two entries
                    // throws JSONException, which is caught, and the loop moves to the next line.
                    JSONObject nounexwordexmean_Object=nounexwordexmean_newList.getJSONObject(1);
                    String nounexexampleEn_before_t =nounexwordexmean_Object.getString("annotation");//拼写
                    String nounexexampleEn_before_a =nounexexampleEn_before_t.replace("<vocab>", "");
                    nounexexampleEn =nounexexampleEn_before_a.replace("</vocab>", "");
                    String nounexmean=nounexwordexmean_Object.getString("translation");//释义
                    return nounexexampleEn+"\n"+nounexmean;
                }catch (JSONException e) {
                    // nounexexampleEn is still null whenever parsing failed before the tags were
                    // stripped, so this usually prints "null".
                    System.out.println(nounexexampleEn);
                }
            }
            sp.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            if (is != null) try {is.close();con.disconnect();} catch (IOException e) {e.printStackTrace();}
        }
        return "";
    }
    /**
     * Posts to the UI thread so the worker thread and network callbacks can both call it. Adding
     * "" turns a null message into the text "null".
     */
    private void mytoast(final String contents){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Toast_TEXT(MutilAdd.this,contents+"",Toast.LENGTH_SHORT);
            }
        });
    }
    /**
     * Two chained queries: first the number of cikuashare.Ten rows with this bank's name, then the
     * TenList rows with the same name, each updated with that number and the current prize.
     * Nothing is updated if the count fails.
     */
    public void addwordnum() {
        BmobQuery<cikuashare.Ten> eq1= new BmobQuery<cikuashare.Ten>();
        eq1.addWhereEqualTo("cikuaname", cikuanameinput_result);        //查询单词
        eq1.count(this, cikuashare.Ten.class, new CountListener() {
            @Override
            public void onSuccess(final int count) {
                // count is final so this nested callback can read it.
                BmobQuery<MutilAdd.TenList> bmobQuery1 = new BmobQuery<MutilAdd.TenList>();
                bmobQuery1.addWhereEqualTo("cikuaname", cikuanameinput_result);
                // At most the 50 most recently updated TenList rows with this name get the new
                // size. Any older duplicates keep their old values.
                bmobQuery1.setLimit(50);    //最多返回50条数据
                bmobQuery1.order("-updatedAt");
                bmobQuery1.findObjects(MutilAdd.this, new FindListener<MutilAdd.TenList>() {
                    @Override
                    public void onSuccess(List<MutilAdd.TenList> object) {
                        int count1=object.size();
                        for (MutilAdd.TenList bank : object) {
                            String objectId = bank.getObjectId().toString();
                            // A new object carrying only the size and prize is updated by
                            // objectId, so the other columns are not set from this side.
                            MutilAdd.TenList p2=new MutilAdd.TenList();
                            p2.setCikuasize(count);
                            // Copies the static prize from the launching Intent, which is 0 when
                            // that extra was absent.
                            p2.setCikuaprize(cikuaprize);
                            p2.update(MutilAdd.this, objectId, new UpdateListener() {
                                @Override
                                public void onSuccess() {
                                }
                                @Override
                                public void onFailure(int code, String msg) {
                                    new Toast_TEXT(MutilAdd.this,"更新失败，错误代码：0382",Toast.LENGTH_SHORT);

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        new Toast_TEXT(MutilAdd.this,"网络连接有点小问题，再点击试试",Toast.LENGTH_SHORT);
                    }
                });
            }

            // A failed count is silent. The upload already succeeded and the dialog still shows.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
    /**
     * Row of the "TenList" table describing one word bank. setTableName in the constructor binds
     * every instance to that table, and addwordnum uses it only to update size and prize.
     */
    public class TenList extends BmobObject {
        private String cikuaname;
        private String cikuacname;
        private String cikuaowner;
        private String cikuacowner;
        private String cikuainfo;
        private int cikuasize;
        private Integer ban; // unset, an update leaves the stored flag alone
        private int cikuaprize;

        public TenList(){
            this.setTableName("TenList");
        }
        public String getCikuaname(){
            return this.cikuaname;
        }
        public String getCikuacname(){
            return this.cikuacname;
        }
        public String getCikuaowner(){
            return this.cikuaowner;
        }
        public String getCikuacowner(){
            return this.cikuacowner;
        }
        public String getCikuainfo(){
            return this.cikuainfo;
        }
        public int getCikuasize(){
            return this.cikuasize;
        }
        public int getCikuaprize(){
            return this.cikuaprize;
        }

        public void setCikuaname(String cikuaname){
            this.cikuaname = cikuaname;
        }
        public void setCikuacname(String cikuacname){
            this.cikuacname = cikuacname;
        }
        public void setCikuaowner(String cikuaowner){
            this.cikuaowner = cikuaowner;
        }
        public void setCikuacowner(String cikuacowner){
            this.cikuacowner = cikuacowner;
        }
        public void setCikuainfo(String cikuainfo){
            this.cikuainfo = cikuainfo;
        }
        public void setCikuasize(int cikuasize){
            this.cikuasize = cikuasize;
        }
        public void setCikuaprize(int cikuaprize){
            this.cikuaprize = cikuaprize;
        }
    }
    /**
     * Row of the "Ten" table for a single word. load3500 fills word, yb, mean and cikuaname, and
     * cikuaname links it to its bank.
     */
    public class Ten extends BmobObject {
        private String word;
        private String cikuaname;
        private String yb;
        private String mean;
        private int xuhao;

        public Ten(){
            this.setTableName("Ten");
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
        public String getCikuaname(){
            return this.cikuaname;
        }

        public void setCikuaname(String cikuaname){
            this.cikuaname = cikuaname;
        }
        public void setXuhao(int xuhao){
            this.xuhao = xuhao;
        }
        public void setWord(String word){
            this.word = word;
        }
        public void setYb(String yb){
            this.yb = yb;
        }
        public void setMean(String mean){
            this.mean = mean;
        }
    }
}
