package com.brinerex.jiangtunguanjia.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for the image gallery. Multi-touch gestures can make ViewPager throw
 * IllegalArgumentException ("pointerIndex out of range") while intercepting; that is swallowed
 * here so the gesture is simply not intercepted.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves this event to the child views; ViewPager's own drag handling
            // skips it.
            return false;
        }
    }
}
