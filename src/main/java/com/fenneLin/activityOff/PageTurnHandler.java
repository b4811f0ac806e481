/*
 * Message handler tied to a ReaderOfUmdCartoon, running on the looper of the thread that creates
 * it, and turning pages on request.
 */
package com.fenneLin.activityOff;

import android.os.Handler;
import android.os.Message;

final class PageTurnHandler extends Handler
{
	final ReaderOfUmdCartoon cartoon;
	PageTurnHandler(ReaderOfUmdCartoon c)
	{
		super();
		cartoon=c;
	}
	@Override
	public final void handleMessage(Message msg)
	{
		// Only what 100 is handled, by calling loadPage(true).
		if (msg.what == 100)
			cartoon.loadPage(true);
	}
}
