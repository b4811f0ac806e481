/*
 * Confirm handler for leaving the app: it finishes the BottomTab activity first, then calls the
 * application-wide exit routine.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

import com.fenneLin.application.MyApplication;

final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	final BottomTab tab;
	ExitConfirmListener(BottomTab tab)
	{
		this.tab = tab;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		tab.finish();
		MyApplication.getInstance().exit();
	}
}
