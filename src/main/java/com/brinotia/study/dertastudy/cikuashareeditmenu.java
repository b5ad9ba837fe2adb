/*
 * Shows the management menu for one shared word bank. onCreate copies the bank's internal name,
 * display name, size and price from the Intent into static fields and starts an asynchronous count
 * of the purchase rows for that bank. It then wires buttons that forward those values to the
 * add-words, manage-list and bulk-import screens. The loading overlay stays visible until the
 * count callback hides it, on success or failure.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

public class cikuashareeditmenu extends AppCompatActivity {

    /**
     * cikuaname is the key for queries and for the next screens; cikuacname is only displayed and
     * passed to bulk import.
     */
    static String cikuaname,cikuacname;
    static RelativeLayout jiazaicircle;
    static int cikuasize,cikuaprize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cikuashareeditmenu);
        // Must run before getdownloadnum sends its count query.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");

        //TODO 设置状态栏 //
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        cikuaname = getIntent().getStringExtra("cikuaname");
        cikuacname = getIntent().getStringExtra("cikuacname");
        cikuasize = getIntent().getIntExtra("cikuasize",0);
        // Absent extras become 0 and are forwarded unchanged to the next screens.
        cikuaprize = getIntent().getIntExtra("cikuaprize",0);

        //TODO 控件绑定 //
        jiazaicircle = (RelativeLayout) findViewById(R.id.jiazaicircle);
        // Shown before the count request so the screen is covered until a count or an error
        // arrives.
        jiazaicircle.setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.setbackbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                cikuashareeditmenu.this.finish();
            }
        });
        //TODO 获取下载量 //
        getdownloadnum(cikuaname);
        TextView cikuatitle = (TextView) findViewById(R.id.cikuatitle);
        // The empty-string concatenation makes a missing display name show as the text "null"
        // instead of throwing an exception.
        cikuatitle.setText(""+cikuacname);
        Button addwords = (Button) findViewById(R.id.addwords);
        addwords.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(cikuashareeditmenu.this,cikuacreatewords.class);
                intent.putExtra("cikuaname",cikuaname);
                intent.putExtra("cikuaprize",cikuaprize);
                cikuashareeditmenu.this.startActivity(intent);
            }
        });
        Button managewords = (Button) findViewById(R.id.managewords);
        managewords.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The manage screen needs the size to work out how many 500-row pages to fetch,
                // and the price to write back after a delete.
                Intent intent = new Intent(cikuashareeditmenu.this,cikuashareeditlist.class);
                intent.putExtra("cikuaname",cikuaname);
                intent.putExtra("cikuasize",cikuasize);
                intent.putExtra("cikuaprize",cikuaprize);
                cikuashareeditmenu.this.startActivity(intent);
            }
        });
        Button changeprize = (Button) findViewById(R.id.changeprize);
        changeprize.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The price button only shows a notice and changes nothing.
                new Toast_TEXT(cikuashareeditmenu.this,"本功能暂未开放",Toast.LENGTH_SHORT);
            }
        });
        Button multiimport = (Button) findViewById(R.id.mutilimport);
        multiimport.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Bulk import receives the display name as well as the key and price.
                Intent intent = new Intent(cikuashareeditmenu.this,MutilAdd.class);
                intent.putExtra("cikuaname",cikuaname);
                intent.putExtra("cikuacname",cikuacname);
                intent.putExtra("cikuaprize",cikuaprize);
                cikuashareeditmenu.this.startActivity(intent);
            }
        });
    }
    /**
     * Counts the Buyciku rows whose cikuaname matches, which gives the number of downloads; no
     * rows are fetched, only the number. For example, three matching rows give "3".
     */
    public void getdownloadnum(String cikuaname){
        BmobQuery<Buyciku> numquery = new BmobQuery<Buyciku>();
        numquery.addWhereEqualTo("cikuaname",cikuaname);
        numquery.count(this,Buyciku.class,new CountListener() {
            @Override
            public void onSuccess(int count) {
                TextView downloadnum = (TextView) findViewById(R.id.downloadnum);
                downloadnum.setText(""+count);
                // The overlay is hidden in both callbacks, so a failed count does not leave the
                // screen blocked.
                jiazaicircle.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int i, String s) {
                TextView downloadnum = (TextView) findViewById(R.id.downloadnum);
                downloadnum.setText("读取失败");
                jiazaicircle.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Purchase record in the "Buyciku" table; only the cikuaname column is used here as a count
     * filter.
     */
    public class Buyciku extends BmobObject {
        private String username;//用户名
        private String cikuaname;//词库名称
        /**
         * Fixes the table name used by the count query.
         */
        public Buyciku(){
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
}
