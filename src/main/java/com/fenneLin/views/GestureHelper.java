package com.fenneLin.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.view.MotionEvent;

import com.fenneLin.importer.ReaderSettings;

/**
 * Page curl for PageView. The page being left (previousIndex) is folded along the perpendicular
 * bisector of its bottom corner and the fold point: the part past the fold is turned over as a
 * shaded flap and uncovers the page below (currentIndex). A forward turn lifts the bottom-right
 * corner and moves it off to the left, a backward turn lifts the bottom-left corner to the right.
 */
final class GestureHelper
{
	final PageView view;
	private boolean forward = true;
	private final Path cornerSide = new Path();
	private final Path restSide = new Path();
	private final Matrix reflect = new Matrix();
	private final float[] values = new float[9];

	GestureHelper(PageView v)
	{
		view = v;
	}

	/**
	 * The half plane on the side of normal (nx, ny) of the line through (mx, my).
	 */
	private void halfPlane(Path path, float mx, float my, float nx, float ny)
	{
		float l = 2 * (view.viewWidth + view.viewHeight);
		path.rewind();
		path.moveTo(mx - ny * l, my + nx * l);
		path.lineTo(mx - ny * l + nx * l, my + nx * l + ny * l);
		path.lineTo(mx + ny * l + nx * l, my - nx * l + ny * l);
		path.lineTo(mx + ny * l, my - nx * l);
		path.close();
	}

	/**
	 * One frame with the lifted corner at (x, y).
	 */
	final void drawCurl(Canvas canvas, int x, int y)
	{
		Bitmap lifted = view.pageBitmaps[view.previousIndex];
		Bitmap under = view.pageBitmaps[view.currentIndex];
		float cx = forward ? view.viewWidth : 0;
		float cy = view.viewHeight;
		float nx = cx - x, ny = cy - y;
		float len = (float)Math.sqrt(nx * nx + ny * ny);
		if (len < 1)
		{
			canvas.drawBitmap(lifted, 0, 0, null);
			return;
		}
		nx /= len;
		ny /= len;
		// the fold runs through the midpoint of corner and fold point
		float mx = (cx + x) / 2.0f, my = (cy + y) / 2.0f;
		halfPlane(cornerSide, mx, my, nx, ny);
		halfPlane(restSide, mx, my, -nx, -ny);
		canvas.save();
		canvas.clipPath(restSide);
		canvas.drawBitmap(lifted, 0, 0, null);
		canvas.restore();
		canvas.save();
		canvas.clipPath(cornerSide);
		canvas.drawBitmap(under, 0, 0, null);
		canvas.restore();
		// Mirror image across the fold: with a fold along (-ny, nx) the matrix is
		// [[a, b], [b, -a]] around the midpoint.
		float a = ny * ny - nx * nx, b = -2 * nx * ny;
		values[0] = a; values[1] = b; values[2] = mx - a * mx - b * my;
		values[3] = b; values[4] = -a; values[5] = my - b * mx + a * my;
		values[6] = 0; values[7] = 0; values[8] = 1;
		reflect.setValues(values);
		canvas.save();
		canvas.concat(reflect);
		canvas.clipRect(0, 0, view.viewWidth, view.viewHeight);
		canvas.clipPath(cornerSide);
		canvas.drawBitmap(lifted, 0, 0, null);
		// the back of the paper
		canvas.drawColor(0xaa888888);
		canvas.restore();
	}

	/**
	 * Stops a running curl animation.
	 */
	final void reset()
	{
		view.scroller.forceFinished(true);
	}

	/**
	 * Starts the animated turn with the fold point at (x, y): from the right half it runs forward
	 * until the page is off to the left, from the left half backward until it is off to the
	 * right. computeScroll draws the frames.
	 */
	final void setPosition(int x, int y)
	{
		forward = x > view.viewWidth / 2;
		int endX = forward ? -view.viewWidth : 2 * view.viewWidth;
		view.scroller.startScroll(x, y, endX - x, view.viewHeight - y, ReaderSettings.pageAnimTime);
	}

	/**
	 * readMode 1 dragging, as onTouchPage does for the slide: the page turns on the first move
	 * against the edge touched, the curl follows the finger, and on release a drag past a quarter
	 * of the width completes the turn while a shorter one undoes it. A tap turns the page.
	 */
	final boolean onTouch(MotionEvent event)
	{
		float x = event.getX(), y = event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			view.touchMoved = false;
			view.scroller.abortAnimation();
			view.touchDown.set(x, y);
			forward = x > view.viewWidth / 2;
			break;
		case MotionEvent.ACTION_MOVE:
			if (forward ? x < view.touchDown.x : x > view.touchDown.x)
			{
				if (!view.touchMoved)
				{
					view.touchMoved = true;
					if (forward)
						view.nextPageQuick();
					else
						view.prevPage();
				}
				if (!view.reachedEnd)
					view.drawDragFrame((int)x, (int)y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!view.touchMoved)
			{
				if (ReaderSettings.movePageAction == 2)
					forward = view.touchDown.y > view.viewHeight / 2;
				if (forward)
					view.turnNext(true);
				else
					view.turnPrev(true);
			}
			else
			{
				view.touchMoved = false;
				if (!view.reachedEnd)
				{
					if (Math.abs(x - view.touchDown.x) > view.viewWidth / 4)
					{
						view.staticPage = false;
						int endX = forward ? -view.viewWidth : 2 * view.viewWidth;
						view.scroller.startScroll((int)x, (int)y, endX - (int)x, view.viewHeight - (int)y, ReaderSettings.pageAnimTime);
						view.invalidate();
					}
					else
						view.finishTurn(!forward);
				}
			}
			break;
		}
		return true;
	}
}
