/*
 * Lists every word of one shared word bank and lets the user delete words from it, using the Bmob
 * cloud tables "Ten" (one row per word) and "TenList" (one row per word bank). onCreate reads the
 * bank name, size and price from the Intent into static fields, then calls getnew, which issues
 * paged queries whose callbacks append rows to wordRows behind a SimpleAdapter. A row tap opens a
 * confirmation dialog. On confirm, the word row is deleted, and then each matching TenList row is
 * rewritten with its size lowered by one. Pulling to refresh clears the list and runs getnew again
 * with the current static size.
 */
package com.brinotia.study.dertastudy;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class cikuashareeditlist extends AppCompatActivity {

    private SwipeRefreshLayout swipeLayout;
    private Button control;
    /**
     * Bank name from the Intent; static so the delete and query callbacks read the same value that
     * was used to load the list.
     */
    static String cikuaname;
    /**
     * Scratch map reused by getnew's callback; a new HashMap is assigned for every word before it
     * is added, so earlier rows are not overwritten.
     */
    static HashMap<String,Object> wordRow;
    /**
     * Backing list for listAdapter; query callbacks mutate it and then call notifyDataSetChanged
     * so the ListView redraws.
     */
    ArrayList<HashMap<String,Object>> wordRows;
    SimpleAdapter listAdapter;
    ListView dataListView;
    /**
     * Full-screen loading overlay, shown while a load or refresh is pending and hidden by the
     * first query callback that returns.
     */
    static RelativeLayout jiazaicircle;
    /**
     * cikuasize starts as the Intent value and is lowered after each successful TenList update, so
     * a later refresh pages over the smaller count; cikuaprize is written back unchanged on every
     * TenList update.
     */
    static int cikuaprize,cikuasize,coincoin,coincoin2,coinpay;
    static boolean onlyofficial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cikuashareeditlist);
        // The SDK must be initialised before any BmobQuery or delete below runs.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        //TODO 设置状态栏 //
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        cikuaname = getIntent().getStringExtra("cikuaname");
        // Missing extras default to 0; a size of 0 still makes getnew send one query.
        cikuasize = getIntent().getIntExtra("cikuasize",0);
        cikuaprize = getIntent().getIntExtra("cikuaprize",0);
        jiazaicircle = (RelativeLayout)findViewById(R.id.jiazaicircle);
        ((ImageButton) findViewById(R.id.setbackbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                cikuashareeditlist.this.finish();
            }
        });
        //TODO 列表设置 //
        dataListView = (ListView) findViewById(R.id.list);
        wordRows = new ArrayList<HashMap<String, Object>>();
        // Maps the keys of each row map to the three TextViews of a list item; the "oid" column
        // carries the Ten objectId that a tap later deletes.
        listAdapter = new SimpleAdapter(this, wordRows, R.layout.shareeditlist,
                new String[] {"word", "mean", "oid"},
                new int[] {R.id.word77,R.id.mean77,R.id.oid77});
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Starts with no spinner; only a user pull turns it on, and getnew's callbacks turn it off
        // again.
        swipeLayout.setRefreshing(false);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first stops the reload from appending a second copy of every word.
                wordRows.clear();
                listAdapter.notifyDataSetChanged();
                jiazaicircle.setVisibility(View.VISIBLE);
                // Uses the static cikuasize, which may already be lower than the Intent value
                // after deletions.
                getnew(cikuaname,cikuasize);
            }
        });
        getnew(cikuaname,cikuasize);
        // Attaching the adapter after getnew is safe because the query results arrive later
        // through callbacks and go into the same wordRows list.
        dataListView.setAdapter(listAdapter);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view, int position, long id)
            {
                SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);//本地存储类
                int coinPref = sharedPreferences.getInt("lon", 0);//获取本地存储类中存储的硬币数
                int lvPue = sharedPreferences.getInt("lv",0);//获取本地存储中存储的等级
                String aname = sharedPreferences.getString("username","");
                // Items are the HashMaps built in getnew, so the word, mean and oid keys are
                // present.
                Map<String, Object> map = (Map<String, Object>) dataListView.getItemAtPosition(position);
                final String word = map.get("word").toString();
                final String means = map.get("mean").toString();
                final String deloid = map.get("oid").toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(cikuashareeditlist.this);
                builder.setTitle("删除这个单词吗");
                builder.setMessage("您正准备删除" + word + "，此操作不可逆，请三思而行。");
                builder.setCancelable(true);
                builder.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A bare Ten that carries only the objectId is enough for Bmob to delete
                        // that row.
                        Ten ten = new Ten();
                        ten.setObjectId(deloid);
                        ten.delete(cikuashareeditlist.this, new DeleteListener() {
                            @Override
                            public void onSuccess() {
                                // After the word is gone, finds the bank's TenList rows by name,
                                // at most 50 and most recently updated first, so that their stored
                                // size can be lowered.
                                BmobQuery<TenList> eq2 = new BmobQuery<TenList>();
                                eq2.addWhereEqualTo("cikuaname",cikuaname);
                                eq2.setLimit(50);
                                eq2.order("-updatedAt");
                                eq2.findObjects(cikuashareeditlist.this,new FindListener<TenList>() {
                                    @Override
                                    public void onSuccess(List<TenList> object2) {
                                        int size22 = object2.size();
                                        for (TenList bank : object2) {
                                            String objectId = bank.getObjectId().toString();
                                            // Final so the update callback can copy the new size
                                            // into the static field.
                                            final int oldSize = bank.getCikuasize();
                                            // A fresh object that sets only size and price, so
                                            // update writes those fields onto the existing row
                                            // named by objectId.
                                            TenList bankUpdate = new TenList();
                                            bankUpdate.setCikuasize(oldSize - 1);
                                            bankUpdate.setCikuaprize(cikuaprize);
                                            bankUpdate.update(cikuashareeditlist.this, objectId, new UpdateListener() {
                                                @Override
                                                public void onSuccess() {
                                                    // The visible list is not changed here; the deleted
                                                    // word disappears only after the next
                                                    // pull-to-refresh, as the toast tells the user.
                                                    cikuasize = oldSize - 1;
                                                    new Toast_TEXT(cikuashareeditlist.this,"处理成功，刷新后单词将从列表中消失", Toast.LENGTH_SHORT);
                                                }

                                                @Override
                                                public void onFailure(int code, String msg) {
                                                    new Toast_TEXT(cikuashareeditlist.this,"更新失败，错误代码："+msg,Toast.LENGTH_SHORT);
                                                }
                                            });

                                        }

                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        new Toast_TEXT(cikuashareeditlist.this,""+msg, Toast.LENGTH_SHORT);
                                    }
                                });

                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                new Toast_TEXT(cikuashareeditlist.this,"Oops，失败啦，"+msg, Toast.LENGTH_SHORT);
                            }
                        });

                    }
                });
                // A null listener lets Cancel just dismiss the dialog.
                builder.setNegativeButton("取消", null);
                builder.create().show();
            }
        });
    }
    //TODO 加载刷新函数 //
    public void getnew(String cikuaname,int number){
        int timeNumber;//查找次数
        // Splits the word count into 500-row pages; for example, number 1200 gives 1200/500 = 2
        // full pages, so timeNumber is 3 with skips of 0, 500 and 1000. For number 500 there are
        // two queries, and the second starts at skip 500.
        int fullPages = number/500;
        String fullPagesText = new DecimalFormat("0").format(fullPages);
        // Formatting with the "0" pattern and parsing back gives the same integer as fullPages.
        int fullPageCount = Integer.valueOf(fullPagesText);
        // The extra page covers the remainder; for number 0 it is the single query.
        timeNumber = fullPageCount + 1;
        for(int d = 1;d <= timeNumber; d++) {
            BmobQuery<Ten> query = new BmobQuery<Ten>();
            query.addWhereEqualTo("cikuaname",cikuaname);
            // 500 per request matches the page size used for the skip below.
            query.setLimit(500);
            query.setSkip((d - 1) * 500);
            // Ascending creation time keeps the words in the order they were added within each
            // page.
            query.order("createdAt");
            query.findObjects(cikuashareeditlist.this,new FindListener<Ten>() {
                @Override
                public void onSuccess(List<Ten> object) {
                    int s = object.size();
                    for(Ten get : object) {
                        String word = get.getword();
                        String mean = get.getmean();
                        String oid = get.getObjectId();
                        wordRow = new HashMap<String, Object>();
                        wordRow.put("word",word);
                        wordRow.put("mean",mean);
                        wordRow.put("oid",oid);
                        wordRows.add(wordRow);
                        // Notifies once per word, so rows show as they are appended; each page's
                        // callback appends independently.
                        listAdapter.notifyDataSetChanged();
                        swipeLayout.setRefreshing(false);
                    }
                    // An empty page adds nothing, so the spinner is stopped here instead of inside
                    // the loop.
                    if (s==0){
                        swipeLayout.setRefreshing(false);
                    }
                    // Hidden by whichever page callback runs first, even if other pages are still
                    // loading.
                    jiazaicircle.setVisibility(View.GONE);
                }

                @Override
                public void onError(int code, String msg) {
                    new Toast_TEXT(cikuashareeditlist.this,""+msg, Toast.LENGTH_SHORT);
                    swipeLayout.setRefreshing(false);
                    jiazaicircle.setVisibility(View.GONE);
                }

                public void onFailure(BmobException e) {
                    new Toast_TEXT(cikuashareeditlist.this,"出错啦", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    //TODO 数据库元素 //
    public class Ten extends BmobObject {
        /**
         * Maps to the cloud table "Ten"; the private fields are filled by Bmob from the matching
         * columns of each result row.
         */
        private String word;//单词
        private String yb;//音标
        private String cikuaname;//词库名
        private String mean;//释义
        private int xuhao;//序号

        /**
         * Sets the target table explicitly, so the object is stored in "Ten" whatever the Java
         * class name.
         */
        public Ten(){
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
    }

    /**
     * Per-bank summary row in the "TenList" table; here only its size and price are read or
     * written, through update.
     */
    public class TenList extends BmobObject{
        private String cikuaname;//词库名
        private String cikuacname;
        private String cikuaowner;
        private String cikuacowner;
        private String cikuainfo;//简介
        private int cikuasize;//大小
        private int cikuaprize;
        private int ban;

        /**
         * Binds the object to the "TenList" table for both the query and the update.
         */
        public TenList(){
            this.setTableName("TenList");
        }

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

        public void setCikuainfo(String cikuainfo) {
            this.cikuainfo = cikuainfo;
        }

        /**
         * Used with the price setter to build the partial update object in the delete flow.
         */
        public void setCikuasize(int cikuasize) {
            this.cikuasize = cikuasize;
        }

        public void setCikuaprize(int cikuaprize) {
            this.cikuaprize = cikuaprize;
        }
    }

}
