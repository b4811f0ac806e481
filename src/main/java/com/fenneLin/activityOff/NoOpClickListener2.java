package com.fenneLin.activityOff;

import android.content.DialogInterface;

/**
 * Button handler that does nothing, so the dialog only closes.
 */
final class NoOpClickListener2 implements DialogInterface.OnClickListener
{
	final SystemSetting setting;
	NoOpClickListener2(SystemSetting s)
	{
		super();
		setting=s;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{}
}
