/*
 * Builds one tab view per adapter page into a horizontal LinearLayout strip, sends each tab's
 * click to the pager, and recolours the titles whenever the pager reports a new page. Colouring
 * and scrolling both live in markSelected, which setViewPager, setSelectedIndicatorColors and the
 * page listener all call.
 */
package com.calvodex.ec2manager.android.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one tab a page titled by the adapter's getPageTitle. A tap on a
 * tab selects its page; the selected tab's title takes that tab's indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    /**
     * One white colour until setSelectedIndicatorColors replaces the array.
     */
    private int[] indicatorColors = {Color.WHITE};
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Must be called before setViewPager, which inflates layoutResId for every tab and looks up
     * textViewId inside it.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        // Recolours at once. Before any pager is set the strip has no tabs, so only the bounds
        // check in markSelected matters.
        markSelected(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager pager) {
        // Clearing the strip first keeps tabs from an earlier pager from piling up.
        tabStrip.removeAllViews();
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            ((TextView) tab.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            // A final copy of i for the click listener to capture.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        markSelected(pager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView title = (TextView) tabStrip.getChildAt(i).findViewById(tabViewTextViewId);
            // Colours cycle by tab index: with two colours, selecting tab 3 uses indicatorColors[3
            // % 2], which is indicatorColors[1]. Every other tab turns gray.
            title.setTextColor(i == position ? indicatorColors[i % indicatorColors.length] : Color.GRAY);
        }
        // Skips the scroll when the position has no tab, as with position 0 and an empty strip.
        if (position < tabStrip.getChildCount()) {
            smoothScrollTo(tabStrip.getChildAt(position).getLeft(), 0);
        }
    }
}
