package com.fenneLin.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
	final FlingGallery gallery;
	private GestureHandler(FlingGallery g) { gallery=g; }

	@Override
	public final boolean onDown(MotionEvent e) {
		// Returning true keeps the detector delivering the rest of the gesture.
		FlingGallery.access$1100(gallery);
		FlingGallery.access$1200(gallery);
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		FlingGallery.access$1200(gallery);
		gallery.performLongPress();
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		FlingGallery.access$1200(gallery);
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
		// Thresholds are raw pixels, not scaled by density.
		if (Math.abs(e1.getY()-e2.getY())>250) return false; // reject as diagonal
		// A rightward swipe goes back and a leftward one goes forward. Both need 120 px of travel
		// and 400 px/s.
		if (e2.getX()-e1.getX()>120 && Math.abs(vX)>400) gallery.movePrevious();
		if (e1.getX()-e2.getX()>120 && Math.abs(vX)>400) gallery.moveNext();
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {}

	@Override
	public final boolean onScroll(MotionEvent origin, MotionEvent current, float dX, float dY) {
		if (current.getAction() != MotionEvent.ACTION_MOVE) return false;
		// The first scroll of a drag records the start time and offset that later deltas are
		// measured from.
		if (!gallery.isDragging) {
			FlingGallery.access$1100(gallery);
			FlingGallery.access$1300(gallery);
			FlingGallery.access$1200(gallery);
			gallery.scrollTimestamp = System.currentTimeMillis(); // reset time
			gallery.scrollStartOffset = gallery.views[gallery.currentPosition].getScrollPosition(); // reset scroll offset
		}
		float totalDelta = origin.getX()-current.getX();
		// Caps drag speed at one gallery width per animation duration. For example, width 480 and
		// 250 ms allow 1920 px/s, so at most 192 px after 100 ms.
		float maxScroll = gallery.galleryWidth / (gallery.animationDuration / 1000.0f) * ((System.currentTimeMillis() - gallery.scrollTimestamp) / 1000.0f);
		if (totalDelta<-1*maxScroll) totalDelta = -1*maxScroll; // cap scroll rate
		if (totalDelta>maxScroll) totalDelta = maxScroll;
		// Horizontal offset, clamped below to ±galleryWidth.
		int newScrollY = Math.round(gallery.scrollStartOffset + totalDelta);
		// clamp the offset in either direction
		if (newScrollY >= gallery.galleryWidth) newScrollY = gallery.galleryWidth;
		if (newScrollY <= gallery.galleryWidth * -1) newScrollY = gallery.galleryWidth * -1;
		for (int i=0;i<gallery.viewCount;i++)
			gallery.views[i].setScrollOffset(newScrollY, gallery.currentPosition);
		return false;
	}

	GestureHandler(FlingGallery g, byte b) {
		this(g);
	}
}
