package com.fenneLin.views;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class FlingAnimation extends Animation {
	final FlingGallery gallery;

	private boolean started = false;
	private int currentIndex = 1;
	private int startPosition = 0;
	private int targetPosition = 0;
	private int distance = 0;

	public FlingAnimation(FlingGallery g) {
		gallery=g;
	}

	/**
	 * Switching pages mid-run first snaps all views to the old target when the new page lies in
	 * the same direction as the running move.
	 */
	public final void scrollToPage(int newIndex) {
		if (currentIndex != newIndex) {
			if (started) {
				boolean newPositive = newIndex==FlingGallery.access$000(currentIndex);
						boolean oldPositive = distance<0;
						if (newPositive==oldPositive) {
							for (int i=0;i<gallery.viewCount;i++)
								gallery.views[i].setScrollOffset(targetPosition,currentIndex);
						}
			}
			currentIndex = newIndex;
		}
		// Starts from wherever the page sits now, so a run can begin mid-drag; distance may be
		// zero.
		startPosition = gallery.views[currentIndex].getScrollPosition();
		targetPosition = FlingGallery.access$200(gallery,currentIndex, currentIndex);
		distance = targetPosition - startPosition;
		setDuration(gallery.animationDuration);
		setInterpolator(gallery.interpolator);
		started = true;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // Clamps overshooting interpolators so views never pass the target.
        if(interpolatedTime > 1.0f) interpolatedTime = 1.0f;
		int position = startPosition+(int) (distance * interpolatedTime);
		for (int i=0;i<gallery.viewCount;i++) {
			if (distance==0 ||
					distance>0 && i==FlingGallery.access$500(currentIndex) ||
					distance<0 && i==FlingGallery.access$000(currentIndex)) continue;
			gallery.views[i].setScrollOffset(position,currentIndex);
		}
	}

	@Override
	public final boolean getTransformation(long currentTime, Transformation outTransformation) {
		// Continues only while the user isn't touching or dragging. The final frame places every
		// view exactly on the target, dropping the integer truncation from each step.
		if (super.getTransformation(currentTime, outTransformation)) {
			return !gallery.isTouched&&!gallery.isDragging;
		}
		else {
			for (int i=0;i<gallery.viewCount;i++)
				gallery.views[i].setScrollOffset(targetPosition,currentIndex);
			started = false;
			return false;
		}
	}
}
