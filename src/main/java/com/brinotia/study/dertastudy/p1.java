/*
 * Shows the rows of the Bmob table Pingri in a ListView, each with the User field as its title, a
 * position label such as 3# and the Neirong text. onCreate sets up the window and buttons, starts
 * the asynchronous query and then builds listAdapter over the shared items list. The callback
 * appends to items and calls notifyDataSetChanged, so it depends on results arriving after
 * onCreate has assigned the adapter. A failed query shows its message through Toast_TEXT.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class p1 extends AppCompatActivity {

    private TextView p1p1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p1);
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        // Lets the layout extend under a translucent status bar and asks for dark status-bar
        // icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ImageButton setbackbtn = (ImageButton) findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button inping = (Button) findViewById(R.id.inping);
        inping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Pingin with a fade in place of the default transition.
                Intent intent = new Intent(p1.this, Pingin.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        dataListView = (ListView) findViewById(R.id.list);
        // The list has to exist before the query starts, because the callback adds to it.
        items = new ArrayList<HashMap<String, Object>>();
        {
            BmobQuery query = new BmobQuery("Pingri");
            query.findObjects(this, new FindCallback() {
                @Override
                public void onSuccess(JSONArray array) {
                    // Walks the array from its last index down to 0, so rows appear in reverse of
                    // the server's order; with 3 rows the list reads 3#, 2#, 1#.
                    int ii = array.length() - 1;
                    while (ii >= 0) {
                        JSONObject row = null;
                        try {
                            row = array.getJSONObject(ii);
                            // getString throws JSONException when a key is absent, and the catch
                            // below then skips the whole row.
                            String Username = row.getString("User");
                            String Imageid = row.getString("ID");
                            String Neirong = row.getString("Neirong");
                            // Evaluated left to right: ii + 1 is added first, so index 2 gives
                            // "3#" rather than "21#".
                            String number = ii + 1 + "#";

                            // item is a shared static, but a new map is made per row, so rows
                            // already added are not overwritten.
                            item = new HashMap<String, Object>();
                            item.put("title", Username);
                            item.put("yb", number);
                            item.put("info", Neirong);
                            items.add(item);
                            // Refreshes the list after each row instead of once at the end.
                            listAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // The decrement sits outside the try block, so a row that fails to parse
                        // still moves the loop on.
                        ii--;
                    }


                }

                @Override
                public void onFailure(int arg0, String arg1) {
                    new Toast_TEXT(p1.this, "Error " + arg1, 0);
                }
            });
        }

        // Binds the title, yb and info keys of each map to the matching views in listp1.
        listAdapter = new SimpleAdapter(this, items, R.layout.listp1,
                new String[]{"title", "yb","info"},
                new int[]{R.id.title, R.id.yb,R.id.info});
        // 装载适配器
        dataListView.setAdapter(listAdapter);

    }


    static HashMap<String, Object> item;
    static int ok;
    ArrayList<HashMap<String, Object>> items;
    ListView dataListView;
    SimpleAdapter listAdapter;

    /**
     * Holds one user's account and profile values; as a non-static inner class it needs a p1
     * instance to be created.
     */
    public class Users {
        private String Username;
        private String title;
        private String Password;
        private String Nickname;
        private String QQnum;
        private String Mailnum;
        private String Level;
        private String Coin;
        private int QQ;
        private int Check;

        public String gettitle() {
            return title;
        }

        public String getUsername() {
            return Username;
        }

        public String getPassword() {
            return Password;
        }

        public String getNickname() {
            return Nickname;
        }

        public String getLevel() {
            return Level;
        }

        public String getCoin() {
            return Coin;
        }

        public int getQQ() {
            return QQ;
        }

        public int getCheck() {
            return Check;
        }

        public void setUserName(String s) {
            Username = s;
        }

        public void setPassword(String s) {
            Password = s;
        }

        public void setNickName(String s) {
            Nickname = s;
        }

        public void setQQNum(String s) {
            QQnum = s;
        }

        public void setMailNum(String s) {
            Mailnum = s;
        }

        public void setCheck(int s) {
            Check = s;
        }

        public void setLevel(String s) {
            Level = s;
        }

        public void setCoin(String s) {
            Coin = s;
        }

        public void setQQ(int s) {
            QQ = s;
        }
    }

    static boolean ten;
}
