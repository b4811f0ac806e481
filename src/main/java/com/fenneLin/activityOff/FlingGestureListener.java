/*
 * Treats a right-to-left swipe in the path picker as going up one folder; every other fling
 * returns false.
 */
package com.fenneLin.activityOff;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    final FilePathSelect selector;

    FlingGestureListener(FilePathSelect filePathSelect) {
        this.selector = filePathSelect;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean handled = false;
        // Needs over 50 px of leftward travel, over 100 px/s horizontal speed and less vertical
        // than horizontal travel; e.g. x 300 to 200, y drift 40, speed 800 goes up.
        if (e1.getX() - e2.getX() > 50.0f
                && Math.abs(velocityX) > 100.0f
                && Math.abs(e1.getY() - e2.getY()) < e1.getX() - e2.getX()) {
            this.selector.goUp();
            handled = true;
        }
        return handled;
    }
}
