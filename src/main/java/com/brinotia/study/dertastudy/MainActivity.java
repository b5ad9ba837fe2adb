package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        return view;
    }

    /** Today's words left, counted as ten3500 counts them; a finished day shows its total. */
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
            int is_left = todaynum - nownum + 1;
            mainheadline2.setText("剩余 " + is_left + " 词");
            spv3_dailyword_title.setText("今日剩余");
            spv3_dailyword_num.setText(is_left + "/" + todaywordsnum);
        }
    }
}
