/*
 * Turns a right-to-left swipe into a ZipFileView.goUp call, and leaves all other flings to normal
 * handling.
 */
package com.fenneLin.activityOff;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener
{
  final ZipFileView view;

  FlingListener(ZipFileView view)
  {
    this.view = view;
  }

  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    // A swipe counts only if it travels more than 50 px leftwards, faster than 100 px/s
    // horizontally, and further sideways than vertically. From x 300 to x 200 with a 30 px drift,
    // 100 > 50 and 30 < 100, so it fires.
    if ((e1.getX() - e2.getX() > 50.0F) && (Math.abs(velocityX) > 100.0F) && (Math.abs(e1.getY() - e2.getY()) < e1.getX() - e2.getX()))
      ZipFileView.goUp(this.view);
    // Returns false even when it fires, so the fling is never reported as consumed.
    return false;
  }
}
