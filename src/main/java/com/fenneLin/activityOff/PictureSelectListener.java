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
	public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// The selected position indexes imagePaths. Its file becomes the current path and is
		// decoded again for the background. System.gc then asks the VM to reclaim the drawable
		// that was replaced.
		browser.filePath = browser.imagePaths.get(arg2);
		browser.switcher.setBackgroundDrawable(Drawable.createFromPath(browser.filePath));
		browser.refreshTitle();
		System.gc();
	}
	@Override
	public final void onNothingSelected(AdapterView<?> arg0)
	{}
}
