/*
 * Supplies ViewPager pages, one inflated card per CardItem, and keeps the live CardView for each
 * position so CardAdapter callers can reach it. Each card's button maps its title string to a
 * background pattern number and passes it to IndexBgSet.setpattern. These are the same numbers
 * BgModel branches on: 2 for default, 1 for shallow and 3 for picture.
 */
package com.brinotia.study.dertastudy.cardview;

import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotia.study.dertastudy.IndexBgSet;
import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;
import com.brinotia.study.dertastudy.R;

import java.util.ArrayList;
import java.util.List;

// Adapter for the viewpager
public class CardPagerAdapter extends PagerAdapter implements CardAdapter {

    /**
     * Kept parallel to mData, with null for any position whose page is not currently instantiated,
     * so getCardViewAt can return null.
     */
    private List<CardView> mViews;
    private List<CardItem> mData;
    /**
     * Zero until the first card is inflated, then fixed at that card's elevation.
     */
    private float mBaseElevation;
    IndexBgSet context;

    public CardPagerAdapter(IndexBgSet context) {
        this.context = context;
        mData = new ArrayList<>();
        mViews = new ArrayList<>();
    }

    public void addCardItem(CardItem item) {
        // A null slot keeps mViews the same size as mData, so instantiateItem can set by position.
        mViews.add(null);
        mData.add(item);
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so identity is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.cd_adapter, container, false);

        container.addView(view);
        bind(mData.get(position), view);
        Button btn = (Button) view.findViewById(R.id.adapter1button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is resolved to text and compared with resource strings, so a title
                // that matches none of the three shows an error toast.
                String btnString = context.getResources().getString(mData.get(position).getTitle());
                System.out.println(">>>>>>>>>>>>>>>"+btnString);
                if(btnString.equals(context.getResources().getString(R.string.indexbg_default))){context.setpattern(2);}
                else if(btnString.equals(context.getResources().getString(R.string.indexbg_shallow))){context.setpattern(1);}
                else if(btnString.equals(context.getResources().getString(R.string.indexbg_picture))){context.setpattern(3);}
                else {new Toast_TEXT(context,"出了点小问题，去上报BUG吧",Toast.LENGTH_SHORT);}
            }
        });
        CardView cardView = (CardView) view.findViewById(R.id.cardView);

        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        // Maximum elevation is eight times the base; for example, a base of 2 gives 16.
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mViews.set(position, null);
    }

    private void bind(CardItem item, View view) {
        Typeface face = Typeface.createFromAsset(context.getAssets(), "font/hind.ttf");
        TextView titleView = (TextView) view.findViewById(R.id.titleTextView);
        titleView.setTypeface(face);
        titleView.setText(item.getTitle());
    }

}
