/*
 * When the broadcast arrives, calls the reader's onDestroy directly to run its cleanup; this call
 * by itself does not finish the activity.
 */
package com.fenneLin.activityOff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//阅读器注销
final class ReaderDestroyReceiver extends BroadcastReceiver {
    final TextReader reader;

    ReaderDestroyReceiver(TextReader textReader)
    {
        super();
        reader = textReader;
    }

	@Override
	public final void onReceive(Context context, Intent intent)
	{
        reader.onDestroy();
    }

}
