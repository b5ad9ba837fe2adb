package com.brinotia.study.dertastudy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;

import java.util.Calendar;
import java.util.TimeZone;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;

/**
 * The home tab: today's progress and the start button that opens ten3500. Its views are static,
 * so that ten3500 and Daka can write them while the home is behind them.
 */
public class MainActivity extends Fragment {
    static View jiazaicircle;
    static TextView mainheadline2;
    static View readybtnrelative;
    static View readybtnm1;
    static View readybtnm2;
    static View index_topbar_startbtn_text1;
    static View index_topbar_startbtn_text2;
    static TextView spv3_dailyword_title;
    static TextView spv3_dailyword_num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main, container, false);
        jiazaicircle = view.findViewById(R.id.jiazaicircle);
        mainheadline2 = (TextView) view.findViewById(R.id.mainheadline2);
        readybtnrelative = view.findViewById(R.id.readybtnrelative);
        readybtnm1 = view.findViewById(R.id.readybtnm1);
        readybtnm2 = view.findViewById(R.id.readybtnm2);
        index_topbar_startbtn_text1 = view.findViewById(R.id.index_topbar_startbtn_text1);
        index_topbar_startbtn_text2 = view.findViewById(R.id.index_topbar_startbtn_text2);
        spv3_dailyword_title = (TextView) view.findViewById(R.id.spv3_dailyword_title);
        spv3_dailyword_num = (TextView) view.findViewById(R.id.spv3_dailyword_num);

        readybtnrelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ten3500.class));
            }
        });
        showprogress();
        // FP, fm and Guangfa read whether the device is online from the "internet" preferences.
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        getActivity().getSharedPreferences("internet", 0).edit().putInt("internet", network != null && network.isConnected() ? 1 : 0).apply();
        saveversions();
        return view;
    }

    /**
     * Keeps the newest version (the Ver rows' ver, which usus compares with fm.now) and the lowest
     * version allowed (their appversionmin) in the "appversion" preferences, which FP's gate and
     * pro read on their next start, with or without a network.
     */
    public void saveversions() {
        final SharedPreferences appversion = getActivity().getSharedPreferences("appversion", 0);
        new BmobQuery<Object>("Ver").findObjects(getActivity(), new FindCallback() {
            @Override
            public void onSuccess(JSONArray rows) {
                int ver = 0;
                int min = 0;
                for (int i = 0; i < rows.length(); i++) {
                    ver = Math.max(ver, rows.optJSONObject(i).optInt("ver"));
                    min = Math.max(min, rows.optJSONObject(i).optInt("appversionmin"));
                }
                appversion.edit().putInt("appversion", ver).putInt("appversionmin", min).apply();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * A new day: once the planned day's end (dakadayday daterecorded) has passed on the GMT+8 clock,
     * read as a local time as wid reads it, the plan is cleared and StartPage opens its plan panel
     * in place of FP, unless the user chose to skip planning.
     */
    @Override
    public void onResume() {
        super.onResume();
        Calendar gmt8 = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        Calendar clock = Calendar.getInstance();
        clock.set(gmt8.get(Calendar.YEAR), gmt8.get(Calendar.MONTH), gmt8.get(Calendar.DAY_OF_MONTH),
                gmt8.get(Calendar.HOUR_OF_DAY), gmt8.get(Calendar.MINUTE), gmt8.get(Calendar.SECOND));
        clock.set(Calendar.MILLISECOND, 0);
        SharedPreferences dakadayday = getActivity().getSharedPreferences("dakadayday", 0);
        boolean skip = getActivity().getSharedPreferences("guihua_skip", 0).getBoolean("guihua_skip", false);
        if (clock.getTimeInMillis() > dakadayday.getLong("daterecorded", 0) && !skip) {
            getActivity().getSharedPreferences("dailydaily", 0).edit().remove("show1").remove("show2").apply();
            dakadayday.edit().remove("guihua").apply();
            startActivity(new Intent(getActivity(), StartPage.class).putExtra("fromindex", true));
            getActivity().finish();
        }
    }

    /**
     * Today's words left, counted as ten3500 counts them; a finished day shows its total. A day
     * ends with nownum past the last slot, as ten3500's load_word and the widget leave it.
     */
    public void showprogress() {
        String cikuaname = getActivity().getSharedPreferences("ten3500", 0).getString("nowtitle", "");
        SharedPreferences today = getActivity().getSharedPreferences("today_" + cikuaname, 0);
        int todaynum = today.getInt("todaynum", 0);
        int nownum = today.getInt("nownum", 1);
        int todaywordsnum = today.getInt("todaywordsnum", 0);

        boolean finished = todaynum < nownum;
        readybtnm1.setVisibility(finished ? View.GONE : View.VISIBLE);
        readybtnm2.setVisibility(finished ? View.VISIBLE : View.GONE);
        index_topbar_startbtn_text1.setVisibility(finished ? View.GONE : View.VISIBLE);
        index_topbar_startbtn_text2.setVisibility(finished ? View.VISIBLE : View.GONE);
        if (finished) {
            mainheadline2.setText("今日目标已完成");
            spv3_dailyword_title.setText("今日已背");
            spv3_dailyword_num.setText(todaywordsnum + "");
        } else {
            int left = todaynum - nownum + 1;
            mainheadline2.setText("剩余 " + left + " 词");
            spv3_dailyword_title.setText("今日剩余");
            spv3_dailyword_num.setText(left + "/" + todaywordsnum);
        }
    }
}
