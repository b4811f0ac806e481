/*
 * Shows the shelf's list or grid view according to Bookshelf.isListMode. It then plays a 300 ms 3D
 * rotation of listContainer around its center.
 */
package com.fenneLin.activityOff;

import android.view.View;

import com.fenneLin.animation.Rotate3dAnimation;

final class ShelfFlipRunnable implements Runnable{
	final Bookshelf shelf;
	ShelfFlipRunnable(Bookshelf shelf){
		this.shelf = shelf;
	}
	@Override
	public void run() {
		float centerX = shelf.listContainer.getWidth() / 2f;
		float centerY = shelf.listContainer.getHeight() / 2f;
		if (Bookshelf.isListMode()) {
			shelf.bookListView.setVisibility(View.VISIBLE);
			shelf.bookGridView.setVisibility(View.GONE);
		} else {
			shelf.bookGridView.setVisibility(View.VISIBLE);
			shelf.bookListView.setVisibility(View.GONE);
		}
		Rotate3dAnimation rotation;
		// An even switchCount turns from 90 to 0 degrees, and an odd one from 270 to 360. Both end
		// face-on.
		if (shelf.switchCount % 2 == 0) {
			rotation = new Rotate3dAnimation(90, 0, centerX, centerY, false);
		} else {
			rotation = new Rotate3dAnimation(270, 360, centerX,centerY, false);
		}
		rotation.setDuration(300L);
		shelf.listContainer.startAnimation(rotation);
	
	}
	

}
