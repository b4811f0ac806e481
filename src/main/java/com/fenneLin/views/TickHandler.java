/*
 * Runs automatic page turning: each message asks the owning PageView to advance, and the handler
 * re-posts itself while that call returns true.
 */
package com.fenneLin.views;

import android.os.Handler;
import android.os.Message;

import com.fenneLin.importer.ReaderSettings;

final class TickHandler extends Handler {
	final PageView owner;
	TickHandler(PageView v) { owner=v; }
	
	@Override
	public final void handleMessage(Message msg) {
		// The message code is the current autoReadType, and the delay is looked up by that same
		// type.
		if (owner.autoTurnTick()) sendEmptyMessageDelayed(ReaderSettings.autoReadType, ReaderSettings.autoReadDelay[ReaderSettings.autoReadType]);
	}
}
