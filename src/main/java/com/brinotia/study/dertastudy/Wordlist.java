/*
 * Shows the saved word list from local preferences. getnew reads the entry count from
 * "app_wordlist" and then walks the numbered files app_wordlist_1 to app_wordlist_N. Each entry
 * becomes a map with word, mean and oid, which the SimpleAdapter binds to three text views of the
 * row layout.
 */
package com.brinotia.study.dertastudy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.bmob.v3.Bmob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Wordlist extends AppCompatActivity {


    ListView dataListView; // ListView
    SimpleAdapter listAdapter; // Adapter
    /**
     * Backing list for the adapter; adding to it and calling notifyDataSetChanged refreshes the
     * ListView.
     */
    ArrayList<HashMap<String, Object>> list;
    /**
     * Reassigned to a new map for each entry, so every row keeps its own map.
     */
    static HashMap<String, Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordlist);

        //沉浸式状态栏
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");

        ((ImageButton) findViewById(R.id.setbackbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        list = new ArrayList<HashMap<String, Object>>();
        // The keys map to the row views by position: word to word77, mean to mean77 and oid to
        // oid77.
        listAdapter = new SimpleAdapter(Wordlist.this, list,
                R.layout.wordlist, new String[]{"word", "mean", "oid"}, new int[]{R.id.word77, R.id.mean77, R.id.oid77});
        dataListView = (ListView) findViewById(R.id.list);
        // 为ListView绑定适配器
        dataListView.setAdapter(listAdapter);
        // 为ListView的子项绑定点击事件监听器
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
                int lon = pref.getInt("lon", 0);
                int lv = pref.getInt("lv", 0);
                String user = pref.getString("username", "");
                // getItemAtPosition returns the HashMap that getnew stored at that row.
                Map<String, Object> value = (Map<String, Object>) dataListView.getItemAtPosition(position); // 将点击的子项转换为Map对象
                String word = value.get("word").toString(); // 通过key获取id对应的值
                String mean = value.get("mean").toString(); // 通过key获取id对应的值
                String oid = value.get("oid").toString(); // 通过key获取id对应的值
            }
        });

        getnew();

    }

    public void getnew(){
        SharedPreferences pref = getSharedPreferences("app_wordlist", MODE_PRIVATE);
        // When "size" is missing, loops is 0 and the list stays empty; with size 3, files
        // app_wordlist_1 to app_wordlist_3 are read, since i starts at 1.
        int loops = pref.getInt("size", 0);
        int i = 1;
        while (i <= loops){
            SharedPreferences prefer2 = getSharedPreferences("app_wordlist_" + i, MODE_PRIVATE);
            String word = prefer2.getString("word", "");
            // oid is stored as an int, defaulting to 0, and is turned into a string below because
            // it is shown in a text view.
            int oid = prefer2.getInt("oid", 0);
            String mean = prefer2.getString("mean", "");

            // 将数据项添加到列表中
            map = new HashMap<>();
            map.put("word", word);
            map.put("mean", mean);
            map.put("oid", "" + oid);
            list.add(map);
            // 通知listAdapter数据源变更
            listAdapter.notifyDataSetChanged();
            i = i + 1;
        }
    }
}
