/*
 * Lets a user add one word entry, with a pronunciation and a meaning, to a named word list stored
 * in a Bmob backend, and can fill the pronunciation and meaning from a remote dictionary lookup.
 * The list name and a prize value come from the launching intent and are kept in static fields.
 * The upload button queries the TenList table for rows with that name and saves a Ten row for each
 * match. After each save, addwordnum recounts the list's words and writes the count and the prize
 * back onto the matching list rows. The static ok flag blocks a second upload while the server
 * calls are in flight, and the lookup button runs getAuto on a worker thread that posts its text
 * back to the UI thread.
 */
package com.brinotia.study.dertastudy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class cikuacreatewords extends AppCompatActivity {
    /**
     * 0 when idle and 1 while an upload started by login2 waits for the server; being static, it
     * is shared across instances of the activity, so onCreate resets it.
     */
    static int ok;
    /**
     * List name from the "cikuaname" intent extra, used as the cikuaname filter for the queries
     * and as the list name stored on each saved Ten.
     */
    static String cikuaname99;
    /**
     * Prize from the "cikuaprize" extra, 0 when the extra is absent; addwordnum writes it onto
     * each matching list row together with the recounted size.
     */
    static int cikuaprize99;
    /**
     * Object id of the last TenList row visited by addword's loop.
     */
    static String cikuaoid;
    static int chong;
    /**
     * Set by checkname: 1 when no TenList row uses the name, 2 when at least one does.
     */
    static int chong2;
    static String chong3;
    static int lon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cikuacreatewords);

        // Bmob must be initialized before any query, save or update below reaches the backend.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        cikuaname99 = getIntent().getStringExtra("cikuaname");
        cikuaprize99 = getIntent().getIntExtra("cikuaprize",0);
        ok = 0;
        // This policy covers the main thread and only logs disk and network access, which is why
        // the dictionary lookup is started on its own thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()   // or .detectAll() for all detectable problems
                .penaltyLog()
                .build());
        // After logging, penaltyDeath ends the process when a leaked SQLite object or an unclosed
        // closeable resource is detected.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
        ImageButton setbackbtn = (ImageButton)findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cikuacreatewords.this.finish();
            }
        });
        Typeface numberFont = Typeface.createFromAsset(getAssets(), "font/run.ttf");
        // The inputs are final so the anonymous click listeners can capture them.
        final EditText cikuanameinput = (EditText)findViewById(R.id.cikuanameinput);
        final EditText cikuacnameinput = (EditText)findViewById(R.id.cikuacnameinput);
        final EditText cikuainfoinput = (EditText)findViewById(R.id.cikuainfoinput);
        cikuanameinput.setTypeface(numberFont);
        cikuacnameinput.setTypeface(numberFont);
        cikuainfoinput.setTypeface(numberFont);
        final Button login2 = (Button)findViewById(R.id.login2);
        login2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String word = cikuanameinput.getText().toString();
                String yb = cikuacnameinput.getText().toString();
                String mean = cikuainfoinput.getText().toString();
                if(ok==0){
                    // Word and meaning are required, while the pronunciation (yb) may be empty;
                    // the flag is set before addword so a quick second tap shows the waiting
                    // message instead of starting another upload.
                    if(!word.equals("")&&!mean.equals("")){
                        ok=1;
                        addword(cikuaname99,word,yb,mean);
                    }else{
                        new Toast_TEXT(cikuacreatewords.this,"请勿使用空字符进行上传",0);
                    }
                }else{
                    new Toast_TEXT(cikuacreatewords.this,"服务器通信中，请别着急，耐心等待回执",0);
                }

            }
        });
        final Button autoin = (Button)findViewById(R.id.autoin);
        autoin.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String word = cikuanameinput.getText().toString();
                if(word.equals("")){
                    new Toast_TEXT(cikuacreatewords.this,"请先填写单词",0);
                }else{
                    // The lookup does network I/O off the main thread; getAuto posts its results
                    // back to the UI itself.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAuto(word);
                        }
                    }).start();
                }
            }
        });
    }
    /**
     * Asks for at most five TenList rows whose cikuaname equals the argument and reports
     * availability through chong2 and a toast; because of the limit, the count in the "already
     * used" message never exceeds 5.
     */
    public void checkname(String cikuaname){
        BmobQuery<TenList> query = new BmobQuery<TenList>();
        query.addWhereEqualTo("cikuaname",cikuaname);
        query.setLimit(5);
        //执行查询方法
        query.findObjects(this,new FindListener<TenList>() {
            @Override
            public void onSuccess(List<TenList> object) {
                if(object.size()==0){
                    chong2=1;
                    new Toast_TEXT(cikuacreatewords.this,"此词库代码可用，再次点击开始创建",0);
                }else{
                    chong2=2;
                    new Toast_TEXT(cikuacreatewords.this,"此词库代码已被"+object.size()+"人使用，换一个吧",0);
                }
            }
            @Override
            public void onError(int code, String msg) {
                new Toast_TEXT(cikuacreatewords.this,""+msg,0);
            }
            public void onFailure(BmobException e) {
                new Toast_TEXT(cikuacreatewords.this,"出错啦",0);
            }
        });
    }
    /**
     * Walks backwards from the last character while each one is a digit and returns true only if
     * the walk passes index 0. For "42", i goes 2, 1, 0, -1 and the result is true; for "12a",
     * charAt(2) is 'a', so i stops at 2 and the result is false. An empty string gives true, and
     * null throws on length().
     */
    public static boolean isNumeric( String str ){
        int i = str.length();
        do
            --i;
        while( i < 0 ? false : Character.isDigit( str.charAt( i ) ) );
        return i < 0;
    }
    /**
     * Server row describing a word list, bound to the TenList table by its constructor; addword
     * reads its object id and cikuasize, and addwordnum fills a fresh instance to update size and
     * prize.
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
            return cikuaname;
        }
        public String getCikuacname(){
            return cikuacname;
        }
        public String getCikuaowner(){
            return cikuaowner;
        }
        public String getCikuacowner(){
            return cikuacowner;
        }
        public String getCikuainfo(){
            return cikuainfo;
        }
        public int getCikuasize(){
            return cikuasize;
        }
        public int getCikuaprize(){
            return cikuaprize;
        }
        public void setCikuaname(String name){
            this.cikuaname=name;
        }
        public void setCikuacname(String name){
            this.cikuacname=name;
        }
        public void setCikuaowner(String name){
            this.cikuaowner=name;
        }
        public void setCikuacowner(String name){
            this.cikuacowner=name;
        }
        public void setCikuainfo(String info){
            this.cikuainfo=info;
        }
        public void setCikuasize(int size){
            this.cikuasize=size;
        }
        public void setCikuaprize(int prize){
            this.cikuaprize=prize;
        }
    }
    /**
     * One word entry in the Ten table, linked to its list only through the cikuaname string.
     */
    public class Ten extends BmobObject {

        private String cikuaname;
        private int xuhao;
        private String word;
        private String yb;
        private String mean;

        public Ten() {
            this.setTableName("Ten");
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

        public String getCikuaname() {
            return cikuaname;
        }

        public void setCikuaname(String z) {
            this.cikuaname = z;
        }

        public void setXuhao(int z) {
            this.xuhao = z;
        }

        public void setWord(String m) {
            this.word = m;
        }

        public void setYb(String n) {
            this.yb = n;
        }

        public void setMean(String q) {
            this.mean = q;
        }

    }
    /**
     * Finds the list rows named cikuaname, saves the word under that name, then triggers the
     * recount; ok is cleared on save success, save failure, no matching row and query error.
     */
    public void addword(final String cikuaname, final String word, final String yb, final String mean){
        BmobQuery<TenList> query = new BmobQuery<TenList>();
        query.addWhereEqualTo("cikuaname", cikuaname);
        query.setLimit(50);
        // Newest-updated rows come first, and at most 50 are handled.
        query.order("-updatedAt");
        //执行查询方法
        query.findObjects(this, new FindListener<TenList>() {
            @Override
            public void onSuccess(List<TenList> object) {
                int count2 = object.size();
                if(count2>0){
                    // One Ten row is saved per matching list row, so a name shared by three
                    // TenList rows gives three saves and three addwordnum calls.
                    for(TenList it:object){
                        cikuaoid = it.getObjectId().toString();
                        final int count3 = Integer.valueOf(it.getCikuasize());
                        Ten newword = new Ten();
                        newword.setCikuaname(cikuaname);
                        newword.setWord(word);
                        newword.setYb(yb);
                        newword.setMean(mean);
                        newword.save(cikuacreatewords.this, new SaveListener() {
                            @Override
                            public void onSuccess() {
                                // The recount runs only after the save succeeds, so the new row is
                                // included in the count.
                                addwordnum(cikuaname);
                                new Toast_TEXT(cikuacreatewords.this,"添加成功",0);
                                ok=0;
                                // The inputs are looked up again because the references from
                                // onCreate are local to that method.
                                EditText cikuanameinput = (EditText)findViewById(R.id.cikuanameinput);
                                EditText cikuacnameinput = (EditText)findViewById(R.id.cikuacnameinput);
                                EditText cikuainfoinput = (EditText)findViewById(R.id.cikuainfoinput);
                                cikuanameinput.setText("");
                                cikuacnameinput.setText("");
                                cikuainfoinput.setText("");
                            }
                            @Override
                            public void onFailure(int code, String msg) {
                                new Toast_TEXT(cikuacreatewords.this,"添加失败，错误代码：0381",0);
                                ok=0;
                            }
                        });
                    }
                }else{
                    // No list row carries this name, so nothing is saved and the flag is cleared
                    // to allow a retry.
                    ok=0;
                }
            }
            @Override
            public void onError(int code, String msg) {
                new Toast_TEXT(cikuacreatewords.this,"网络连接有点小问题，再点击试试",0);
                ok=0;
            }
        });
    }
    /**
     * Counts rows of cikuashare.Ten with the given name, then updates each MutilAdd.TenList row
     * with that name (up to 50) by object id, writing the count and cikuaprize99. For example,
     * once a fifth word has been saved, c is 5 and every matching list row gets cikuasize 5.
     */
    public void addwordnum(final String cikuaname){
        BmobQuery<cikuashare.Ten> query3 = new BmobQuery<cikuashare.Ten>();
        query3.addWhereEqualTo("cikuaname",cikuaname);
        query3.count(this,cikuashare.Ten.class,new CountListener(){
            @Override
            public void onSuccess(final int c){
                BmobQuery<MutilAdd.TenList> query99 = new BmobQuery<MutilAdd.TenList>();
                query99.addWhereEqualTo("cikuaname",cikuaname);
                query99.setLimit(50);
                query99.order("-updatedAt");
                //执行查询方法
                query99.findObjects(cikuacreatewords.this, new FindListener<MutilAdd.TenList>() {
                    @Override
                    public void onSuccess(List<MutilAdd.TenList> object99) {
                        int count99 = object99.size();
                        if(count99>0){
                            for(MutilAdd.TenList it99:object99){
                                String cikuaoid99 = it99.getObjectId().toString();
                                // A fresh object holds only the new size and prize, and update
                                // targets the existing row through cikuaoid99.
                                TenList third99 = new TenList();
                                third99.setCikuasize(c);
                                third99.setCikuaprize(cikuaprize99);
                                third99.update(cikuacreatewords.this, cikuaoid99, new UpdateListener() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        new Toast_TEXT(cikuacreatewords.this,"更新失败，错误代码：0382",0);
                                    }
                                });
                            }}
                    }
                    @Override
                    public void onError(int code, String msg) {
                        new Toast_TEXT(cikuacreatewords.this,"网络连接有点小问题，再点击试试",0);
                    }
                });
            }
            // If the count fails, no list row is updated and no message is shown.
            @Override
            public void onFailure(int code, String arg1) {

            }
        });
    }
    /**
     * Runs on a worker thread: it fetches the dictionary entry for word and fills the
     * pronunciation and meaning inputs. Any exception, including a bad URI or an HTTP error, is
     * only printed and leaves the inputs unchanged.
     */
    public void getAuto(String word){
        URL url = null;
        InputStream in = null;
        try {
            // toASCIIString percent-encodes non-ASCII characters; a word that URI rejects, such as
            // one containing a space, throws URISyntaxException, which the final catch absorbs.
            String word0 = new URI(word).toASCIIString();
            url = new URL("http://api.shanbay.com/bdc/search/?word=" + word0);
            System.out.println("http://api.shanbay.com/bdc/search/?word=");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //请求方式
            conn.setRequestMethod("GET");
            //设置响应头信息的编码方式,不是返回数据的编码方式
            conn.setRequestProperty("Accept-Charset", "utf-8");
            in = conn.getInputStream();
            BufferedReader read = new BufferedReader(new InputStreamReader(in));
            String valueString = null;
            // Each response line is parsed as its own JSON object, reading data.pronunciations.us
            // for the pronunciation and data.cn_definition.defn for the meaning.
            while ((valueString = read.readLine()) != null) {
                String result = null;
                String result2 = null;
                try {
                    JSONObject res = new JSONObject(valueString);
                    JSONObject res2 = res.getJSONObject("data");
                    JSONObject res3 = res2.getJSONObject("pronunciations");
                    result = res3.getString("us");
                    JSONObject res4 = res2.getJSONObject("cn_definition");
                    result2 = res4.getString("defn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println(result);
                final EditText daanc = (EditText) findViewById(R.id.cikuacnameinput);
                final EditText daan = (EditText) findViewById(R.id.cikuainfoinput);
                // The pronunciation is wrapped in brackets, so a "us" value of abc becomes "[ abc
                // ]", and a null result becomes "[ null ]" by string concatenation.
                final String yb = "[ " + result + " ]";
                final String mean = result2;
                //回到界面线程显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        daanc.setText(yb);
                        daan.setText(mean);
                    }
                });

            }
            // The stream is closed only when reading ends without an exception.
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Back finishes the activity and returns true to consume the event; every other key falls
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
