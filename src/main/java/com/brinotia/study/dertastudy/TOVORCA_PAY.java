package com.brinotia.study.dertastudy;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageButton;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Coin payments. Each constructor acts at once and shows its own toasts: the first is fm's daily
 * check-in, the second cikuashare's purchase of a word bank. The coins live in the "user"
 * preferences (coin) and in the Users row of the "oid" preference.
 */
public class TOVORCA_PAY {
    private Context context;

    /** Saves today's ReceiveList record (type 1), then adds amount to the user's coins. */
    public TOVORCA_PAY(Context context, final int amount, final ImageButton button) {
        this.context = context;
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SimpleDateFormat timeformat = new SimpleDateFormat("yyyyMMdd");
        timeformat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        fm.ReceiveList receive = new fm().new ReceiveList();
        receive.setUsername(sp.getString("username", ""));
        receive.setType(1);
        receive.setMoney(amount);
        receive.setLast(Integer.valueOf(timeformat.format(new Date())));
        receive.save(context, new SaveListener() {
            @Override
            public void onSuccess() {
                button.setImageResource(R.mipmap.fm_qiandao_ok);
                changecoin(amount, "签到成功，");
            }

            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(TOVORCA_PAY.this.context, "签到失败：" + s, 0);
            }
        });
    }

    /**
     * Refuses when the buyer has fewer coins than transformPrize. Else saves the Buyciku record
     * (also at price 0) and moves transformPrize coins from the buyer to the Users row named
     * cikuaowner, where there is one.
     */
    public TOVORCA_PAY(Context context, final int transformPrize, String cikuaname, final String cikuaowner) {
        this.context = context;
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int coin = Integer.valueOf(sp.getString("coin", "0"));
        if (coin < transformPrize) {
            new Toast_TEXT(context, "金币不足，需要" + transformPrize + "金币，您当前拥有" + coin + "金币", 0);
            return;
        }
        cikuasharelist.Buyciku buy = new cikuasharelist.Buyciku();
        buy.setUsername(sp.getString("username", ""));
        buy.setCikuaname(cikuaname);
        buy.save(context, new SaveListener() {
            @Override
            public void onSuccess() {
                if (transformPrize > 0) {
                    changecoin(-transformPrize, "购买成功，");
                    payowner(cikuaowner, transformPrize);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(TOVORCA_PAY.this.context, "购买失败：" + s, 0);
            }
        });
    }

    /** Adds addc to the user's coins, in the preferences and in the Users row, as wallet2 does. */
    public void changecoin(int addc, final String done) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        final int coin = Integer.valueOf(sp.getString("coin", "0")) + addc;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("coin", "" + coin);
        editor.apply();
        StartPage.Users um = new StartPage.Users();
        um.setCoin("" + coin);
        um.update(context, sp.getString("oid", ""), new UpdateListener() {
            @Override
            public void onSuccess() {
                new Toast_TEXT(context, done + "您当前拥有" + coin + "金币", 0);
            }

            @Override
            public void onFailure(int i, String s) {
                new Toast_TEXT(context, s, 1);
            }
        });
    }

    public void payowner(String cikuaowner, final int transformPrize) {
        BmobQuery<StartPage.Users> query = new BmobQuery<StartPage.Users>();
        query.addWhereEqualTo("Username", cikuaowner);
        query.setLimit(1);
        query.findObjects(context, new FindListener<StartPage.Users>() {
            @Override
            public void onSuccess(List<StartPage.Users> list) {
                for (StartPage.Users owner : list) {
                    StartPage.Users um = new StartPage.Users();
                    um.setCoin("" + (Integer.valueOf(owner.getCoin()) + transformPrize));
                    um.update(context, owner.getObjectId(), new UpdateListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(int i, String s) {
                        }
                    });
                }
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }
}
