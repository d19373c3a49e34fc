/*
 * ViewPager that takes over a touch gesture once the finger has moved horizontally at all.
 * Movement is summed across the gesture's events, starting from ACTION_DOWN.
 */
package com.calvodex.ec2manager.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private static final int DIRECTION_NO_VALUE = -1;
    private float mDistanceX;
    private int mGestureDirection;
    private float mLastX;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDistanceX = 0;
                mLastX = event.getX();
                mGestureDirection = DIRECTION_NO_VALUE;
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = event.getX();
                // Absolute deltas are added, so back-and-forth motion counts: 0.4 right then 0.7
                // left gives 1.1, which intercepts.
                mDistanceX += Math.abs(curX - mLastX);
                mLastX = curX;
                break;
        }

        // Called so ViewPager still tracks the gesture, but its own decision is discarded in
        // favour of shouldIntercept.
        super.onInterceptTouchEvent(event);
        return shouldIntercept();
    }

    private boolean shouldIntercept() {
        // True once the summed distance reaches 1 pixel. Other actions such as ACTION_UP leave the
        // sums as they are.
        return !(mDistanceX < 1) || mGestureDirection != DIRECTION_NO_VALUE;
    }
}
