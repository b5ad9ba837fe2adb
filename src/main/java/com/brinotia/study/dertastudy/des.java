package com.brinotia.study.dertastudy;

import android.support.v4.app.Fragment;
import android.view.View;

// Placeholder until the main-screen issue fills it in.
public class des extends Fragment {
    static View layout_include;
}
