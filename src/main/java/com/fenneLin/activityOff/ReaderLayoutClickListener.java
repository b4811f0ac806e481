package com.fenneLin.activityOff;

import android.view.View;

import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.service.ActivityStack;

/**
 * Slider buttons open an editor through selectChangeHandler with item codes 0, 1, 2, 3 and 5.
 * Toggle buttons call jumpToPosition with codes 4, 6, 7 and 8, then refresh the label of that code
 * in valueViews.
 */
final class ReaderLayoutClickListener implements View.OnClickListener
{
	final ReaderLayoutToast toast;
	ReaderLayoutClickListener(ReaderLayoutToast t)
	{
		super();
		toast=t;
	}
	@Override
	public final void onClick(View arg0)
	{
		ActivityStack.getInstance();
		// The reader is used only by the toggle branches.
		TextReader reader = (TextReader) ActivityStack.findActivity(TextReader.class);
		if (arg0 == toast.fontButton)
		{
			toast.selectChangeHandler(0);
		}
		else if (arg0 == toast.lineSpaceButton)
		{
			toast.selectChangeHandler(1);
		}
		else if (arg0 == toast.pageMarginButton)
		{
			toast.selectChangeHandler(2);
		}
		else if (arg0 == toast.fontShadowButton)
		{
			toast.selectChangeHandler(3);
		}
		else if (arg0 == toast.fontUnderlineButton)
		{
			reader.jumpToPosition(4, 0);
			// Styles 1 to 4 each have a label; any other underlineStyle shows the off label.
			toast.valueViews[4].setText(ReaderSettings.underlineStyle == 1 ? "点线" : (ReaderSettings.underlineStyle == 2 ? "虚线"
					: (ReaderSettings.underlineStyle == 3 ? "点划线" : (ReaderSettings.underlineStyle == 4 ? "实线" : "关"))));
		}
		else if (arg0 == toast.fontScaleXButton)
		{
			toast.selectChangeHandler(5);
		}
		else if (arg0 == toast.fontItalicButton)
		{
			reader.jumpToPosition(6, 0);
			toast.valueViews[6].setText(ReaderSettings.italic ? "开" : "关");
		}
		else if (arg0 == toast.fontBoldButton)
		{
			reader.jumpToPosition(7, 0);
			toast.valueViews[7].setText(ReaderSettings.bold ? "开" : "关");
		}
		else if (arg0 == toast.fontSmoothButton)
		{
			reader.jumpToPosition(8, 0);
			toast.valueViews[8].setText(ReaderSettings.smoothFont ? "开" : "关");
		}
	}
}
