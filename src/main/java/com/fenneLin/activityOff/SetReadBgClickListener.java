/*
 * Click handler that sets TextReader's reading background to the path held in the given
 * ImageView's tag_first, then confirms with a short toast.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

final class SetReadBgClickListener implements android.view.View.OnClickListener {

	SetReadBgClickListener(Fileman fileman, ImageView imageview) {
		this.fileman = fileman;
		pathView = imageview;
	}

	public final void onClick(View view) {
		// The image view must carry a tag_first value. A missing tag makes toString throw a
		// NullPointerException.
		TextReader.setBackgroundPath(pathView.getTag(R.id.tag_first).toString());
		Toast.makeText(fileman, "\u8BBE\u7F6E\u9605\u8BFB\u80CC\u666F\u6210\u529F", Toast.LENGTH_SHORT).show();
	}

	final Fileman fileman;
	private final ImageView pathView;

}
