package com.fenneLin.activityOff;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.image.ImageCache;
import com.fenneLin.util.PathParts;

final class PathSelectListener
    implements android.view.View.OnClickListener {

	/**
	 * Behaves like SearchPathSelectListener, except that findAdjacentImage receives true.
	 */
	PathSelectListener(Fileman fileman, int i[], Button button, TextView textview, ImageView imageview, Button button1) {
		super();
		this.fileman = fileman;
		btnIndex = i;
		nextBtn = button;
		textLabel = textview;
		imgIcon = imageview;
		prevBtn = button1;
	}

	public final void onClick(View v) {
		// A non-null path enables nextBtn, shows the file name and loads a preview. A null path
		// disables prevBtn instead.
		String s = Fileman.findAdjacentImage(fileman, true, btnIndex);
		if(s != null) {
			nextBtn.setEnabled(true);
			textLabel.setText(PathParts.fileNameOf(s));
			// The path must be tagged before loadSampledImage, which reads tag_first.
			imgIcon.setTag(R.id.tag_first, s);
			ImageCache.getInstance().loadSampledImage(imgIcon);
		} else {
			prevBtn.setEnabled(false);
		}
	}

	final Fileman fileman;
	private final int btnIndex[];
	private final Button nextBtn;
	private final TextView textLabel;
	private final ImageView imgIcon;
	private final Button prevBtn;
}
