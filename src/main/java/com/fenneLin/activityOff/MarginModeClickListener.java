/*
 * Click handler that cycles one margin editor through the horizontal, top and bottom margins. Each
 * tap advances the mode stored in the label's tag and sets the toast's selectedItem to match. It
 * then loads that margin's current value into the seek bar and the value text.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenneLin.importer.ReaderSettings;

final class MarginModeClickListener implements View.OnClickListener
{
	final ReaderLayoutToast toast;
	private final SeekBar marginBar;
	private final TextView marginLabel,marginValueView;
	MarginModeClickListener(ReaderLayoutToast t, TextView b, SeekBar s, TextView v)
	{
		super();
		toast=t;
		marginLabel=b;
		marginBar=s;
		marginValueView=v;
	}
	@Override
	public final void onClick(View v)
	{
		// The label's tag must already hold an Integer before the first click, or unboxing fails.
		int mode = (Integer) (marginLabel.getTag());
		mode++;
		// Modulo 3 wraps the cycle: mode 2 steps to 3, which becomes 0, so the next tap returns to
		// the horizontal margin.
		mode %= 3;
		marginLabel.setTag(mode);
		if (mode == 0)
		{
			// Codes 2, 102 and 103 select the three margins for SeekBarProgressListener and applyValue.
			// All three use the range 0 to 40 with no offset.
			toast.selectedItem = 2;
			marginBar.setMax(40);
			marginBar.setProgress(ReaderSettings.horizontalMargin + 0);
			marginValueView.setText(String.valueOf(ReaderSettings.horizontalMargin));
			marginLabel.setText("水平页边距");
		}
		else if (mode == 1)
		{
			toast.selectedItem = 102;
			marginBar.setMax(40);
			marginBar.setProgress(ReaderSettings.pageTopMargin + 0);
			marginValueView.setText(String.valueOf(ReaderSettings.pageTopMargin));
			marginLabel.setText("顶部页边距");
		}
		else if (mode == 2)
		{
			toast.selectedItem = 103;
			marginBar.setMax(40);
			marginBar.setProgress(ReaderSettings.pageBottomMargin + 0);
			marginValueView.setText(String.valueOf(ReaderSettings.pageBottomMargin));
			marginLabel.setText("底部页边距");
		}
	}
}
