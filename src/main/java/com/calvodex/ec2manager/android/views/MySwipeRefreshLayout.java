/*
 * Intercepts touches as SwipeRefreshLayout does, except on a move, where the direction of travel
 * from the down point is first offered to the listener.
 */
package com.calvodex.ec2manager.android.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SwipeRefreshLayout that first offers a pull down or up to its PullActionListener; a listener
 * that returns true keeps the gesture from starting a refresh.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    public interface PullActionListener {
        boolean onPullDownAction();

        boolean onPullUpAction();
    }

    private PullActionListener pullActionListener;
    private float downY;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullActionListener(PullActionListener pullActionListener) {
        this.pullActionListener = pullActionListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The pull direction is measured from where this gesture's finger went down, not from
            // the previous move.
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pullActionListener != null) {
            // A positive dy means the finger moved down the screen; when dy is zero, neither
            // listener method is asked.
            float dy = event.getY() - downY;
            if ((dy > 0 && pullActionListener.onPullDownAction()) || (dy < 0 && pullActionListener.onPullUpAction())) {
                // Not intercepting leaves the gesture to the child views, so no refresh starts for
                // it.
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
