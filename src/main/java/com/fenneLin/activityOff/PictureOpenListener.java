/*
 * A click reads the picture path from the clicked view and launches the picture browser with that
 * path stored under a null key in the bundle.
 */
package com.fenneLin.activityOff;

import android.os.Bundle;
import android.view.View;

import com.fenneLin.service.ActivityStack;

/**
 * Opens the picture shown in the preview dialog in PictureBrowser; its path is the view's tag_first,
 * which the previous/next buttons keep up to date.
 */
final class PictureOpenListener implements View.OnClickListener {
	public final void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putString(null, (String)v.getTag(R.id.tag_first));
		ActivityStack.getInstance().launchActivity(PictureBrowser.class, bundle);
	}
}
