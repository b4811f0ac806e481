/*
 * Dialog click listener that keeps a BottomTab reference, with an empty click handler, so pressing
 * the button runs nothing here.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
	final BottomTab tab;
	DismissClickListener(BottomTab tab)
	{
		this.tab = tab;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which){}
}
