/*
 * Seek bar listener shared by the layout toast, where selectedItem decides how raw progress maps
 * to a setting value. While the thumb moves, only the result label changes. On release, the mapped
 * value and the item code go to ReaderLayoutToast.applyValue.
 */
package com.fenneLin.activityOff;

import android.widget.SeekBar;
import android.widget.TextView;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener
{
	final ReaderLayoutToast toast;
	private final TextView resultView;
	SeekBarProgressListener(ReaderLayoutToast t,TextView r)
	{
		super();
		toast=t;
		resultView=r;
	}
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Item 0 adds 8, so progress 4 shows 12; item 1 adds 2, and item 5 adds 50 and shows a
		// percent sign, so progress 30 shows 80%. Codes 2, 3, 102 and 103 show progress as it is,
		// and any other code leaves the label unchanged.
		if (toast.selectedItem == 0)
		{
			resultView.setText(String.valueOf(progress + 8));
		}
		else if (toast.selectedItem == 1)
		{
			resultView.setText(String.valueOf(progress + 2));
		}
		else if (toast.selectedItem == 5)
		{
			resultView.setText(String.valueOf(progress + 50) + "%");
		}
		else if (toast.selectedItem == 2)
		{
			resultView.setText(String.valueOf(progress + 0));
		}
		else if (toast.selectedItem == 102)
		{
			resultView.setText(String.valueOf(progress + 0));
		}
		else if (toast.selectedItem == 103)
		{
			resultView.setText(String.valueOf(progress + 0));
		}
		else if (toast.selectedItem == 3)
		{
			resultView.setText(String.valueOf(progress + 0));
		}
	}
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		int value = seekBar.getProgress();
		// These are the same offsets as the label uses; codes 102 and 103 need no branch because
		// their progress already equals the margin value.
		if (toast.selectedItem == 0)
			value += 8;
		else if (toast.selectedItem == 1)
			value += 2;
		else if (toast.selectedItem == 5)
			value += 50;
		else if (toast.selectedItem == 2)
			value += 0;
		else if (toast.selectedItem == 3)
			value += 0;
		ReaderLayoutToast.applyValue(toast, toast.selectedItem, value, null);
	}
}
