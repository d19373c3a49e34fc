/*
 * Decides, gesture by gesture, whether the scroll view claims a drag by summing the horizontal and
 * vertical travel since the finger went down.
 */
package com.calvodex.ec2manager.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves mostly horizontal drags to its children, so the metric pager inside it
 * can change pages.
 */
public class CustomScrollView extends ScrollView {

    private float lastX, lastY, distanceX, distanceY;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts its sums from zero.
                distanceX = distanceY = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                distanceX += Math.abs(event.getX() - lastX);
                distanceY += Math.abs(event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                // Returning false leaves the move to the child. For example, moves of (10,2) then
                // (8,3) give 18 against 5, so the pager gets the drag.
                if (distanceX > distanceY) return false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
