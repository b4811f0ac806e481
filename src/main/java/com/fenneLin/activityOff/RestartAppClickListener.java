/*
 * Dialog handler that reloads the stored settings, finishes the current BottomTab and starts a
 * fresh BottomTab from the application context. Settings are reloaded before the new instance is
 * launched.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenneLin.application.MyApplication;
import com.fenneLin.importer.AppStorage;

final class RestartAppClickListener implements DialogInterface.OnClickListener
{
	final BottomTab tab;
	RestartAppClickListener(BottomTab tab)
	{
		this.tab = tab;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppStorage.loadSettings();
		tab.finish();
		tab.startActivity(new Intent(MyApplication.getInstance(),BottomTab.class));
	}
}
