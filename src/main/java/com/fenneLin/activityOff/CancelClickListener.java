/*
 * Dialog click listener that stores a BottomTab but runs no code when its button is clicked.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
	final BottomTab tab;
	CancelClickListener(BottomTab tab)
	{
		this.tab = tab;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which){}
}
