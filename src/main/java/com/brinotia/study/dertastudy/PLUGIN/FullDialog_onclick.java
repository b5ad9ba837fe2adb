package com.brinotia.study.dertastudy.PLUGIN;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A click listener that runs the listeners added to it, in the order they were added. Each
 * instance keeps its own list, so every FullDialog button has its own.
 */
public class FullDialog_onclick implements View.OnClickListener {

    private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

    public void addOnClickListener(View.OnClickListener listener) {
        listeners.add(listener);
    }

    public void clean() {
        listeners.clear();
    }

    @Override
    public void onClick(View v) {
        for (View.OnClickListener listener : listeners) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
