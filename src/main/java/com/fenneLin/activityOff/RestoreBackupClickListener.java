/*
 * Settings dialog button handler that hands restoreBackup the same settings screen that was passed
 * in when the listener was built.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class RestoreBackupClickListener implements DialogInterface.OnClickListener
{
	final SystemSetting setting;
	RestoreBackupClickListener(SystemSetting s)
	{
		super();
		setting=s;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Any dialog button runs restoreBackup, since which is ignored.
		SystemSetting.restoreBackup(setting);
	}
}
