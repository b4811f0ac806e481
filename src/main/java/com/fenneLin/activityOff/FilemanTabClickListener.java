/*
 * Dialog button handler, built from the settings screen, that changes the bottom tab selection.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class FilemanTabClickListener implements DialogInterface.OnClickListener
{
	final SystemSetting setting;
	FilemanTabClickListener(SystemSetting s)
	{
		super();
		setting=s;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The instance is fetched first and its result dropped; only the static tab host is used.
		BottomTab.getInstance();
		// Any button switches the bottom tab host to tab 0.
		BottomTab.getTabHost().setCurrentTab(0);
	}
}
