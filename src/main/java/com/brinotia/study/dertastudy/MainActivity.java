package com.brinotia.study.dertastudy;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

// Placeholder until the main-screen issue fills it in.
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
}
