/*
 * Keeps the settings screen it was built with, though onClick reads nothing from it and changes no
 * state.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

/**
 * Button handler that does nothing, so the dialog only closes.
 */
final class RestoreCancelClickListener implements DialogInterface.OnClickListener
{
	final SystemSetting setting;
	RestoreCancelClickListener(SystemSetting s)
	{
		super();
		setting=s;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{}
}
