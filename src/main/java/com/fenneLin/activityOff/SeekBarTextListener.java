/*
 * Shows the seek bar value as a kilobyte label, for example 20 as "20K", on every progress change,
 * whether the user made it or not. Touch start and stop need no action.
 */
package com.fenneLin.activityOff;

import android.widget.SeekBar;
import android.widget.TextView;

final class SeekBarTextListener implements SeekBar.OnSeekBarChangeListener{
	final Bookshelf shelf;
	private final TextView miniSizeTextView;
	SeekBarTextListener(Bookshelf shelf,TextView miniSizeTextView){
		this.shelf = shelf;
		this.miniSizeTextView = miniSizeTextView;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		miniSizeTextView.setText(String.valueOf(progress) + 'K');
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
