/*
 * Button handler of the reader layout toast. It differs from StepUpClickListener only in passing
 * Integer.MIN_VALUE instead of Integer.MAX_VALUE, and it reads selectedItem at click time.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.SeekBar;

final class StepDownClickListener implements View.OnClickListener
{
	private final SeekBar distanceSeekBar;
	final ReaderLayoutToast toast;
	StepDownClickListener(ReaderLayoutToast t,SeekBar s)
	{
		super();
		toast=t;
		distanceSeekBar=s;
	}
	@Override
	public final void onClick(View v)
	{
		// Calls applyValue for the selected item with Integer.MIN_VALUE and passes the bar along with
		// it.
		ReaderLayoutToast.applyValue(toast, toast.selectedItem, Integer.MIN_VALUE, distanceSeekBar);
	}
}
