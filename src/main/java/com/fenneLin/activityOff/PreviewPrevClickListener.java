/*
 * Steps the preview dialog backward with findAdjacentImage(false). It then updates the dialog's
 * buttons, file name label and image from the path it gets back, passing along the same index
 * array each time.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.image.ImageCache;
import com.fenneLin.util.PathParts;

final class PreviewPrevClickListener implements android.view.View.OnClickListener {

	/**
	 * Behaves like PreviewNextClickListener, except that findAdjacentImage receives false.
	 */
	PreviewPrevClickListener(Fileman fileman, int index[], Button btn1, TextView textview, ImageView imageview, Button btn2) {
		this.fileman = fileman;
		imageIndex = index;
		// The first Button argument is the opposite, next, button and the last is this listener's
		// own, which is the reverse of PreviewNextClickListener's order.
		nextBtn = btn1;
		textLabel = textview;
		imgIcon = imageview;
		prevBtn = btn2;
	}

	public final void onClick(View v) {
		// A non-null path enables nextBtn, shows the file name and loads a preview. A null path
		// disables prevBtn instead.
		String s = Fileman.findAdjacentImage(fileman, false, imageIndex);
		if(s != null) {
			nextBtn.setEnabled(true);
			textLabel.setText(PathParts.fileNameOf(s));
			// The tag must be set before loadSampledImage, which gets the path from tag_first.
			imgIcon.setTag(R.id.tag_first, s);
			ImageCache.getInstance().loadSampledImage(imgIcon);
		} else {
			// Once disabled, prevBtn stays off until PreviewNextClickListener enables it again
			// after one of its own successful steps.
			prevBtn.setEnabled(false);
		}
	}
	
	final Fileman fileman;
	private final int imageIndex[];
	private final Button nextBtn;
	private final TextView textLabel;
	private final ImageView imgIcon;
	private final Button prevBtn;
}
