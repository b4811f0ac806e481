/*
 * Dialog button that records a refusal by storing false under the keyboard_light_confirm
 * preference; onClick does not use the ReaderSettingToast it holds.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

import com.fenneLin.importer.AppStorage;

final class KeyboardLightCancelListener implements DialogInterface.OnClickListener
{
	final ReaderSettingToast toast;
	KeyboardLightCancelListener(ReaderSettingToast r)
	{
		super();
		toast=r;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppStorage.setBoolPref("keyboard_light_confirm", false);
	}
}
