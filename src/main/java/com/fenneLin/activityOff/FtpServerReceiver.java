package com.fenneLin.activityOff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FtpServerReceiver extends BroadcastReceiver
{
	final FtpServer server;
	FtpServerReceiver(FtpServer s)
	{
		super();
		server=s;
	}
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Every broadcast this receiver gets refreshes the FTP URL; the intent is not read.
		FtpServer.updateUi(server);
	}
}
