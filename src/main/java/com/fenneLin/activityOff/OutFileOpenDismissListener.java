/*
 * Closes the OutFileOpen activity whenever the dialog it listens to is dismissed, whatever caused
 * the dismissal.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class OutFileOpenDismissListener implements DialogInterface.OnDismissListener
{
	final OutFileOpen activity;
	OutFileOpenDismissListener(OutFileOpen a)
	{
		super();
		activity=a;
	}
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		activity.finish();
	}
}
