package com.talrolia.appguard.mobile.component.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the titles of the previous, current and next pages of a pager. Tapping a title reports it
 * to the navigation callbacks.
 */
public class PagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    private final TextView[] titles = new TextView[3];
    private PageTitleProvider titleProvider;
    private int pageCount;
    private PagerNavigationCallbacks callbacks;
    private int position;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < titles.length; i++) {
            titles[i] = new TextView(context);
            titles[i].setGravity(Gravity.CENTER);
            titles[i].setOnClickListener(this);
            addView(titles[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setup(PageTitleProvider titleProvider, int pageCount,
            PagerNavigationCallbacks callbacks) {
        this.titleProvider = titleProvider;
        this.pageCount = pageCount;
        this.callbacks = callbacks;
        onPageSelected(0);
    }

    public int getCurrentPosition() {
        return position;
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        titles[0].setText(position > 0 ? titleProvider.getPageTitle(position - 1) : "");
        titles[1].setText(titleProvider.getPageTitle(position));
        titles[2].setText(position < pageCount - 1 ? titleProvider.getPageTitle(position + 1) : "");
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onClick(View v) {
        if (v == titles[0])
            callbacks.onPrevious(v);
        else if (v == titles[2])
            callbacks.onNext(v);
        else
            callbacks.onCenterClick(v);
    }
}
