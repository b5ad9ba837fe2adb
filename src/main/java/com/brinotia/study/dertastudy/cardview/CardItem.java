package com.brinotia.study.dertastudy.cardview;

// Data object for a card item
public class CardItem {

    /**
     * Holds a string resource id, not the title text itself.
     */
    private int mTitleResource;

    public CardItem(int title) {
        mTitleResource = title;
    }

    public int getTitle() {
        return mTitleResource;
    }
}
