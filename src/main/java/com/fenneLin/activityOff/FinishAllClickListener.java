/*
 * Dialog handler that finishes a second given activity, then the BottomTab, and only then calls
 * the application's exit method, so both screens are closed before the app-level exit runs.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenneLin.application.MyApplication;

final class FinishAllClickListener implements DialogInterface.OnClickListener
{
	private final Activity activity;
	final BottomTab tab;
	FinishAllClickListener(BottomTab tab,Activity activity)
	{
		this.tab = tab;
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
		tab.finish();
		MyApplication.getInstance().exit();
	}
}
