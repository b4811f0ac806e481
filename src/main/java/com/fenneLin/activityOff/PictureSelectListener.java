/*
 * Handles gallery selection by making the selected path the browser's current file, setting that
 * image as the switcher's background and refreshing the title.
 */
package com.fenneLin.activityOff;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

final class PictureSelectListener implements AdapterView.OnItemSelectedListener
{
	final PictureBrowser browser;
	PictureSelectListener(PictureBrowser b)
	{
		super();
		browser=b;
	}
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		browser.filePath = browser.imagePaths.get(position);
		browser.switcher.setBackgroundDrawable(Drawable.createFromPath(browser.filePath));
		browser.refreshTitle();
		// Asks the VM for a garbage collection after each full image decode.
		System.gc();
	}
	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{}
}
