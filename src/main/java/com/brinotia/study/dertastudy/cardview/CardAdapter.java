/*
 * The contract a card pager exposes: a base elevation, a card for each position, and the card
 * count.
 */
package com.brinotia.study.dertastudy.cardview;

import android.support.v7.widget.CardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();

}
