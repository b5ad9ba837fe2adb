/*
 * Fetches up to fifty TenList rows from Bmob, most recently updated first, turns each into a map
 * of strings and shows them through a SimpleAdapter bound to the sharelist layout. A tap reads
 * that map back and passes its values as extras to cikuashare, with size and price turned back
 * into integers and entrytype set to 0. The current instance is published in a static field, which
 * onDestroy clears.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the shared word banks (table TenList). Tapping a row opens cikuashare, which finishes this
 * list through cikuasharelist_context once a bank is downloaded or switched.
 */
public class cikuasharelist extends AppCompatActivity {
    /**
     * Points at the most recently created instance, and is null after that instance is destroyed.
     */
    static cikuasharelist cikuasharelist_context;

    ListView dataListView;
    SimpleAdapter listAdapter;
    ArrayList<HashMap<String, Object>> rows;
    RelativeLayout jiazaicircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cikuasharelist);
        // Must run before getnew's query.
        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
        cikuasharelist_context = this;

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ((ImageButton) findViewById(R.id.setbackbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        jiazaicircle = (RelativeLayout) findViewById(R.id.jiazaicircle);
        // The loading circle stays up until getnew's callback hides it, on success or on error.
        jiazaicircle.setVisibility(View.VISIBLE);

        dataListView = (ListView) findViewById(R.id.list);
        // rows is the same list the adapter reads, so getnew appends to it and then notifies the
        // adapter instead of building a new adapter.
        rows = new ArrayList<HashMap<String, Object>>();
        // Keys and view ids pair by position: the n-th key fills the n-th id, so both arrays must
        // keep the same order and length.
        listAdapter = new SimpleAdapter(
                this, rows, R.layout.sharelist, new String[]{"cikuaname", "cikuacname",
                "cikuaowner", "cikuacowner", "cikuainfo", "cikuasize", "cikuaprice"},
                new int[]{
                        R.id.cikuaname, R.id.cikuacname, R.id.cikuaowner, R.id.cikuacowner, R.id.cikuainfo, R.id.cikuasize, R.id.cikuaprice
                });
        dataListView.setAdapter(listAdapter);
        getnew();

        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is the HashMap that getnew added for that position.
                Map<String, Object> map = (Map<String, Object>) dataListView.getItemAtPosition(position);
                Intent intent = new Intent(cikuasharelist.this, cikuashare.class);
                intent.putExtra("cikuaname", map.get("cikuaname").toString());
                intent.putExtra("cikuacname", map.get("cikuacname").toString());
                intent.putExtra("cikuaowner", map.get("cikuaowner").toString());
                intent.putExtra("cikuacowner", map.get("cikuacowner").toString());
                // Size and price were stored as strings in getnew, so they are parsed back to int
                // here.
                intent.putExtra("cikuasize", Integer.valueOf(map.get("cikuasize").toString()));
                intent.putExtra("cikuaprice", Integer.valueOf(map.get("cikuaprice").toString()));
                intent.putExtra("entrytype", 0);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static reference; clearing it only when
        // it is still this one keeps the newer one reachable.
        if (cikuasharelist_context == this) {
            cikuasharelist_context = null;
        }
    }

    //获得服务器上的共享词库
    public void getnew() {
        BmobQuery<cikuashare.TenList> bmobQuery = new BmobQuery<cikuashare.TenList>();
        bmobQuery.setLimit(50);
        // Descending updatedAt puts the most recently changed banks first.
        bmobQuery.order("-updatedAt");
        bmobQuery.findObjects(this, new FindListener<cikuashare.TenList>() {
            @Override
            public void onSuccess(List<cikuashare.TenList> object) {
                for (cikuashare.TenList item : object) {
                    HashMap<String, Object> row = new HashMap<String, Object>();
                    row.put("cikuaname", item.getCikuaname());
                    row.put("cikuacname", item.getCikuacname());
                    row.put("cikuaowner", item.getCikuaowner());
                    row.put("cikuacowner", item.getCikuacowner());
                    row.put("cikuainfo", item.getCikuainfo());
                    // Prefixing "" turns the number into a string, which the click handler parses
                    // back with Integer.valueOf.
                    row.put("cikuasize", "" + item.getCikuasize());
                    // The price comes from the getCikuaprize getter and is shown under the
                    // cikuaprice key.
                    row.put("cikuaprice", "" + item.getCikuaprize());
                    rows.add(row);
                }
                listAdapter.notifyDataSetChanged();
                jiazaicircle.setVisibility(View.GONE);
            }

            @Override
            public void onError(int code, String msg) {
                // The error path also hides the circle, so the spinner never stays up after a
                // failed query.
                jiazaicircle.setVisibility(View.GONE);
                new Toast_TEXT(cikuasharelist.this, "出错啦" + msg, Toast.LENGTH_SHORT);
            }
        });
    }

    //购买词库表：cikuashare 查询的购买记录，TOVORCA_PAY 写入
    public static class Buyciku extends BmobObject {
        private String username;
        private String cikuaname;

        /**
         * The table name is set here, so every Buyciku saves to the "Buyciku" table; the class is
         * static, so TOVORCA_PAY creates it directly, with no list instance.
         */
        public Buyciku() {
            this.setTableName("Buyciku");
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setCikuaname(String cikuaname) {
            this.cikuaname = cikuaname;
        }
    }
}
