/*
 * Dialog click listener bound to a BottomTab whose onClick body is empty, so the click has no
 * effect here.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener
{
	final BottomTab tab;
	IgnoreClickListener(BottomTab tab)
	{
		this.tab = tab;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which){}
}
