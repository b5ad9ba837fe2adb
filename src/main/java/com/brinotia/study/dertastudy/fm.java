/*
 * Builds the profile and settings page. It fills the nickname, bio, ID and level badge from the
 * "user" preferences and starts a separate activity for each row. It also collapses the header as
 * the page scrolls, toggles the accent preference, and stores a refresh interval in milliseconds
 * under "despin". A daily check-in button queries the newest type-1 ReceiveList record on Bmob and
 * compares its last date with today in GMT+08. The static view, daka_press and dakabtn_on flags
 * tie those asynchronous callbacks to the layout and stop repeated taps. onAttach must run before
 * onCreateView, because every preference read goes through mContext.
 */
package com.brinotia.study.dertastudy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.fivehundredpx.android.blur.BlurringView;
import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import xml.wid;

public class fm extends Fragment {
    /**
     * Blurs the header background image behind the top area.
     */
    private BlurringView mBlurringView;
    /**
     * Assigned in onAttach and used for every preference read, toast and dialog, so any method
     * here called before attach would fail on a null context.
     */
    private Context mContext;
    /**
     * Holds the layout inflated most recently; the Bmob callbacks find the check-in button through
     * it, so they update whichever view was inflated last.
     */
    static View view;
    static int now = 135;
    static String ver00 = "8.0.3-alpha";
    /**
     * Loaded from the "internet" preference (default 0) each time the view is created.
     */
    static int intercheck;
    /**
     * True while a checkdaka query is waiting for its callback; both callbacks clear it, and a
     * second checkdaka call during that time only logs.
     */
    static boolean dakabtn_on;
    /**
     * Converts whole minutes to milliseconds before storing: pin 5 stores 300000, and 12 hours
     * (720) stores 43200000, well inside int range.
     */
    public void setpin(int pin,String name){
        SharedPreferences sp3 = mContext.getSharedPreferences("despin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor3 = sp3.edit();//获取编辑器
        editor3.putInt("despin", pin*  60000);
        editor3.apply();
        // wid.restarttimer is raised after every interval change, the same as in the 1-second and
        // 10-second branches below.
        wid.restarttimer = true;
        new Toast_TEXT(mContext,"你设置成了"+name+"，过一会儿就生效啦",0);
    }
    /**
     * Labels for the interval dialog; the click handler matches these exact strings, so changing
     * an entry here needs the matching branch below changed too, and index 0 is a placeholder that
     * stores nothing.
     */
    private String[] areas = {"请选择","1秒","10秒", "1分钟", "5分钟", "10分钟","15分钟","30分钟","1小时","6小时","12小时"};
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means attaching to a context that is not an Activity throws ClassCastException.
        this.mContext = (Activity)context;
    }
    /**
     * Set by the check-in button's first tap and cleared in checkdaka's callbacks; while it is
     * true, further taps only show a toast.
     */
    static boolean daka_press;
    static TextView fm_bio;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_fm,container,false);
        // Cleared on each new view, so a fresh page can start a query even if an earlier page's
        // query never called back.
        dakabtn_on = false;

        SharedPreferences sp33 = mContext.getSharedPreferences("internet", Context.MODE_PRIVATE);
        intercheck = sp33.getInt("internet",0);

        SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        // These values are read once here; the cdkey click uses this captured loggedIn, while the
        // level badge and the long press re-read "lv" on every tap.
        final int loggedIn = sp.getInt("lon",0);
        final int level = sp.getInt("lv",0);
        final String nickname = sp.getString("nickname","");
        final String username = sp.getString("username","");
        final String bio = sp.getString("bio","");
        Button button = (Button)view.findViewById(R.id.ucenter);
        button.setText(nickname);

        fm_bio = (TextView) view.findViewById(R.id.fm_bio);
        // An empty bio shows a fixed placeholder line instead of a blank.
        if(bio.equals("")){
            fm_bio.setText("没有个人签名的人莫得灵魂");
        }else {
            fm_bio.setText(""+bio);
        }
        TextView fm_coin =(TextView)view.findViewById(R.id.fm_coin);
        fm_coin.setText("ID - "+username);

        final ImageButton levelbtn = (ImageButton)view.findViewById(R.id.ucenterlevel);
        levelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                int level = sp.getInt("lv",0);
                if(level>=69){
                    Intent intent = new Intent(fm.this.getActivity(), pro.class);
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(fm.this.getActivity(), pro.class);
                    mContext.startActivity(intent);
                }

            }
        });
        CardView cardView = (CardView)view.findViewById(R.id.fm_joinplus);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fm.this.getActivity(), pro.class);
                mContext.startActivity(intent);
            }
        });
        // Level 69 or above shows the level badge and hides the join card; any lower level,
        // including the default 0, does the reverse.
        if(level>=69){
            levelbtn.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.GONE);
        }else{
            levelbtn.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
        }


        RelativeLayout fm_topbar_whitebg = (RelativeLayout)view.findViewById(R.id.fm_topbar_whitebg);
        RelativeLayout fm_topbar = (RelativeLayout)view.findViewById(R.id.fm_topbar);
        // Starts the white background 340dp down with the compact top bar hidden, the same state
        // the scroll listener gives at scrollY 0.
        fm_topbar_whitebg.setPadding(0,(int)pro.dpToPixels((340),getContext()),0,0);
        fm_topbar.setVisibility(View.GONE);



        ImageView blurView = (ImageView)view.findViewById(R.id.fm_topbar_bgimg);
        mBlurringView = (BlurringView)view.findViewById(R.id.blurring_view);
        // The first blur covers the header image; the second covers the scrolling content and is
        // invalidated on every scroll so its blur follows the content.
        mBlurringView.setBlurredView(blurView);

        View blurredView = view.findViewById(R.id.scrollrelative);
        BlurringView blurringView = (BlurringView)view.findViewById(R.id.blurring_view2);
        blurringView.setBlurredView(blurredView);

        ImageView fm_avatar = (ImageView)view.findViewById(R.id.fm_avatar);
        fm_avatar.setImageResource(R.mipmap.default_avatar);
        fm_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fm.this.getActivity(), User_info.class);
                getActivity().startActivity(intent);
            }
        });


        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "font/run.ttf");
        button.setTypeface(typeface);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    Intent intent = new Intent(fm.this.getActivity(), User_info.class);
                    getActivity().startActivity(intent);


            }
        });

        final ScrollView parentscroll = (ScrollView)view.findViewById(R.id.parentscroll) ;
        // Below 230dp of scroll, the top padding is 340dp in pixels minus scrollY, so the white
        // panel rises with the content (density 1, scrollY 100 gives padding 240). Past 230dp the
        // padding is 0 and the compact top bar appears.
        parentscroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                double padd = pro.dpToPixels((340),getActivity());
                if(scrollY < pro.dpToPixels((230),getActivity())){
                    // Inside this listener, view resolves to the static fragment layout, not to
                    // the scrolled view.
                    RelativeLayout fm_topbar_whitebg = (RelativeLayout)view.findViewById(R.id.fm_topbar_whitebg);
                    RelativeLayout fm_topbar = (RelativeLayout)view.findViewById(R.id.fm_topbar);
                    fm_topbar_whitebg.setPadding(0,(int)padd-scrollY,0,0);
                    fm_topbar.setVisibility(View.GONE);

                }else{
                    RelativeLayout fm_topbar_whitebg = (RelativeLayout)view.findViewById(R.id.fm_topbar_whitebg);
                    RelativeLayout fm_topbar = (RelativeLayout)view.findViewById(R.id.fm_topbar);
                    fm_topbar_whitebg.setPadding(0,0,0,0);
                    fm_topbar.setVisibility(View.VISIBLE);
                }
                BlurringView blurringView = (BlurringView) view.findViewById(R.id.blurring_view2);
                blurringView.invalidate();
            }
        });




        TextView fm_topbar_text = (TextView)view.findViewById(R.id.fm_topbar_text);
        fm_topbar_text.setTypeface(typeface);
        fm_topbar_text.setText(""+nickname);

        RelativeLayout wallet = (RelativeLayout)view.findViewById(R.id.fm_wallet);
        wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(fm.this.getActivity(), wallet.class);
                    startActivity(intent);

            }
        });
        RelativeLayout cikuabtn = (RelativeLayout)view.findViewById(R.id.cikuabtn);
        cikuabtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fm.this.getActivity(), cikuacreatemenu.class);
                startActivity(intent);
            }
        });
        RelativeLayout cdkey = (RelativeLayout)view.findViewById(R.id.fm_cdkey);
        cdkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the loggedIn value captured at creation: 0 only shows a not-logged-in
                // toast; any other value opens wallet2.
                if(loggedIn == 0) {
                    new Toast_TEXT(mContext,"您还未登录",0);
                }else {
                    Intent intent = new Intent(fm.this.getActivity(), wallet2.class);
                    startActivity(intent);
                }
            }
        });
        //切换美音英音
        final TextView fm_changevoice_text =(TextView)view.findViewById(R.id.fm_changevoice_text);
        SharedPreferences sp2 = mContext.getSharedPreferences("usuk", Context.MODE_PRIVATE);
        //usuk 美音英音切换 0为英音1为美音
        final int usuk = sp2.getInt("usuk",0);
        if(usuk == 0){
            fm_changevoice_text.setText("英音");
        }else{
            fm_changevoice_text.setText("美音");
        }
        RelativeLayout fm_changevoice = (RelativeLayout)view.findViewById(R.id.fm_changevoice);
        fm_changevoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp2 = mContext.getSharedPreferences("usuk", Context.MODE_PRIVATE);
                int usuk = sp2.getInt("usuk",0);
                // Looked up from the clicked row, so the label must sit inside fm_changevoice for
                // this to find it.
                TextView fm_changevoice_text =  (TextView)view.findViewById(R.id.fm_changevoice_text);
                // Flips the stored value: 0 becomes 1 and shows American, and any other value
                // becomes 0 and shows British.
                if(usuk == 0){
                    fm_changevoice_text.setText("美音");
                    new Toast_TEXT(mContext,"已切换为 美音",0);
                    SharedPreferences sp1 = mContext.getSharedPreferences("usuk", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sp1.edit();//获取编辑器
                    editor1.putInt("usuk", 1);
                    editor1.apply();
                }else{
                    fm_changevoice_text.setText("英音");
                    new Toast_TEXT(mContext,"已切换为 英音",0);
                    SharedPreferences sp1 = mContext.getSharedPreferences("usuk", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sp1.edit();//获取编辑器
                    editor1.putInt("usuk", 0);
                    editor1.apply();
                }
            }
        });

        RelativeLayout fm_helpcenter = (RelativeLayout)view.findViewById(R.id.fm_helpcenter);
        fm_helpcenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fm.this.getActivity(), freecoin.class);
                startActivity(intent);
            }
        });

        RelativeLayout fm_widgetsetting = (RelativeLayout)view.findViewById(R.id.fm_widgetsetting);
        fm_widgetsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fm.this.getActivity(), User_widgetsetting.class);
                startActivity(intent);
            }
        });
        RelativeLayout fm_othersetting = (RelativeLayout)view.findViewById(R.id.fm_othersetting);
        fm_othersetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fm.this.getActivity(), fm_othersetting.class);
                startActivity(intent);
            }
        });
        RelativeLayout fm_contactus = (RelativeLayout)view.findViewById(R.id.fm_contactus);
        fm_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fm.this.getActivity(), usus_contactus.class);
                startActivity(intent);
            }
        });
        RelativeLayout fm_usus = (RelativeLayout)view.findViewById(R.id.fm_usus);
        fm_usus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fm.this.getActivity(), usus.class);
                startActivity(intent);
            }
        });
        ImageButton imageButton = (ImageButton)view.findViewById(R.id.dakadayday);
        SharedPreferences sp4 = mContext.getSharedPreferences("dakadayday", Context.MODE_PRIVATE);//DakaDayDay
        // Defaults to 1, so with nothing stored the done icon shows until checkdaka_auto's server
        // result replaces it.
        int dakacheck2 = sp4.getInt("daka",1);
        if(dakacheck2 == 0){
            imageButton.setImageResource(R.mipmap.fm_qiandao);
        }else {
            imageButton.setImageResource(R.mipmap.fm_qiandao_ok);
        }
        // Corrects the icon from the server in the background; the preference-based icon above is
        // only a first guess.
        checkdaka_auto();
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>>>>>>>>>>>>>> DAKAPRESS "+daka_press);
                // The first tap sets the flag and starts a query; taps before the callback clears
                // it get a toast instead.
                if(daka_press==false){
                    daka_press = true;
                    checkdaka();
                }else{
                    new Toast_TEXT(mContext,"别戳了好不好",0);
                }


            }
        });
        cdkey.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                int level = sp.getInt("lv",0);
                // Only a level of exactly 99 opens the reset dialog.
                if(level ==99){

                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle("重置日期");
                    dialog.setMessage("真的吗，此操作不可逆哦");
                    dialog.setCancelable(true);
                    dialog.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Starts from the current time and overwrites year 2000, month index 1
                            // (Calendar months count from 0, so February) and day 1; milliseconds
                            // are not set and keep the current value.
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, 2000);
                            c.set(Calendar.MONTH, 1);
                            c.set(Calendar.DAY_OF_MONTH, 1);
                            c.set(Calendar.HOUR, 0);
                            c.set(Calendar.MINUTE, 0);
                            c.set(Calendar.SECOND, 0);
                            Date date = c.getTime();
                            long dateRecorded = date.getTime();
                            new Toast_TEXT(mContext,"已重置日期",1);
                            SharedPreferences sp = mContext.getSharedPreferences("dakadayday", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();//获取编辑器
                            // Stored as a long under "daterecorded" in the same "dakadayday" file
                            // that holds the check-in flag.
                            editor.putLong("daterecorded",dateRecorded);
                            editor.apply();
                        }
                    });

                    // A null listener makes this button only dismiss the dialog.
                    dialog.setNeutralButton("算了", null);
                    dialog.create().show();


                }
                // At level 99 the long press is consumed, so the click handler on cdkey does not
                // also run when the finger lifts.
                return level == 99;
            }
        });
        
        Button despinbutton = (Button)view.findViewById(R.id.setting_despin);
        despinbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        mContext);
                // Item 0, the placeholder, is pre-checked, so picking it does nothing except show
                // the choose-something toast.
                alertDialog.setSingleChoiceItems(areas, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick( final DialogInterface dialog, int which) {
                        String choice;
                        //通过which获取选择项
                        choice = ((AlertDialog)dialog).getListView().getAdapter().getItem(which).toString();
                        // Dismissed before handling, so a single tap both closes the list and
                        // applies the choice.
                        dialog.dismiss();
                        if(choice.equals("请选择")){
                            new Toast_TEXT(mContext, "请选择啊喂", 0);
                        }else {
                            // The 1-second and 10-second options are written directly in
                            // milliseconds because setpin only takes whole minutes.
                            if(choice.equals("1秒")){
                                SharedPreferences sp3 = mContext.getSharedPreferences("despin", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor3 = sp3.edit();//获取编辑器
                                editor3.putInt("despin", 1000);
                                editor3.apply();
                                wid.restarttimer = true;
                                new Toast_TEXT(mContext,"你设置成了1秒，是不是太快了点",0);
                            }else if(choice.equals("10秒")){
                                SharedPreferences sp3 = mContext.getSharedPreferences("despin", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor3 = sp3.edit();//获取编辑器
                                editor3.putInt("despin", 10000);
                                editor3.apply();
                                wid.restarttimer = true;
                                new Toast_TEXT(mContext,"你设置成了10秒，是不是太快了点",0);
                            }else if(choice.equals("1分钟")){
                                setpin(1,choice);
                            }else if(choice.equals("5分钟")){
                                setpin(5,choice);
                            }else if(choice.equals("10分钟")){
                                setpin(10,choice);
                            }else if(choice.equals("15分钟")){
                                setpin(15,choice);
                            }else if(choice.equals("30分钟")){
                                setpin(30,choice);
                            }else if(choice.equals("1小时")){
                                setpin(60,choice);
                            }else if(choice.equals("6小时")){
                                setpin(60*6,choice);
                            }else if(choice.equals("12小时")){
                                setpin(60*12,choice);
                            }

                        }

                    }
                });
                alertDialog.create().show();
            }
        });

        



        return view;
    }



    /**
     * The guard flag lets only one query run at a time. On success, a last date before today, or
     * no record, leads to TOVORCA_PAY with 500 and the button; otherwise the page marks today as
     * done. Both paths release the flags.
     */
    public void checkdaka() {
        if(dakabtn_on==false){
            dakabtn_on = true;
            SharedPreferences sp2 = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
            final String username = sp2.getString("username", "");

            // Matches the stored username with type 1, newest createdAt first, limited to one row,
            // so the loop below runs at most once.
            BmobQuery<ReceiveList> echeckquery = new BmobQuery<ReceiveList>();
            echeckquery.addWhereEqualTo("username", username);
            echeckquery.addWhereEqualTo("type",1);
            echeckquery.setLimit(1);
            echeckquery.order("-createdAt");
            echeckquery.findObjects(mContext, new FindListener<ReceiveList>() {
                @Override
                public void onSuccess(List<ReceiveList> list) {
                    int recordcount = list.size();
                    for (ReceiveList record : list) {
                        // Today is formatted in GMT+08 as yyyyMMdd and parsed as an int, so a
                        // later day always gives a larger number because the digits run from year
                        // down to day.
                        SimpleDateFormat timeformat = new SimpleDateFormat("yyyyMMdd");
                        timeformat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                        String nowTime = timeformat.format(new Date());
                        int longlast = record.getLast();  //上次签到日期 (yyyyMMdd)
                        int numNowTime = Integer.valueOf(nowTime);
                        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.dakadayday);
                        // Strictly greater means the last check-in was an earlier day; equal or
                        // smaller counts as already done and marks the local flag and icon.
                        if (numNowTime > longlast) {
                            new TOVORCA_PAY(mContext, 500, imageButton);
                        } else {
                            new Toast_TEXT(mContext, "今日已打过卡", 0);
                            SharedPreferences sp4 = mContext.getSharedPreferences("dakadayday", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor4 = sp4.edit();//获取编辑器
                            editor4.putInt("daka", 1);
                            editor4.apply();
                            imageButton.setImageResource(R.mipmap.fm_qiandao_ok);
                        }
                    }
                    // A user with no type-1 record at all is treated as never checked in and goes
                    // the same way as an earlier date.
                    if (recordcount == 0) {
                        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.dakadayday);
                        new TOVORCA_PAY(mContext, 500, imageButton);
                    }
                    // Cleared only after the result is handled; onError clears them too, so a
                    // failed query still allows another tap.
                    daka_press = false;
                    dakabtn_on = false;
                }

                @Override
                public void onError(int i, String s) {
                    daka_press = false;
                    dakabtn_on = false;
                    new Toast_TEXT(mContext, "服务器跑丢了，再点击试试", 0);
                }
            });
        }else{
            System.out.println(">>>>>>>>>>>>>>> DAKA CHECK2 FALSE");
        }
    }

    /**
     * Runs the same query as checkdaka but only switches the icon, without a guard flag; errors
     * are ignored and leave the icon set from the preference.
     */
    public void checkdaka_auto(){

        SharedPreferences sp2 = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        final String username = sp2.getString("username", "");
        BmobQuery<ReceiveList> echeckquery = new BmobQuery<ReceiveList>();
        echeckquery.addWhereEqualTo("username", username);
        echeckquery.addWhereEqualTo("type",1);
        echeckquery.setLimit(1);
        echeckquery.order("-createdAt");
        echeckquery.findObjects(mContext, new FindListener<ReceiveList>() {
            @Override
            public void onSuccess(List<ReceiveList> list) {
                int recordcount = list.size();
                for (ReceiveList record : list) {
                    SimpleDateFormat timeformat = new SimpleDateFormat("yyyyMMdd");
                    timeformat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    String nowTime = timeformat.format(new Date());
                    int longlast = record.getLast();  //上次签到日期 (yyyyMMdd)
                    int numNowTime = Integer.valueOf(nowTime);
                    final ImageButton imageButton = (ImageButton) view.findViewById(R.id.dakadayday);
                    // An earlier last date shows the not-done icon; today or later shows the done
                    // icon.
                    if(numNowTime>longlast){
                        imageButton.setImageResource(R.mipmap.fm_qiandao);
                    }else {
                        imageButton.setImageResource(R.mipmap.fm_qiandao_ok);
                    }
                }
                // No record shows the not-done icon, matching checkdaka's no-record path.
                if(recordcount==0){
                    final ImageButton imageButton = (ImageButton) view.findViewById(R.id.dakadayday);
                    imageButton.setImageResource(R.mipmap.fm_qiandao);
                }
            }
            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Maps rows of the Bmob table "ReceiveList"; the field names must match its columns for
     * queries and getLast to return data.
     */
    public class ReceiveList extends BmobObject {
        public ReceiveList() {
            this.setTableName("ReceiveList");
        }

        private String username;
        private int type;
        private int money;
        private int last;
        public String getUsername() { return this.username;}
        public int getType() { return this.type;}
        public int getMoney() { return this.money;}
        public int getLast() { return this.last;}
        public void setUsername(String username) {this.username = username;}
        public void setType(int type) {this.type = type;}
        public void setMoney(int money) {this.money = money;}
        public void setLast(int last) {this.last = last;}
    }

}
