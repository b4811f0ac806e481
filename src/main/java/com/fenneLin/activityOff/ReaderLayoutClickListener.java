package com.fenneLin.activityOff;

import android.view.View;

import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.service.ActivityStack;

/**
 * Slider buttons open an editor through showValueDialog with item codes 0, 1, 2, 3 and 5.
 * Toggle buttons call onSettingChanged with codes 4, 6, 7 and 8, then refresh the label of that code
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
	public final void onClick(View v)
	{
		ActivityStack.getInstance();
		// The reader is used only by the toggle branches.
		TextReader reader = (TextReader) ActivityStack.findActivity(TextReader.class);
		if (v == toast.fontButton)
		{
			ReaderLayoutToast.showValueDialog(toast, 0);
		}
		else if (v == toast.lineSpaceButton)
		{
			ReaderLayoutToast.showValueDialog(toast, 1);
		}
		else if (v == toast.pageMarginButton)
		{
			ReaderLayoutToast.showValueDialog(toast, 2);
		}
		else if (v == toast.fontShadowButton)
		{
			ReaderLayoutToast.showValueDialog(toast, 3);
		}
		else if (v == toast.fontUnderlineButton)
		{
			reader.onSettingChanged(4, 0);
			// Styles 1 to 4 each have a label; any other fontUnderline shows the off label.
			toast.valueViews[4].setText(ReaderSettings.fontUnderline == 1 ? "点线" : (ReaderSettings.fontUnderline == 2 ? "虚线"
					: (ReaderSettings.fontUnderline == 3 ? "点划线" : (ReaderSettings.fontUnderline == 4 ? "实线" : "关"))));
		}
		else if (v == toast.fontScaleXButton)
		{
			ReaderLayoutToast.showValueDialog(toast, 5);
		}
		else if (v == toast.fontItalicButton)
		{
			reader.onSettingChanged(6, 0);
			toast.valueViews[6].setText(ReaderSettings.fontItalic ? "开" : "关");
		}
		else if (v == toast.fontBoldButton)
		{
			reader.onSettingChanged(7, 0);
			toast.valueViews[7].setText(ReaderSettings.fontBold ? "开" : "关");
		}
		else if (v == toast.fontSmoothButton)
		{
			reader.onSettingChanged(8, 0);
			toast.valueViews[8].setText(ReaderSettings.fontAntiAlias ? "开" : "关");
		}
	}
}
