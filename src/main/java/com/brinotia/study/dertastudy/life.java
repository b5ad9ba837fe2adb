package com.brinotia.study.dertastudy;

import android.support.v4.app.Fragment;

/**
 * The fragment FP creates beside its tabs. No tab shows it.
 */
public class life extends Fragment {
}
