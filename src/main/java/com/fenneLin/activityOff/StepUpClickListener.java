/*
 * Button handler of the reader layout toast. It differs from StepDownClickListener only in passing
 * Integer.MAX_VALUE instead of Integer.MIN_VALUE, and it reads selectedItem at click time.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.SeekBar;

final class StepUpClickListener implements View.OnClickListener
{
	final ReaderLayoutToast toast;
	private final SeekBar distanceSeekBar;
	StepUpClickListener(ReaderLayoutToast t,SeekBar s)
	{
		super();
		toast=t;
		distanceSeekBar=s;
	}
	@Override
	public final void onClick(View v)
	{
		// Calls applyValue for the selected item with Integer.MAX_VALUE and passes the bar along with
		// it.
		ReaderLayoutToast.applyValue(toast, toast.selectedItem, Integer.MAX_VALUE, distanceSeekBar);
	}
}
