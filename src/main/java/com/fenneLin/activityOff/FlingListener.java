package com.fenneLin.activityOff;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener
{
  final ZipFileView view;

  FlingListener(ZipFileView paramZipFileView)
  {
    this.view = paramZipFileView;
  }

  public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    // Needs a right-to-left swipe over 50 px, faster than 100 px/s, and more horizontal than
    // vertical. For example, dx 80 with dy 30 goes up.
    if ((paramMotionEvent1.getX() - paramMotionEvent2.getX() > 50.0F) && (Math.abs(paramFloat1) > 100.0F) && (Math.abs(paramMotionEvent1.getY() - paramMotionEvent2.getY()) < paramMotionEvent1.getX() - paramMotionEvent2.getX()))
      ZipFileView.goUp(this.view);
    // Never consumes the event.
    return false;
  }
}
