package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class SystemSettingClickListener implements DialogInterface.OnClickListener
{
	final SystemSetting setting;
	SystemSettingClickListener(SystemSetting s)
	{
		super();
		setting=s;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Any dialog button runs initAppInfo, since which is ignored.
		setting.initAppInfo();
	}
}
