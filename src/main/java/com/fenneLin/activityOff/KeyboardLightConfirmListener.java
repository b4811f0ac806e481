/*
 * Dialog button that records acceptance by storing true under the keyboard_light_confirm
 * preference; onClick does not use the ReaderSettingToast it holds.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

import com.fenneLin.importer.AppStorage;

final class KeyboardLightConfirmListener implements DialogInterface.OnClickListener
{
	final ReaderSettingToast toast;
	KeyboardLightConfirmListener(ReaderSettingToast r)
	{
		super();
		toast=r;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppStorage.setBoolPref("keyboard_light_confirm", true);
	}
}
