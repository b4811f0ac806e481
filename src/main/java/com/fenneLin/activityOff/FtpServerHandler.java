package com.fenneLin.activityOff;

import android.os.Handler;
import android.os.Message;

final class FtpServerHandler extends Handler
{
	final FtpServer server;
	FtpServerHandler(FtpServer s)
	{
		super();
		server=s;
	}
	@Override
	public final void handleMessage(Message msg)
	{
		// What 0 drops any queued duplicates and then refreshes the FTP URL. What 1 only clears
		// queued messages.
		switch(msg.what)
		{
		case 0:
			removeMessages(0);
			FtpServer.updateUi(server);
			break;
		case 1:
			removeMessages(1);
			break;
		}
	}
}
