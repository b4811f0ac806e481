package com.fenneLin.activityOff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Starts as mounted, so the first mount broadcast is not reported. Static: the manifest
	 * creates a new receiver for every broadcast.
	 */
	private static boolean mounted = true;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any action other than a mount counts as removal. Fileman is notified only when the state
		// flips.
		if (intent.getAction().startsWith(Intent.ACTION_MEDIA_MOUNTED))
		{
			if(!mounted)
			{
				mounted = true;
				if (Fileman.getInstance() != null) Fileman.getInstance().onSdcardStateChanged(mounted);
			}
		} 
		else
		{
			if(mounted)
			{
				mounted = false;
				if (Fileman.getInstance() != null) Fileman.getInstance().onSdcardStateChanged(mounted);
			}
		}
	}
}
