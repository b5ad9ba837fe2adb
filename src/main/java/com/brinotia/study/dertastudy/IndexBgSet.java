package com.brinotia.study.dertastudy;

import android.support.v7.app.AppCompatActivity;

// Placeholder until its issue fills it in.
public class IndexBgSet extends AppCompatActivity {
    public void setpattern(int pattern) {
    }
}
