package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class BottomTabHomeListener implements DialogInterface.OnClickListener
{
	final SystemSetting setting;
	BottomTabHomeListener(SystemSetting s)
	{
		super();
		setting=s;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		BottomTab.getInstance();
		// Any button switches the bottom tab host to tab 0.
		BottomTab.getTabHost().setCurrentTab(0);
	}
}
