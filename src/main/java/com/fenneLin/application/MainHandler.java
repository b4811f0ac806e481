/*
 * Handles main-thread messages: code 3 calls MyApplication.exit again so exit can retry; other
 * codes are ignored.
 */
package com.fenneLin.application;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
	MainHandler(final MyApplication app) {
		super();
		this.app = app;
	}

	public final void handleMessage(final Message message) {
		switch (message.what) {
		default:
			break;
		case 3:
			app.exit();
			break;
		}
	}

	final MyApplication app;
}
