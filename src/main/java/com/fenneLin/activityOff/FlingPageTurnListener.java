package com.fenneLin.activityOff;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingPageTurnListener extends GestureDetector.SimpleOnGestureListener
{
	final ReaderOfUmdCartoon cartoon;
	FlingPageTurnListener(ReaderOfUmdCartoon c)
	{
		super();
		cartoon=c;
	}
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		float disx = e2.getX() - e1.getX();
		float disy = e2.getY() - e1.getY();
		// Only flings that are mostly horizontal and move more than 50 pixels turn a page. Right
		// passes true, left passes false.
		if (Math.abs(disx) > Math.abs(disy))
		{
			if (disx > 50)
			{
				cartoon.loadPage(true);
			}
			else if (disx < -50)
			{
				cartoon.loadPage(false);
			}
		}
		// The fling is always consumed.
		return true;
	}
}
