package com.fenneLin.activityOff;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenneLin.importer.ReaderSettings;

/**
 * Cycles the margin editor through horizontal, top and bottom margins, keeping the mode in the
 * button's tag.
 */
final class MarginModeClickListener implements View.OnClickListener
{
	final ReaderLayoutToast toast;
	private final SeekBar marginSaveBar;
	private final TextView marginOkButton,marginValueView;
	MarginModeClickListener(ReaderLayoutToast t, TextView b, SeekBar s, TextView v)
	{
		super();
		toast=t;
		marginOkButton=b;
		marginSaveBar=s;
		marginValueView=v;
	}
	@Override
	public final void onClick(View v)
	{
		// The tag must already hold an Integer or the cast fails. The mode goes 0, 1, 2 and back
		// to 0.
		int mode = (Integer) (marginOkButton.getTag());
		mode++;
		mode %= 3;
		marginOkButton.setTag(mode);
		if (mode == 0)
		{
			// Codes 2, 102 and 103 select the three margins for SeekBarProgressListener and applyValue.
			// All three use the range 0 to 40 with no offset.
			toast.selectedItem = 2;
			marginSaveBar.setMax(40);
			marginSaveBar.setProgress(ReaderSettings.horizontalMargin + 0);
			marginValueView.setText(String.valueOf(ReaderSettings.horizontalMargin));
			marginOkButton.setText("水平页边距");
		}
		else if (mode == 1)
		{
			toast.selectedItem = 102;
			marginSaveBar.setMax(40);
			marginSaveBar.setProgress(ReaderSettings.pageTopMargin + 0);
			marginValueView.setText(String.valueOf(ReaderSettings.pageTopMargin));
			marginOkButton.setText("顶部页边距");
		}
		else if (mode == 2)
		{
			toast.selectedItem = 103;
			marginSaveBar.setMax(40);
			marginSaveBar.setProgress(ReaderSettings.pageBottomMargin + 0);
			marginValueView.setText(String.valueOf(ReaderSettings.pageBottomMargin));
			marginOkButton.setText("底部页边距");
		}
	}
}
