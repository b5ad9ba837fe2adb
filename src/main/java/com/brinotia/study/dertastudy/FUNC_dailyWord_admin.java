/*
 * Admin form for adding a daily word row. The word, date, yb, content and author come from
 * EditTexts and are saved as a FUNC_dailyWord.dailyWord on Bmob. Both actions go through a
 * confirmation dialog first. MatchClickListener runs getAuto with the typed word to fill yb and
 * content from a dictionary search service, and UploadClickListener runs updateDW to save the form
 * as it stands. Matching is optional, and the filled fields can still be edited before upload.
 */
package com.brinotia.study.dertastudy;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.listener.SaveListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FUNC_dailyWord_admin extends AppCompatActivity {
    private int ok;

    class MatchClickListener implements View.OnClickListener {
        MatchClickListener() {
        }

        public void onClick(View v) {
            // The word is read only when the user confirms, so edits made while the dialog is open
            // are used.
            AlertDialog.Builder dialog = new AlertDialog.Builder(FUNC_dailyWord_admin.this);
            dialog.setTitle("匹配确认");
            dialog.setMessage("准备为单词匹配音标和释义了");
            dialog.setCancelable(true);
            dialog.setNeutralButton("取消", null);
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String wordinside = ((EditText) FUNC_dailyWord_admin.this.findViewById(R.id.dwadmin_word)).getText().toString();
                    FUNC_dailyWord_admin.this.getAuto(wordinside);
                }
            });
            dialog.create().show();
        }
    }

    class UploadClickListener implements View.OnClickListener {
        UploadClickListener() {
        }

        public void onClick(View v) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(FUNC_dailyWord_admin.this);
            dialog.setTitle("上传确认");
            dialog.setMessage("准备上传了");
            dialog.setCancelable(true);
            dialog.setNeutralButton("取消", null);
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FUNC_dailyWord_admin.this.updateDW();
                }
            });
            dialog.create().show();
        }
    }

    /**
     * Reads every field at call time and saves a new row, so uploading twice creates two rows with
     * the same date; FUNC_dailyWord reads at most one row per date. The outcome is reported only
     * by toast.
     */
    public void updateDW() {
        String daterefuinside = ((EditText) findViewById(R.id.dwadmin_date)).getText().toString();
        String ybrefuinside = ((EditText) findViewById(R.id.dwadmin_yb)).getText().toString();
        String contentrefuinside = ((EditText) findViewById(R.id.dwadmin_content)).getText().toString();
        String authorrefuinside = ((EditText) findViewById(R.id.dwadmin_author)).getText().toString();
        FUNC_dailyWord.dailyWord dailyword = new FUNC_dailyWord.dailyWord();
        dailyword.setWord(((EditText) findViewById(R.id.dwadmin_word)).getText().toString());
        dailyword.setDate(daterefuinside);
        dailyword.setYb(ybrefuinside);
        dailyword.setContent(contentrefuinside);
        dailyword.setAuthor(authorrefuinside);
        dailyword.save(this, new SaveListener() {
            public void onSuccess() {
                new Toast_TEXT(FUNC_dailyWord_admin.this, "添加成功", 0);
            }

            public void onFailure(int code, String msg) {
                new Toast_TEXT(FUNC_dailyWord_admin.this, "添加失败，请重试", 0);
                FUNC_dailyWord_admin.this.ok = 0;
            }
        });
    }

    /**
     * Fetches the search result for word over HTTP on the calling thread. It copies the US
     * pronunciation into the yb field, wrapped as "[ ... ]", and the Chinese definition into the
     * content field. The word goes through URI to get an ASCII form for the query string. A word
     * that URI rejects, for example one with a space, throws and lands in the generic catch with
     * no fields changed.
     */
    public void getAuto(String word) {
        try {
            URL urlRequest = new URL("http://api.shanbay.com/bdc/search/?word=" + new URI(word).toASCIIString());
            System.out.println("http://api.shanbay.com/bdc/search/?word=");
            HttpURLConnection connection = (HttpURLConnection) urlRequest.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // each line is parsed as its own JSON response
                String ybins = null;
                String meanins;
                try {
                    // If pronunciations parses but cn_definition fails, ybins keeps its value
                    // while meanins becomes null. If data itself is missing, the yb field shows "[
                    // null ]" and the content field is cleared.
                    JSONObject data = new JSONObject(line).getJSONObject("data");
                    ybins = data.getJSONObject("pronunciations").getString("us");
                    meanins = data.getJSONObject("cn_definition").getString("defn");
                } catch (JSONException e) {
                    e.printStackTrace();
                    meanins = null;
                }
                System.out.println(ybins);
                ((EditText) findViewById(R.id.dwadmin_yb)).setText("[ " + ybins + " ]");
                ((EditText) findViewById(R.id.dwadmin_content)).setText(meanins);
            }
            in.close();
        } catch (IOException e4) {
            e4.printStackTrace();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_daily_word_admin);
        // Bmob is initialized here, before either dialog can lead to a save.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.ok = 0;
        //设置Strict Mode
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        // Unlike the thread policy, which only logs, the VM policy ends the process when it
        // detects a leaked SQLite or closeable object.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                .penaltyLog().penaltyDeath().build());
        ((RelativeLayout) findViewById(R.id.dwadmin_match)).setOnClickListener(new MatchClickListener());
        ((CardView) findViewById(R.id.dwadmin_ok)).setOnClickListener(new UploadClickListener());
    }
}
