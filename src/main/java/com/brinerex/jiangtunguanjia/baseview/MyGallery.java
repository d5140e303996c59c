package com.brinerex.jiangtunguanjia.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves exactly one item per fling, like a pager, instead of sliding freely.
 */
public class MyGallery extends Gallery {

    public MyGallery(Context context) {
        super(context);
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Finger moving right shows the previous item, finger moving left the next one.
        if (isFingerMovingRight(e1, e2)) {
            // The D-pad key codes reuse Gallery's one-step move. Velocity is ignored, so any
            // fling, however fast, moves a single item.
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        // Returning true marks the fling handled, so Gallery's free scroll does not run.
        return true;
    }

    private boolean isFingerMovingRight(MotionEvent e1, MotionEvent e2) {
        // e1 can be null when the down event was not seen; that counts as moving left.
        return e1 != null && e2 != null && e2.getX() > e1.getX();
    }
}
