package com.brinotia.study.dertastudy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The tab-5 fragment. Its overlay layout_include starts hidden; FP's back key closes it when open.
 */
public class des extends Fragment {
    static View layout_include;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_des, container, false);
        layout_include = view.findViewById(R.id.layout_include);
        return view;
    }
}
