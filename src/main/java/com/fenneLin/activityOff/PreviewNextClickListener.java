/*
 * Steps the preview dialog forward with findAdjacentImage(true). It then updates the dialog's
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

final class PreviewNextClickListener
    implements android.view.View.OnClickListener {

	/**
	 * Behaves like PreviewPrevClickListener, except that findAdjacentImage receives true.
	 */
	PreviewNextClickListener(Fileman fileman, int i[], Button button, TextView textview, ImageView imageview, Button button1) {
		super();
		this.fileman = fileman;
		imageIndex = i;
		// The first Button argument is the opposite, previous, button and the last is this
		// listener's own; PreviewPrevClickListener takes them in the mirrored order.
		prevBtn = button;
		textLabel = textview;
		imgIcon = imageview;
		nextBtn = button1;
	}

	public final void onClick(View v) {
		// A non-null path enables prevBtn, shows the file name and loads a preview. A null path
		// disables nextBtn instead.
		String s = Fileman.findAdjacentImage(fileman, true, imageIndex);
		if(s != null) {
			prevBtn.setEnabled(true);
			textLabel.setText(PathParts.fileNameOf(s));
			// The path must be tagged before loadSampledImage, which reads tag_first.
			imgIcon.setTag(R.id.tag_first, s);
			ImageCache.getInstance().loadSampledImage(imgIcon);
		} else {
			// Once disabled, nextBtn stays off until PreviewPrevClickListener enables it again
			// after one of its own successful steps.
			nextBtn.setEnabled(false);
		}
	}

	final Fileman fileman;
	private final int imageIndex[];
	private final Button prevBtn;
	private final TextView textLabel;
	private final ImageView imgIcon;
	private final Button nextBtn;
}
