/*
 * Admin screen for filling in the phonetic ("yb") and meaning of the words stored in the Bmob
 * table Tencet6new, one row at a time. Each press of the submit button queues the row on screen,
 * with whatever the three inputs hold, into a shared batch list. It then queries the next row that
 * has no yb, skipping as many rows as are already queued. The auto-fill button looks the typed
 * word up through the Shanbay search API on a worker thread and writes the pronunciation and
 * Chinese definition into the inputs. The upload button sends the queued rows as one batch update
 * and resets the counters. State lives in static fields, so onCreate resets the counters and the
 * batch list before any button is used.
 */
package com.brinotia.study.dertastudy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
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

public class AdminCikua2 extends AppCompatActivity {
    static int cikuasize = 3125;
    static String nowtitle = "TB";
    /**
     * Number of successful loads since the last upload; shown on the upload button and reset to 0
     * when a batch is sent.
     */
    static int turnnum = 0;
    static int numnum = 0;
    static EditText wordinput;
    static EditText ybinput;
    static EditText meaninput;

    /**
     * Object id of the row currently shown; it becomes the target of that row's update when the
     * row is queued.
     */
    static String oid;
    /**
     * xuhao of the row currently shown; set to 0 in onCreate, and while it is 0 load3500 queues
     * nothing, so the first submit only loads a row.
     */
    static int xuhaoxu = 0;
    /**
     * Rows waiting for the next batch update; filled by load3500 and handed off by the upload
     * button.
     */
    static List<BmobObject> batch;
    static Button uploadbtn;
    /**
     * Set to true by either failure callback of the query in load3500.
     */
    static boolean stop66 = false;

    /**
     * Rows queued since the last upload, used as the query offset, because queued rows still lack
     * yb on the server until their batch is sent.
     */
    static int skipnum = 0;

    /**
     * Word text of the last row loaded.
     */
    static String shownword;

    static int jishu = 0;
    static int isize = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_cikua2);

        // This policy replaces the platform default, so network calls on the main thread are only
        // logged instead of throwing.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        // This VM policy ends the process when a closable or SQLite object is finalized without
        // being closed, so the HTTP helpers below must close their streams; each one does so in
        // its finally block.
        StrictMode.VmPolicy policyvm = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(policyvm);
        // Static fields outlive the activity instance, so they are reset here; without this, a
        // reopened screen would carry over the old offset, shown row and counters.
        skipnum = 0;
        xuhaoxu = 0;
        Typeface face = Typeface.createFromAsset(getAssets(), "font/run.ttf");
        wordinput = findViewById(R.id.cikuanameinput);
        ybinput = findViewById(R.id.cikuacnameinput);
        meaninput = findViewById(R.id.cikuainfoinput);
        wordinput.setTypeface(face);
        ybinput.setTypeface(face);
        meaninput.setTypeface(face);

        stop66 = false;
        numnum = 0;
        turnnum = 0;
        batch = new ArrayList<BmobObject>();
        Button submitbtn = findViewById(R.id.submitbtn);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The label shows turnnum before this load runs, that is, the loads completed so
                // far.
                uploadbtn.setText("上传 "+turnnum);
                Thread thread1 = new Thread(new VisitWebRunnable());
                thread1.start();
                // join makes the click handler wait until load3500 has returned, so the shown row
                // is already in batch when the handler ends; the next row itself is filled in by
                // the FindListener callback.
                try {
                    thread1.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        uploadbtn = findViewById(R.id.okokok);
        uploadbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This BmobObject serves only to call updateBatch on the list of rows.
                BmobObject bmobObject = new BmobObject();
                // Words queued while this batch is on its way go into a new list for the next one.
                final List<BmobObject> sent = batch;
                batch = new ArrayList<BmobObject>();
                // Each row in the list is updated by the object id set on it in load3500.
                bmobObject.updateBatch(AdminCikua2.this, sent, new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        mytoast("批量成功");
                        sent.clear();
                    }
                    @Override
                    public void onFailure(int code, String s) {
                        mytoast("批量失败:" + s);
                        sent.clear();
                    }
                });
                // Both counters reset as soon as the batch is started, not in its callbacks, so
                // the next query begins from the first row that still lacks "yb". A failed batch
                // also drops its words, so those edits must be made again.
                turnnum = 0;
                skipnum = 0;
            }
        });

        Button autoin = findViewById(R.id.autoin);
        autoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Phonetic and meaning are fetched one after the other on a new thread, one
                // request each, and shown on the UI thread.
                final String nameeditString = wordinput.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each helper returns a fallback text instead of null when the lookup
                        // fails, so setText below always receives a string.
                        final String yb = getWordYb(nameeditString);
                        final String cname = getWordMean(nameeditString);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ybinput.setText(yb);
                                meaninput.setText(cname);
                            }
                        });
                    }
                }).start();
            }
        });
    }


    /**
     * Runs load3500 off the UI thread for the submit button, passing turnnum.
     */
    class VisitWebRunnable implements Runnable {

        @Override
        public void run() {
            load3500(turnnum);
        }
    }


    /**
     * Queues the shown row with the current text of the inputs, then asks for the next row without
     * yb; the new row reaches the screen through the listener.
     */
    public void load3500(int cart) {
        // Queue the currently shown word for the batch update before loading the next one
        if (xuhaoxu != 0) {
            int xuhao = xuhaoxu;
            String objectId = oid;
            String nameeditString = wordinput.getText().toString();
            String yb = ybinput.getText().toString();
            String cname = meaninput.getText().toString();

            // A new Tencet6new carrying the existing object id, so the batch updates that row;
            // word, yb, mean and xuhao are all taken from the inputs and the current state.
            Tencet6new p2 = new Tencet6new();
            p2.setObjectId(objectId);
            p2.setWord(nameeditString);
            p2.setYb(yb);
            p2.setMean(cname);
            p2.setXuhao(xuhao);
            batch.add(p2);
            // Example: with rows A, B and C lacking yb, the first submit shows A with skip 0; the
            // second queues A and sets skipnum to 1, and since A still lacks yb on the server the
            // query skips it and shows B; the third queues B and skips 2 to reach C.
            skipnum++;

            System.out.println("update-" + nameeditString);

        }
        BmobQuery<Tencet6new> bmobQuery = new BmobQuery<>();
        // One row per query, oldest first by createdAt, so the skip offset counts through a stable
        // order.
        bmobQuery.setLimit(1);
        bmobQuery.setSkip(skipnum);
        // Selects rows whose yb is unset, so a row leaves this result set once its batch update
        // has written yb.
        bmobQuery.addWhereDoesNotExists("yb");
        bmobQuery.order("createdAt");
        bmobQuery.findObjects(AdminCikua2.this, new FindListener<Tencet6new>() {
            @Override
            public void onSuccess(List<Tencet6new> object) {
                // With limit 1 the loop runs at most once. On an empty result it does not run, so
                // the previous row stays shown with its oid and xuhaoxu, turnnum still grows, and
                // the next submit queues that row again.
                for (Tencet6new entry : object) {
                    oid = entry.getObjectId().toString();
                    xuhaoxu = entry.getxuhao();
                    shownword = entry.getword();
                    wordinput.setText(shownword);
                }
                turnnum++;
            }

            @Override
            public void onError(int code, String msg) {
                // Only stop66 changes here; the shown row, skipnum and turnnum stay as they were,
                // so pressing submit again repeats the same query after queueing the row.
                stop66 = true;
            }

            public void onFailure(BmobException arg0) {
                stop66 = true;
            }
        });

    }


    /**
     * Returns the Shanbay vocabulary id of a word, taken from data.id of the search response, or
     * "none" when the request or the parsing fails; getExample puts this value straight into its
     * URL.
     */
    public String getWordID(String name) {
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            // toASCIIString percent-encodes non-ASCII characters; a word with a character not
            // allowed in a URI, such as a space, makes new URI throw, and the last catch turns
            // that into the fallback return.
            URL url = new URL("http://api.shanbay.com/bdc/search/?word=" + (new URI(name)).toASCIIString());
            System.out.println(url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            is = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader buffer = new BufferedReader(reader);
            String line = null;

            // Each line is parsed as a whole JSON document. A line that does not parse or lacks a
            // key is skipped, the next line is tried, and the first success returns at once.
            while ((line = buffer.readLine()) != null) {
                String id = null;
                try {
                    JSONObject json = new JSONObject(line);
                    JSONObject data = json.getJSONObject("data");
                    id = data.getString("id");
                    return id;
                } catch (JSONException e) {
                    System.out.println(id);
                }
            }
            buffer.close();
            reader.close();


        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here on every path, including the early return inside the loop
            // that skips the close calls above.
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
     * Sends the same request as getWordID but returns data.pronunciation wrapped in brackets, so a
     * pronunciation p becomes "[ p ]".
     */
    public String getWordYb(String name) {

        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://api.shanbay.com/bdc/search/?word=" + (new URI(name)).toASCIIString());
            System.out.println(url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            is = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader buffer = new BufferedReader(reader);
            String line = null;

            while ((line = buffer.readLine()) != null) {
                String yb = null;
                try {
                    JSONObject json = new JSONObject(line);
                    JSONObject data = json.getJSONObject("data");
                    yb = data.getString("pronunciation");
                    return "[ " + yb + " ]";
                } catch (JSONException e) {
                    System.out.println(yb);
                }
            }
            buffer.close();
            reader.close();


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
        // Fallback shown in ybinput when no pronunciation could be read.
        return "暂无音标";
    }

    /**
     * Sends the same request again and reads the nested data.cn_definition.defn; a missing level
     * throws JSONException, and the loop moves on to the next line.
     */
    public String getWordMean(String name) {

        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://api.shanbay.com/bdc/search/?word=" + (new URI(name)).toASCIIString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            is = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader buffer = new BufferedReader(reader);
            String line = null;

            while ((line = buffer.readLine()) != null) {
                String mean = null;
                try {
                    JSONObject json = new JSONObject(line);
                    JSONObject data = json.getJSONObject("data");
                    JSONObject cn_definition = data.getJSONObject("cn_definition");
                    mean = cn_definition.getString("defn");
                    return mean;
                } catch (JSONException e) {
                    System.out.println(mean);
                }
            }
            buffer.close();
            reader.close();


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
        // Fallback shown in meaninput when no meaning could be read.
        return "暂无词义";
    }

    /**
     * Makes two requests: getWordID first resolves the vocabulary id, then the example endpoint is
     * queried over https with that id.
     */
    public String getExample(String name) {
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://api.shanbay.com/bdc/example/?vocabulary_id=" + (new URI(getWordID(name))).toASCIIString() + "&type=sys");
            System.out.println(url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            is = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader buffer = new BufferedReader(reader);
            String line = null;
            while ((line = buffer.readLine()) != null) {
                String annotation = null, translation = null;
                try {
                    JSONObject json = new JSONObject(line);
                    JSONArray data = json.getJSONArray("data");
                    // Index 1 is the second sentence in data; a response with fewer than two
                    // throws JSONException, so that line yields nothing.
                    JSONObject sentence = data.getJSONObject(1);
                    annotation = sentence.getString("annotation");
                    // Removes the vocab tags that mark the word inside the sentence and keeps the
                    // word's text.
                    annotation = annotation.replace("<vocab>", "");
                    annotation = annotation.replace("</vocab>", "");
                    translation = sentence.getString("translation");
                    // The result is the cleaned sentence, a newline, then its translation.
                    return annotation + "\n" + translation;
                } catch (JSONException e) {
                    System.out.println(annotation);
                }
            }

            buffer.close();
            reader.close();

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
        // Returns an empty string on any failure, not a fallback text as the other helpers do.
        return "";
    }


    /**
     * Safe to call from a worker or callback thread, since the Toast_TEXT construction is posted
     * to the UI thread; the batch callbacks above use it.
     */
    private void mytoast(final String contents) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                new Toast_TEXT(AdminCikua2.this, ""
                        + contents, Toast.LENGTH_SHORT);
            }
        });
    }



    /**
     * Row of the Tencet6new table that load3500 reads and queues; the private fields are its
     * columns, and the constructor sets the table name so that a plain instance maps to that
     * table.
     */
    public class Tencet6new extends BmobObject {
        private String word;
        private String yb;
        private String mean;
        private int xuhao;

        public Tencet6new() {
            this.setTableName("Tencet6new");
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
     * Same columns as Tencet6new, bound to the Tencet6 table by its constructor.
     */
    public class Tencet6 extends BmobObject {
        private String word;
        private String yb;
        private String mean;
        private int xuhao;

        public Tencet6() {
            this.setTableName("Tencet6");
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
     * Word, phonetic and meaning without xuhao, bound to the Dict2 table by its constructor.
     */
    public class Dict2 extends BmobObject {
        private String word;
        private String yb;
        private String mean;

        public Dict2() {
            this.setTableName("Dict2");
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
     * Same columns as Dict2, bound to the Dict table by its constructor.
     */
    public class Dict extends BmobObject {
        private String word;
        private String yb;
        private String mean;

        public Dict() {
            this.setTableName("Dict");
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
}
