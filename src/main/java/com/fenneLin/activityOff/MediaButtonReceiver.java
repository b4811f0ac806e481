/*
 * Handles media button broadcasts: it aborts the ordered broadcast and forwards each key release
 * to the TextReader found on the ActivityStack, if there is one.
 */
package com.fenneLin.activityOff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.fenneLin.service.ActivityStack;

public class MediaButtonReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
		{
			// Aborts before the key event is checked, so lower-priority receivers never see a
			// media button broadcast, even one with no key event.
			abortBroadcast();
			KeyEvent ke = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if(ke != null)
			{
				// Forwards only ACTION_UP, so one press-and-release reaches onMediaKey once.
				boolean released = (ke.getAction()==KeyEvent.ACTION_UP);
				if(released)
				{
					ActivityStack.getInstance();
					TextReader tr = (TextReader)ActivityStack.findActivity(TextReader.class);
					if(tr != null)
					{
						tr.onMediaKey(ke.getKeyCode());
					}
				}
			}
		}
	}
}
