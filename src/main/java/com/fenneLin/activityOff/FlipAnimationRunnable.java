/*
 * Shows the view that matches the current list or grid mode, hides the other, then starts a 300 ms
 * Rotate3dAnimation on listContainer pivoting at its center.
 */
package com.fenneLin.activityOff;

import android.view.View;

import com.fenneLin.animation.Rotate3dAnimation;

final class FlipAnimationRunnable implements Runnable {
	FlipAnimationRunnable(Fileman fileman) {
		super();
		this.fileman = fileman;
	}

	public final void run() {
		// The pivot is the container's center. For example, a 480 x 800 container gives px 240 and
		// py 400.
		float px = (float)fileman.listContainer.getWidth() / 2.0F;
		float py = (float)fileman.listContainer.getHeight() / 2.0F;
		if(Fileman.isListMode()) {
			fileman.listView.setVisibility(View.VISIBLE);
			fileman.gridView.setVisibility(View.GONE);
		} else {
			 fileman.gridView.setVisibility(View.VISIBLE);
			 fileman.listView.setVisibility(View.GONE);
		}
		Rotate3dAnimation anim;
		// The parity of flipState picks the angle pair. Even values pass 90 then 0, and odd values
		// pass 270 then 360.
		if(fileman.flipState % 2 == 0)
			anim = new Rotate3dAnimation(90F, 0.0F, px, py, false);
		else
			anim = new Rotate3dAnimation(270F, 360F, px, py, false);
		anim.setDuration(300L);
		fileman.listContainer.startAnimation(anim);
	}

	final Fileman fileman;
}
