/*
 * Sells a Plus membership: the screen loads tier prices from the Bmob table Plus_Info, lets the
 * user pick one of three tiers, takes payment through TrPay, and then extends the user's
 * membership record on the server. Purchase runs as a chain of asynchronous callbacks: the pay
 * card's confirmation dialog calls checkprice, which re-reads the numeric prices and calls
 * getservertime, which builds an order id and calls purchase. A successful payment calls
 * checkAccountStatus, then checkPlusStatus, then updateLevel, while updatePurchase separately
 * saves a sale record. Shared state between these callbacks lives in the buy_type and price_1 to
 * price_3 fields and in the "user" SharedPreferences file, where checkAccountStatus writes the
 * "oid" that updateLevel later reads. On open, checkPlusDDL shows the current membership card when
 * the server-side level is at least 69.
 */
package com.brinotia.study.dertastudy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetServerTimeListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.base.bj.paysdk.domain.TrPayResult;
import com.base.bj.paysdk.listener.PayResultListener;
import com.base.bj.paysdk.utils.TrPay;
import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pro extends AppCompatActivity {

    private CardView buybtn_1,buybtn_2,buybtn_3;
    private TextView buybtn_1_text,buybtn_2_text,buybtn_3_text;
    private TextView buybtn_1_oldprice,buybtn_2_oldprice,buybtn_3_oldprice;
    private TextView buybtn_1_discount,buybtn_2_discount,buybtn_3_discount;
    /**
     * Each tier card's click sets this, and the cancel button resets it to 0; purchase reads it to
     * pick the charged price and label.
     */
    private int buy_type=1;//1 一个月,2 半年 3 终身
    private TextView gotopay_price,gotopay_time;
    /**
     * Numeric tier prices parsed from the price_N_long strings; updateprice and checkprice write
     * them, purchase charges one, and the payment callback compares the paid amount against all
     * three. They stay 0 until a query has returned.
     */
    private long price_1,price_2,price_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);

        // Lets the layout extend under the status bar and makes the bar translucent so the header
        // background shows through it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ImageButton setback = (ImageButton) findViewById(R.id.setbackbtn);
        setback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "appversion" file holds the minimum allowed version; 10 is used when no value was
        // ever stored.
        SharedPreferences sp = getSharedPreferences("appversion",MODE_PRIVATE);
        int APPVERSION_MIN = sp.getInt("appversionmin",10);
        int APPVERSION_NOW = sp.getInt("appversion",10);
        // When the stored minimum exceeds fm.now the screen closes with a prompt to update;
        // finish() does not return from onCreate, so the setup below still runs before the
        // activity goes away.
        if(APPVERSION_MIN>fm.now){
            finish();
            new Toast_TEXT(pro.this,"请更新版本后再购买",Toast.LENGTH_SHORT);
        }

        buybtn_1 = (CardView) findViewById(R.id.buybtn_1);
        buybtn_2 = (CardView) findViewById(R.id.buybtn_2);
        buybtn_3 = (CardView) findViewById(R.id.buybtn_3);
        buybtn_1_text = (TextView) findViewById(R.id.buybtn_1_text);
        buybtn_2_text = (TextView) findViewById(R.id.buybtn_2_text);
        buybtn_3_text = (TextView) findViewById(R.id.buybtn_3_text);
        buybtn_1_oldprice = (TextView) findViewById(R.id.buybtn_1_oldprice);
        buybtn_2_oldprice = (TextView) findViewById(R.id.buybtn_2_oldprice);
        buybtn_3_oldprice = (TextView) findViewById(R.id.buybtn_3_oldprice);
        buybtn_1_discount = (TextView) findViewById(R.id.buybtn_1_discount);
        buybtn_2_discount = (TextView) findViewById(R.id.buybtn_2_discount);
        buybtn_3_discount = (TextView) findViewById(R.id.buybtn_3_discount);
        // Strike-through marks these views as the former price shown beside the current one;
        // OR-ing keeps the paint flags already set.
        buybtn_1_oldprice.setPaintFlags(buybtn_1_oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        buybtn_2_oldprice.setPaintFlags(buybtn_2_oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        buybtn_3_oldprice.setPaintFlags(buybtn_3_oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        gotopay_price = (TextView) findViewById(R.id.gotopay_price);
        gotopay_time = (TextView) findViewById(R.id.gotopay_time);

        // One typeface loaded from assets is shared by every price and summary view.
        Typeface mtf= Typeface.createFromAsset(getAssets(),"font/run.ttf");
        buybtn_1_text.setTypeface(mtf);
        buybtn_2_text.setTypeface(mtf);
        buybtn_3_text.setTypeface(mtf);
        buybtn_1_oldprice.setTypeface(mtf);
        buybtn_2_oldprice.setTypeface(mtf);
        buybtn_3_oldprice.setTypeface(mtf);
        gotopay_price.setTypeface(mtf);
        gotopay_time.setTypeface(mtf);

        // Both methods only start network queries and return at once; their callbacks fill the
        // views later, so the tier listeners below can fire before any price has arrived.
        checkPlusDDL();
        updateprice();

        // Choosing a tier hides the nothing-chosen hint, shows the pay card and the cancel row,
        // copies the card's displayed price into the summary and records the tier; the next two
        // listeners do the same for tiers 2 and 3.
        buybtn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView notchoos = (TextView) findViewById(R.id.pro_notchoose);
                notchoos.setVisibility(View.GONE);
                CardView gotopay = (CardView) findViewById(R.id.gotopay);
                gotopay.setVisibility(View.VISIBLE);
                RelativeLayout gotopay_layout = (RelativeLayout) findViewById(R.id.pro_cancel_layout);
                gotopay_layout.setVisibility(View.VISIBLE);
                // The summary copies the text already in the card, so it shows whatever
                // updateprice last set, or the layout's text if the query has not finished.
                gotopay_price.setText(""+buybtn_1_text.getText().toString());
                gotopay_time.setText("购买一个月会员");
                buy_type=1;
            }
        });

        buybtn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView notchoos = (TextView) findViewById(R.id.pro_notchoose);
                notchoos.setVisibility(View.GONE);
                CardView gotopay = (CardView) findViewById(R.id.gotopay);
                gotopay.setVisibility(View.VISIBLE);
                RelativeLayout gotopay_layout = (RelativeLayout) findViewById(R.id.pro_cancel_layout);
                gotopay_layout.setVisibility(View.VISIBLE);
                gotopay_price.setText(""+buybtn_2_text.getText().toString());
                gotopay_time.setText("购买半年会员");
                buy_type=2;
            }
        });

        buybtn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView notchoos = (TextView) findViewById(R.id.pro_notchoose);
                notchoos.setVisibility(View.GONE);
                CardView gotopay = (CardView) findViewById(R.id.gotopay);
                gotopay.setVisibility(View.VISIBLE);
                RelativeLayout gotopay_layout = (RelativeLayout) findViewById(R.id.pro_cancel_layout);
                gotopay_layout.setVisibility(View.VISIBLE);
                gotopay_price.setText(""+buybtn_3_text.getText().toString());
                gotopay_time.setText("购买终身会员");
                buy_type=3;
            }
        });

        // Cancel restores the hint, hides the pay card and cancel row, and sets buy_type to 0,
        // which purchase maps to none of its three tiers.
        RelativeLayout cancel_btn = (RelativeLayout) findViewById(R.id.pro_cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView notchoos = (TextView) findViewById(R.id.pro_notchoose);
                notchoos.setVisibility(View.VISIBLE);
                CardView gotopay = (CardView) findViewById(R.id.gotopay);
                gotopay.setVisibility(View.GONE);
                RelativeLayout gotopay_layout = (RelativeLayout) findViewById(R.id.pro_cancel_layout);
                gotopay_layout.setVisibility(View.GONE);
                buy_type=0;
            }
        });

        // The header starts with 340 dp of top padding; the scroll listener below shrinks it.
        RelativeLayout nPlus_BGLayout = (RelativeLayout) findViewById(R.id.newglobalui_bglayout);
        nPlus_BGLayout.setPadding(0,(int)dpToPixels(340, pro.this),0,0);

        View nPlus_BGColor = findViewById(R.id.newglobalui_bgcolor);
        nPlus_BGColor.setAlpha((float) 0.7);

        ScrollView freecoinscroll = (ScrollView) findViewById(R.id.freecoinscroll);
        // Collapsing header: while scrollY is below 220 dp the header's top padding drops one
        // pixel per scrolled pixel, its text fades and rises, and the color layer goes from 0.7
        // toward 1.0 opacity; past that point the padding snaps to 120 dp, the color is opaque and
        // the title text appears. Example at density 2.0: start 680 px, end 440 px; at scrollY 220
        // the padding is 460, text alpha 0.5, text bottom padding 44 and color alpha 0.85.
        freecoinscroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                double startPadding = dpToPixels(340, pro.this);
                double endScrollY = dpToPixels(220, pro.this);
                TextView titletext = (TextView) findViewById(R.id.titletext);

                RelativeLayout nPlus_BGLayout = (RelativeLayout) findViewById(R.id.newglobalui_bglayout);
                View nPlus_BGText = findViewById(R.id.newglobalui_bgtext);
                View nPlus_BGColor = findViewById(R.id.newglobalui_bgcolor);

                if (scrollY < endScrollY) {
                    titletext.setVisibility(View.GONE);
                    int newPadding = (int) (startPadding - scrollY);
                    nPlus_BGLayout.setPadding(0, newPadding, 0, 0);
                    // scrollY / endScrollY divides an int by a double, so the fraction keeps its
                    // decimals; scrollY * 1 / 5 below is integer division, so 222 gives 44.
                    nPlus_BGText.setAlpha((float) (1 - scrollY / endScrollY));
                    nPlus_BGText.setPadding(0, 0, 0, scrollY * 1 / 5);
                    nPlus_BGColor.setAlpha((float) ((scrollY / endScrollY) * 0.3 + 0.7));
                } else {
                    titletext.setVisibility(View.VISIBLE);
                    nPlus_BGLayout.setPadding(0, (int) dpToPixels(120, pro.this), 0, 0);
                    nPlus_BGColor.setAlpha((float) 1);
                }
            }
        });

        // The pay card stays hidden until a tier is chosen.
        CardView gotopay = (CardView) findViewById(R.id.gotopay);
        gotopay.setVisibility(View.GONE);
        // Payment only starts from the dialog's positive button; the neutral button and a tap
        // outside just dismiss it.
        gotopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(pro.this);
                builder.setTitle("购买确认");
                builder.setMessage("您即将跳转至支付页面。若您为误操作，可点击取消返回");
                builder.setCancelable(true);

                builder.setNeutralButton("取消", null);

                builder.setPositiveButton("前往支付", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Prices are read from the server again right before charging rather than
                        // reusing the values loaded when the screen opened.
                        checkprice();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        // Purely informational; the dialog cannot be cancelled, so it closes only through its
        // button.
        RelativeLayout pro_wrong = (RelativeLayout) findViewById(R.id.pro_wrong);
        pro_wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(pro.this);
                builder.setTitle("开通失败？");
                builder.setMessage("非常抱歉给您带来了不好的体验。\n请您携交易单号和用户id联系塔词君进行数据同步，联系方式在“我”页面的“联系我们”中可以找到。");
                builder.setCancelable(false);
                builder.setPositiveButton("确认", null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        RelativeLayout pro_gotowebsite = (RelativeLayout) findViewById(R.id.pro_gotowebsite);
        pro_gotowebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both info links open the Support activity and pass the page address in the "url"
                // extra.
                Intent goforward = new Intent(pro.this, Support.class);
                goforward.putExtra("url","http://site.example/plus-info/");
                startActivity(goforward);
            }
        });

        CardView plusclub = (CardView) findViewById(R.id.pro_plusclub);
        plusclub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goforward = new Intent(pro.this, Support.class);
                goforward.putExtra("url","http://site.example/plus-club/");
                startActivity(goforward);
            }
        });

    }

    /**
     * Runs two independent queries on Plus_Info. The first writes the current and former price
     * strings into the three cards and hides a former price equal to the current one; the second
     * fills the discount badges and parses the numeric prices into price_1 to price_3. Each loops
     * over every returned row, so with several rows the last row's values remain. The callbacks
     * can finish in either order, and a failure only shows a toast with the server message.
     */
    public void updateprice(){
        BmobQuery query = new BmobQuery("Plus_Info");
        query.findObjects(this, new FindCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                int length = jsonArray.length();
                for(int i = 0; i<length ; i++){
                    JSONObject aq = null;
                    try {
                        aq = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // getString throws JSONException for a missing key; the catch below then
                        // skips the rest of this row's fields.
                        String price_1 = aq.getString("price_1");
                        buybtn_1_text.setText(price_1);
                        String price_2 = aq.getString("price_2");
                        buybtn_2_text.setText(price_2);
                        String price_3 = aq.getString("price_3");
                        buybtn_3_text.setText(price_3);
                        String price_1_old = aq.getString("price_1_old");
                        buybtn_1_oldprice.setText(price_1_old);
                        String price_2_old = aq.getString("price_2_old");
                        buybtn_2_oldprice.setText(price_2_old);
                        String price_3_old = aq.getString("price_3_old");
                        buybtn_3_oldprice.setText(price_3_old);
                        // The test compares strings, so "9.9" and "9.90" count as different and
                        // the struck-through price stays visible.
                        if(price_1.equals(price_1_old)){
                            buybtn_1_oldprice.setVisibility(View.GONE);
                        }
                        if(price_2.equals(price_2_old)){
                            buybtn_2_oldprice.setVisibility(View.GONE);
                        }
                        if(price_3.equals(price_3_old)){
                            buybtn_3_oldprice.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(pro.this,"服务器连接失败 "+s,Toast.LENGTH_SHORT);
            }
        });

        //Discount
        BmobQuery query_discount = new BmobQuery("Plus_Info");
        query_discount.findObjects(this, new FindCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                int length = jsonArray.length();
                for(int i = 0; i<length ; i++){
                    JSONObject aq = null;
                    try {
                        aq = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String price_1_discount = aq.getString("price_1_discount");
                        // org.json's getString returns the text "null" for a JSON null value,
                        // which is how an unset discount hides its badge.
                        if(price_1_discount.equals("null")){
                            buybtn_1_discount.setVisibility(View.GONE);
                        }else{
                            buybtn_1_discount.setText(""+price_1_discount);
                        }
                        String price_2_discount = aq.getString("price_2_discount");
                        if(price_2_discount.equals("null")){
                            buybtn_2_discount.setVisibility(View.GONE);
                        }else{
                            buybtn_2_discount.setText(""+price_2_discount);
                        }
                        String price_3_discount = aq.getString("price_3_discount");
                        if(price_3_discount.equals("null")){
                            buybtn_3_discount.setVisibility(View.GONE);
                        }else{
                            buybtn_3_discount.setText(""+price_3_discount);
                        }

                        String price_1_long = aq.getString("price_1_long");
                        // These fields must hold whole numbers such as "990"; Long.parseLong
                        // rejects text like "9.90" with NumberFormatException, which is not a
                        // JSONException.
                        price_1 = Long.parseLong(price_1_long);
                        String price_2_long = aq.getString("price_2_long");
                        price_2 = Long.parseLong(price_2_long);
                        String price_3_long = aq.getString("price_3_long");
                        price_3 = Long.parseLong(price_3_long);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(pro.this,"服务器连接失败 "+s,Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Fetches Plus_Info again and, for every row, refreshes price_1 to price_3 and then calls
     * getservertime, so each row read leads to one payment request. A connection failure ends the
     * flow here with a toast.
     */
    public void checkprice(){

        BmobQuery query = new BmobQuery("Plus_Info");
        query.findObjects(this, new FindCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                int length = jsonArray.length();
                for(int i = 0; i<length ; i++){
                    JSONObject aq = null;
                    try {
                        aq = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String price_1_long = aq.getString("price_1_long");
                        price_1 = Long.parseLong(price_1_long);
                        String price_2_long = aq.getString("price_2_long");
                        price_2 = Long.parseLong(price_2_long);
                        String price_3_long = aq.getString("price_3_long");
                        price_3 = Long.parseLong(price_3_long);

                        // Reached only after all three prices parsed; an exception on any of them
                        // skips payment for this row.
                        getservertime();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(pro.this,"哎呀，暂时与服务器失去连接了",Toast.LENGTH_SHORT);
            }
        });

    }

    public void getservertime(){
        // Bmob returns the server time in seconds, so it is multiplied by 1000 for Date;
        // formatting in GMT+08 as yyyyMMddHHmmss and prefixing "TCP" gives a 17-character order id
        // that is passed to purchase. Two requests within the same second produce the same id.
        Bmob.getServerTime(this, new GetServerTimeListener() {
            @Override
            public void onSuccess(long l) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                Date curDate = new Date(l*1000);
                String str = formatter.format(curDate);
                str = "TCP"+str;
                purchase(str);
            }
            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(pro.this,"服务器连接失败",Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Shows the membership card. It returns without a query when the stored lon is 0 or lv is
     * negative; otherwise it looks up the Users row matching the stored username and PP. A level
     * of 69 or more shows the card with nickname and expiry date, a lower level hides it, and an
     * empty result or a query error closes the screen with a toast.
     */
    public void checkPlusDDL(){
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        int local_lon = sp.getInt("lon",0);
        int local_lv = sp.getInt("lv",0);
        if(local_lon==0){
            return;
        }
        if(local_lv<0){
            return;
        }
        String local_username = sp.getString("username", "");
        String local_password = sp.getString("PP", "");
        BmobQuery<StartPage.Users> query = new BmobQuery<StartPage.Users>();
        query.addWhereEqualTo("Username", local_username);
        query.addWhereEqualTo("Password", local_password);
        query.setLimit(1);
        query.findObjects(this, new FindListener<StartPage.Users>() {
            @Override
            public void onSuccess(List<StartPage.Users> list) {
                if(list.size()!=0){
                    for(StartPage.Users user_1 : list){

                        // The level arrives as a string; Integer.valueOf throws for text that is
                        // not a whole number.
                        if(Integer.valueOf(user_1.getLevel())>=69){
                            CardView cp = (CardView) findViewById(R.id.pro_card);
                            cp.setVisibility(View.VISIBLE);
                            LinearLayout cpf = (LinearLayout) findViewById(R.id.pluscard_seperateline);
                            cpf.setVisibility(View.VISIBLE);
                            Typeface mtf= Typeface.createFromAsset(getAssets(),"font/run.ttf");
                            TextView cp_name = (TextView) findViewById(R.id.pluscard_name);
                            cp_name.setTypeface(mtf);
                            cp_name.setText(user_1.getNickname()+"'s Plus");
                            // The stored DDL text "yyyy-MM-dd HH:mm:ss" is parsed in the device's
                            // default zone and reformatted in GMT+08 as a year, month and day
                            // label; if parsing fails the expiry view keeps its layout text.
                            SimpleDateFormat formatter_source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
                            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));

                            try {
                                String ddl = formatter.format(formatter_source.parse(user_1.getDDL().toString()));
                                TextView cp_ddl = (TextView) findViewById(R.id.pluscard_ddl);
                                cp_ddl.setTypeface(mtf);
                                cp_ddl.setText(ddl+"过期");

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }else{
                            CardView cp = (CardView) findViewById(R.id.pro_card);
                            cp.setVisibility(View.GONE);
                            LinearLayout cpf = (LinearLayout) findViewById(R.id.pluscard_seperateline);
                            cpf.setVisibility(View.GONE);
                        }

                    }
                }else {
                    pro.this.finish();
                    new Toast_TEXT(pro.this,"用户查询失败",Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onError(int code, String msg) {
                pro.this.finish();
                new Toast_TEXT(pro.this,"服务器连接失败 "+msg,Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Called after a successful payment with the number of days bought. It applies the same lon
     * and lv checks as checkPlusDDL but shows an error toast, re-reads the user's row, copies its
     * profile fields with lon 1 and the level into the "user" file, and hands the DDL to
     * checkPlusStatus. Storing "oid" here is what lets updateLevel address the right server
     * record.
     */
    public void checkAccountStatus(final int time){

        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        int local_lon = sp.getInt("lon",0);
        int local_lv = sp.getInt("lv",0);

        if(local_lon==0){
            new Toast_TEXT(this,"登录信息错误（2），开通失败",Toast.LENGTH_SHORT);
            return;
        }
        if(local_lv<0){
            new Toast_TEXT(this,"登录信息错误（2），开通失败",Toast.LENGTH_SHORT);
            return;
        }

        String local_username = sp.getString("username", "");
        String local_password = sp.getString("PP", "");

        BmobQuery<StartPage.Users> query = new BmobQuery<StartPage.Users>();
        query.addWhereEqualTo("Username", local_username);
        query.addWhereEqualTo("Password", local_password);
        query.setLimit(1);
        query.findObjects(this, new FindListener<StartPage.Users>() {
            @Override
            public void onSuccess(List<StartPage.Users> list) {
                if(list.size()!=0){
                    for(StartPage.Users user_1 : list){

                        int slv = Integer.valueOf(user_1.getLevel());
                        String word = user_1.getDailyword();
                        int wordnum = 0;
                        // A null or empty daily word count is stored as 0; any other value must
                        // parse as an int.
                        if(word==null||word.equals("")){
                            wordnum = 0;
                        }else{
                            wordnum = Integer.valueOf(word);
                        }

                        SharedPreferences sp_global = getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp_global.edit();
                        editor.putString("oid",user_1.getObjectId());
                        editor.putString("bio",user_1.getBio());
                        editor.putString("nickname",user_1.getNickname());
                        editor.putString("coin",user_1.getCoin());
                        editor.putString("gender",user_1.getGender());
                        editor.putString("cellphone",user_1.getCellphone());
                        editor.putInt("lon",1);
                        editor.putInt("lv",slv);
                        editor.putInt("dailyword",wordnum);
                        // apply() updates the in-memory preferences at once and writes to disk
                        // later, so the read of "oid" in updateLevel already sees the new value.
                        editor.apply();

                        String DDL = user_1.getDDL();

                        checkPlusStatus(DDL,time);

                    }
                }else{
                    new Toast_TEXT(pro.this,"您当前登录的用户在服务器端不存在，无法继续执行，请联系塔词君进行后续处理",Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onError(int code, String msg) {
                new Toast_TEXT(pro.this,"服务器连接失败（1），开通出现错误",Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Chooses where the extension starts. A null or empty DDL, or one already past, extends from
     * the current server time; an unexpired DDL extends from that DDL, so remaining days carry
     * over. Example: a DDL 10 days ahead with time 30 gives an expiry 40 days from now. Every
     * branch first stores lv 69 locally and then calls updateLevel.
     */
    public void checkPlusStatus(final String User_DDL, final int time){
        Bmob.getServerTime(this, new GetServerTimeListener() {
            @Override
            public void onSuccess(long l) {

                SimpleDateFormat formatter_source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                Date curDate = new Date(l*1000);
                // Server seconds are formatted in GMT+08, while formatter_source has no zone set
                // and parses that text back in the device's default zone to give startTime.
                String str = formatter.format(curDate);

                try {
                    long startTime = formatter_source.parse(str).getTime();
                    if(User_DDL==null){
                        SharedPreferences spspg = getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor editor = spspg.edit();
                        editor.putInt("lv",69);
                        editor.apply();
                        updateLevel(startTime,time);
                    }else{
                        if(User_DDL.equals("")){
                            SharedPreferences spspg = getSharedPreferences("user", MODE_PRIVATE);
                            SharedPreferences.Editor editor = spspg.edit();
                            editor.putInt("lv",69);
                            editor.apply();
                            updateLevel(startTime,time);
                        }else{
                            long strDDL = formatter_source.parse(User_DDL).getTime();
                            // Equal times take the else branch, which extends from strDDL and
                            // gives the same result as extending from startTime.
                            if(startTime > strDDL){

                                SharedPreferences spspg = getSharedPreferences("user", MODE_PRIVATE);
                                SharedPreferences.Editor editor = spspg.edit();
                                editor.putInt("lv",69);
                                editor.apply();
                                updateLevel(startTime,time);
                            }else{

                                SharedPreferences spspg = getSharedPreferences("user", MODE_PRIVATE);
                                SharedPreferences.Editor editor = spspg.edit();
                                editor.putInt("lv",69);
                                editor.apply();
                                updateLevel(strDDL,time);
                            }
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(pro.this,"开通失败，无法获取服务器时间",Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Adds time days to Source, then sets HOUR 0 with AM, minute 0 and second 0, which moves it to
     * 00:00:00 of that day in the device's default zone. Example: time 30 from 15:20 on some day
     * gives 00:00:00 thirty days later. The result is formatted in GMT+08 and written with level
     * "69" to the Users row whose objectId is the stored "oid".
     */
    public void updateLevel(long Source, int time){

        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(Source);
        calendar.add(Calendar.DATE, time);
        calendar.set(Calendar.HOUR,0);
        calendar.set(Calendar.AM_PM,Calendar.AM);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date D = (Date)calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        final String str = formatter.format(D);

        SharedPreferences sp_update = getSharedPreferences("user", MODE_PRIVATE);
        String userobjectid = sp_update.getString("oid","");

        // A new Users object filled only with DDL and Level; update targets the existing row
        // through userobjectid.
        StartPage.Users update = new StartPage.Users();
        update.setDDL(""+str);
        update.setLevel("69");
        update.update(pro.this, userobjectid, new UpdateListener() {
            @Override
            public void onSuccess() {

                AlertDialog.Builder builder = new AlertDialog.Builder(pro.this);
                builder.setTitle("开通成功");
                builder.setMessage("恭喜您，您已成功获得Plus会员，您现在需要彻底重新启动APP以生效会员。再次感谢您对塔词的大力支持~");
                builder.setCancelable(false);
                // The dialog cannot be cancelled; its only button closes this screen.
                builder.setPositiveButton("了解啦", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(pro.this,"开通失败，同步出现问题",Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Saves a sale record with the stored username, days, price and channel, all as strings.
     * Success does nothing and failure only shows a toast, since the membership update runs as a
     * separate request.
     */
    public void updatePurchase(int days, long price, String via){
        SharedPreferences spq = getSharedPreferences("user", MODE_PRIVATE);
        String id = spq.getString("username", "");

        Plus_Purchase purchase = new Plus_Purchase();
        purchase.setID(id);
        purchase.setDays(""+days);
        purchase.setPrice(""+price);
        purchase.setVia(""+via);
        purchase.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(pro.this,"购买记录上传失败（不影响Plus购买）",Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Row type for the Plus_Purchase table; the constructor sets the table name so save writes
     * there. Its fields have setters only.
     */
    public class Plus_Purchase extends BmobObject {

        private String id;
        private String price;
        private String days;
        private String via;

        public Plus_Purchase() {
            this.setTableName("Plus_Purchase");
        }

        public void setID(String id) {
            this.id = id;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public void setVia(String via) {
            this.via = via;
        }
    }

    /**
     * Starts a TrPay payment for the chosen tier. buy_type 1 to 3 selects the price and label; any
     * other value keeps priceFinal at 0 and the default label. dingdan is the order id from
     * getservertime, and the username is passed both as "name=<username>" and as the user id.
     */
    public void purchase(final String dingdan){

        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String local_username = sp.getString("username", "");
        String encoded="name="+local_username;
        long priceFinal=0;
        String name ="一个月";
        if(buy_type==1){
            priceFinal = price_1;
            name="一个月（30天）";
        }else if(buy_type==2){
            priceFinal = price_2;
            name="半年（180天）";
        }else if(buy_type==3){
            priceFinal = price_3;
            name="终身（36500天）";
        }

        final TrPay trPay = TrPay.getInstance(this);
        trPay.callWxPay("塔词Plus会员"+name,dingdan,priceFinal,encoded,"http://site.example/plus-info/",local_username,new PayResultListener() {
            @Override
            public void onPayFinish(Context context,
                                    String transactionId, int resultCode, String resultMessage,
                                    int optCode, Long actualAmount, String payChannel) {
                // The days granted follow from which fetched price equals the amount actually
                // paid, not from buy_type: paying exactly price_2 gives 180 days. If two tiers
                // share a price the earlier branch wins, and any other amount grants nothing and
                // shows the paid amount.
                if (resultCode == TrPayResult.RESULT_CODE_SUCC.getId()) {
                    new Toast_TEXT(pro.this,"支付成功",Toast.LENGTH_LONG);
                    if(actualAmount==price_1){
                        // checkAccountStatus and updatePurchase each start their own request; the
                        // sale record does not wait for the membership update.
                        checkAccountStatus(30);
                        updatePurchase(30,actualAmount,"WeChatPay");
                    }else if(actualAmount==price_2){
                        checkAccountStatus(180);
                        updatePurchase(180,actualAmount,"WeChatPay");
                    }else if(actualAmount==price_3){
                        checkAccountStatus(36500);
                        updatePurchase(36500,actualAmount,"WeChatPay");
                    }else{
                        new Toast_TEXT(pro.this,"开通失败，支付金额为"+actualAmount+"分",Toast.LENGTH_LONG);
                    }
                } else if (resultCode == TrPayResult.RESULT_CODE_FAIL.getId()) {
                    new Toast_TEXT(pro.this,""+resultMessage,Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Scales dp by the display density: 340 dp at density 2.0 gives 680.0 px. Callers cast the
     * float to int, which drops any fraction.
     */
    static float dpToPixels(int dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().density);
    }

}
