/*
 * Broadcast receiver bound to one FTP service; any broadcast it gets, whatever the intent, makes
 * that service stop itself.
 */
package com.fenneLin.activityOff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the FTP service when the storage it serves is unmounted.
 */
final class UnmountReceiver extends BroadcastReceiver
{
	final FTPServerService service;
	UnmountReceiver(FTPServerService s)
	{
		super();
		service=s;
	}
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		service.stopSelf();
	}
}
