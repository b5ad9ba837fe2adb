/*
 * Shows the word banks owned by the current user and lets them open one for management or start a
 * new one. getnew queries up to 50 TenList rows whose cikuaowner matches the stored username,
 * newest update first, and appends one string map per row to rows. The SimpleAdapter binds rows to
 * R.layout.sharelist. A swipe clears rows and calls getnew again, with the static jiazaicircle
 * view shown until the query returns. Tapping a row opens cikuashareeditmenu with that bank's
 * name, second name, size and price, and the create button opens cikuacreateku.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

public class cikuacreatemenu extends AppCompatActivity {

    ListView dataListView;
    SimpleAdapter listAdapter;
    ArrayList<HashMap<String, Object>> rows;
    /**
     * Static holder for the row being built in getnew; each result gets a fresh map, so entries
     * already in rows are not altered.
     */
    static HashMap<String, Object> row;
    /**
     * Loading indicator; it is shown at start and on each refresh, and hidden when getnew's query
     * returns rows, returns nothing, or errors.
     */
    static RelativeLayout jiazaicircle;
    static boolean ten = false;
    static int ok = 0;
    private SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {//创建
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cikuacreatemenu);
        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //set return backstack
        final ImageButton exit = (ImageButton) findViewById(R.id.setbackbtn);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //set state
        jiazaicircle = (RelativeLayout) findViewById(R.id.jiazaicircle);

        //set listview
        dataListView = (ListView) findViewById(R.id.list);
        // Backing list that the adapter reads directly; getnew and the refresh handler change it
        // and then call notifyDataSetChanged.
        rows = new ArrayList<HashMap<String, Object>>();
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // This only starts the query, and rows are added later in its callback, which calls
        // listAdapter.notifyDataSetChanged, so the adapter must be set by the time results arrive.
        getnew();


        // These keys must match the row keys in getnew and the keys read in the click handler.
        // The price key is "cikuaprice" while the field is cikuaprize.
        listAdapter = new SimpleAdapter(
                this, rows, R.layout.sharelist, new String[]{"cikuaname", "cikuacname",
                "cikuaowner", "cikuacowner", "cikuainfo", "cikuasize", "cikuaprice"},
                new int[]{
                        R.id.cikuaname, R.id.cikuacname, R.id.cikuaowner, R.id.cikuacowner, R.id.cikuainfo, R.id.cikuasize, R.id.cikuaprice
                });

        //刷新
        swipeLayout.setRefreshing(false);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first keeps the refetch from appending a second copy of every row,
                // since getnew only adds.
                rows.clear();
                listAdapter.notifyDataSetChanged();
                jiazaicircle.setVisibility(View.VISIBLE);
                getnew();
            }
        });

        dataListView.setAdapter(listAdapter);

        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                SharedPreferences userInfo = getSharedPreferences("user", 0);
                int lon = userInfo.getInt("lon", 0);
                int lv = userInfo.getInt("lv", 0);
                final String username = userInfo.getString("username", "");

                // Each item is a row built in getnew, and every value there is a String, so the
                // cast and the toString calls hold.
                Map<String, String> map = (Map<String, String>) dataListView.getItemAtPosition(position);

                final String cikuaname = map.get("cikuaname").toString();
                final String cikuacname = map.get("cikuacname").toString();
                final String cikuaowner = map.get("cikuaowner").toString();
                final String cikuainfo = map.get("cikuainfo").toString();
                // Size and price were stored as decimal strings in getnew, so a row holding "12"
                // parses back to the int 12.
                final int cikuasize = Integer.valueOf(map.get("cikuasize").toString());
                final int cikuaprize = Integer.valueOf(map.get("cikuaprice").toString());


                // Sends name, second name, size and price as extras; the price goes under the key
                // cikuaprize, taken from the row's cikuaprice value.
                Intent intent = new Intent(cikuacreatemenu.this, cikuashareeditmenu.class);
                intent.putExtra("cikuaname", cikuaname);
                intent.putExtra("cikuacname", cikuacname);
                intent.putExtra("cikuasize", cikuasize);
                intent.putExtra("cikuaprize", cikuaprize);
                startActivity(intent);


            }
        });


        //set button to new ciku
        final Button iwanttocreate = (Button) findViewById(R.id.iwanttocreate);
        iwanttocreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(cikuacreatemenu.this, cikuacreateku.class);
                startActivity(intent);
            }
        });


    }

    //获得服务器更新
    public void getnew() {
        // Filters on the same user preferences username that cikuacreateku writes into cikuaowner,
        // so a bank created there appears here after a refresh.
        SharedPreferences info = getSharedPreferences("user", 0);
        String username = info.getString("username", "");

        BmobQuery<TenList> bmobQuery = new BmobQuery<TenList>();
        bmobQuery.addWhereEqualTo("cikuaowner", username);
        // At most 50 rows, sorted by updatedAt descending because of the minus sign, so the most
        // recently changed banks come first.
        bmobQuery.setLimit(50);
        bmobQuery.order("-updatedAt");
        bmobQuery.findObjects(cikuacreatemenu.this, new FindListener<TenList>() {
            @Override
            public void onSuccess(List<TenList> object) {

                int count = object.size();

                // Each result becomes one map whose keys match the adapter's from array.
                for (TenList item : object) {

                    String cikuaname = item.getCikuaname();
                    String cikuacname = item.getCikuacname();
                    String cikuaowner = item.getCikuaowner();
                    String cikuacowner = item.getCikuacowner();
                    String cikuainfo = item.getCikuainfo();
                    int cikuasize = item.getCikuasize();
                    int cikuaprize = item.getCikuaprize();


                    cikuaname = item.cikuaname;
                    cikuacname = item.cikuacname;
                    cikuaowner = item.cikuaowner;
                    cikuacowner = item.cikuacowner;
                    cikuainfo = item.cikuainfo;
                    cikuasize = item.cikuasize;
                    cikuaprize = item.cikuaprize;

                    row = new HashMap<String, Object>();
                    row.put("cikuaname", cikuaname);
                    row.put("cikuacname", cikuacname);
                    row.put("cikuaowner", cikuaowner);
                    row.put("cikuacowner", cikuacowner);
                    // A fixed prompt replaces the stored description, so the server's cikuainfo
                    // text is not displayed in the list.
                    row.put("cikuainfo", "点击进入词库管理面板");
                    // Numbers become strings so every value in the map is a String, which the cast
                    // in the click handler depends on.
                    row.put("cikuasize", "" + cikuasize);
                    row.put("cikuaprice", "" + cikuaprize);

                    rows.add(row);

                    // Runs for each row, so the list and the hidden loading state update as soon
                    // as the first row is added.
                    listAdapter.notifyDataSetChanged();


                    jiazaicircle.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);

                }
                // An empty result only hides loading and shows the empty-list text; any other
                // count hides that text.
                if (count == 0) {

                    jiazaicircle.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);
                    TextView nocikua_text = (TextView) findViewById(R.id.nocikua_text);
                    nocikua_text.setVisibility(View.VISIBLE);
                } else {
                    TextView nocikua_text = (TextView) findViewById(R.id.nocikua_text);
                    nocikua_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int code, String arg0) {
                // On error the empty-text is shown, and rows keeps whatever it currently holds.
                new Toast_TEXT(cikuacreatemenu.this, "出错啦" + arg0, Toast.LENGTH_SHORT);
                jiazaicircle.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                TextView nocikua_text = (TextView) findViewById(R.id.nocikua_text);
                nocikua_text.setVisibility(View.VISIBLE);
            }
        });
    }

    //获得ListView参数
    public class TenList extends BmobObject {
        private String cikuaname;
        private String cikuacname;
        private String cikuaowner;
        private String cikuacowner;
        private String cikuainfo;
        private int cikuasize;
        private int cikuaprize;
        private int ban;

        /**
         * Maps to the same TenList table that cikuacreateku saves to, which is how banks created
         * there show up in this list.
         */
        public TenList() {
            this.setTableName("TenList");
        }

        //get function
        public String getCikuaname() {
            return cikuaname;
        }

        public String getCikuacname() {
            return cikuacname;
        }

        public String getCikuaowner() {
            return cikuaowner;
        }

        public String getCikuacowner() {
            return cikuacowner;
        }

        public String getCikuainfo() {
            return cikuainfo;
        }

        public int getCikuasize() {
            return cikuasize;
        }

        public int getCikuaprize() {
            return cikuaprize;
        }

        //set function

        public void setCikuaname(String cikuaname) {
            this.cikuaname = cikuaname;
        }

        public void setCikuacname(String cikuacname) {
            this.cikuacname = cikuacname;
        }

        public void setCikuaowner(String cikuaowner) {
            this.cikuaowner = cikuaowner;
        }

        public void setCikuacowner(String cikuacowner) {
            this.cikuacowner = cikuacowner;
        }


    }


    //购买词库表
    public class Buyciku extends BmobObject {
        private String cikuaname;
        private String username;


        /**
         * Maps to the Buyciku table, pairing a username with a word-bank name.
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

        public String getCikuaname() {
            return cikuaname;
        }
    }


    //用户表
    public class Users extends BmobObject {
        private int QQ;
        private String Coin;

        /**
         * Maps to the Users table, with QQ kept as an int and Coin as a String.
         */
        public Users() {
            this.setTableName("Users");

        }

        public void setQQ(int QQ) {
            this.QQ = QQ;
        }

        public void setCoin(String Coin) {
            this.Coin = Coin;
        }

        public String getCoin() {
            return Coin;
        }

    }


}
