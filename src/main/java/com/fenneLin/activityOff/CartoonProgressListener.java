/*
 * Seek bar listener for the cartoon reader. While the thumb moves, it rewrites the page number in
 * a shared progress label, and on release it tries to jump to the chosen page.
 */
package com.fenneLin.activityOff;

import android.widget.SeekBar;
import android.widget.TextView;

final class CartoonProgressListener implements SeekBar.OnSeekBarChangeListener
{
	final ReaderOfUmdCartoon cartoon;
	private final StringBuilder progressText;
	private final TextView progressView;
	CartoonProgressListener(ReaderOfUmdCartoon c, StringBuilder s, TextView t)
	{
		super();
		cartoon=c;
		progressText=s;
		progressView=t;
	}
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		int index = progressText.indexOf("/");
		// Characters from index 7 up to the slash hold the page number, so a seven-character
		// prefix plus "3/40" with progress 5 becomes the prefix plus "5/40"; the text must contain
		// a slash at or after index 7, or replace throws.
		progressText.replace(7, index, String.valueOf(progress));
		progressView.setText(progressText);
	}
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{}
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		int moveProgress = seekBar.getProgress();
		// Progress 0 counts as 1. The page redraws only if isPageAvailable loads that page.
		if (moveProgress <= 0)
			moveProgress = 1;
		if (ReaderOfUmdCartoon.isPageAvailable(moveProgress))
		{
			cartoon.refreshPage();
			cartoon.showPageNumber();
		}
	}
}
