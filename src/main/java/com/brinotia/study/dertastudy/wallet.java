/*
 * Wallet screen that shows the user's coin balance. onCreate applies a font from assets to the
 * balance view and calls getthecoin. getthecoin queries the Bmob Users table for rows matching the
 * stored username and the value stored under PP. Each matching row's Coin string is saved to the
 * "user" preferences as coin, shown in the view, and parsed into the static coincoin.
 */
package com.brinotia.study.dertastudy;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.util.List;

public class wallet extends AppCompatActivity {

    /**
     * Results arrive asynchronously, and the callback uses findViewById, so setContentView must
     * already have run, as onCreate ensures. With up to 10 matches, each pass overwrites the last,
     * so the final row's coin wins.
     */
    public void getthecoin(){
        final SharedPreferences pref=getSharedPreferences("user",0);
        final String password=pref.getString("PP","");
        final String username=pref.getString("username","");
        BmobQuery<wallet.Users> query1 = new BmobQuery<>();
        query1.addWhereEqualTo("Username",username);
        query1.addWhereEqualTo("Password",password);

        query1.setLimit(10);
        query1.findObjects(this, new FindListener<wallet.Users>() {
            public void onSuccess(List<wallet.Users> object) {
                for (wallet.Users user : object) {
                    String coin=user.getCoin();
                    try {
                        // A null or non-numeric Coin such as "12a" throws NumberFormatException
                        // and sets coincoin to 0, while the raw string is still saved and
                        // displayed.
                        coincoin=Integer.valueOf(coin);
                    } catch (NumberFormatException e) {
                        coincoin=0;
                    }
                    SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                    editor.putString("coin", coin);
                    editor.apply();
                    TextView mycoin= (TextView) findViewById(R.id.mycoin);
                    mycoin.setText(coin);
                }
            }
            public void onError(int code, String msg) {
                new Toast_TEXT(wallet.this,"啊哦，读取出错啦："+msg,0);

            }
        });
    }

    /**
     * Row model bound to the Bmob table Users through setTableName; only Coin is read by the query
     * above.
     */
    public class Users extends BmobObject {
        private String Coin;
        private int QQ;
        public Users(){
            this.setTableName("Users");
        }

        public void setQQ(int QQ) {
            this.QQ = QQ;
        }

        public void setCoin(String coin) {
            Coin = coin;
        }

        public String getCoin() {
            return Coin;
        }
    }
    /**
     * Static, so the last parsed balance outlives this activity and is readable from anywhere in
     * the process.
     */
    static int coincoin=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ImageButton setbackbtn=(ImageButton) findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView mycoin=(TextView)findViewById(R.id.mycoin);
        // Loaded from assets each time the screen is created; if font/run.ttf is missing,
        // createFromAsset throws and onCreate fails.
        Typeface runRun=Typeface.createFromAsset(this.getAssets(), "font/run.ttf");
        mycoin.setTypeface(runRun);
        getthecoin();

    }


}
