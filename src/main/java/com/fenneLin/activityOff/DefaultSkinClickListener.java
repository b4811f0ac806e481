/*
 * Handles a settings dialog button by putting the application's skin back to its default,
 * whichever button was pressed.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class DefaultSkinClickListener implements DialogInterface.OnClickListener
{
	final SystemSetting setting;
	DefaultSkinClickListener(SystemSetting s)
	{
		super();
		setting=s;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Calls the static restoreDefaultSkin; the button and setting go unused.
		SystemSetting.restoreDefaultSkin();
	}
}
