/*
 * Cancel-side handler of a file manager dialog; it keeps the file manager listener it was made
 * with but takes no action of its own on click.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class DeleteAllCancelClickListener
    implements android.content.DialogInterface.OnClickListener {

	DeleteAllCancelClickListener(FilemanActionListener listener) {
		super();
		this.menuListener = listener;
	}

	/**
	 * Does nothing. The AlertDialog button dismisses the dialog by itself.
	 */
	public final void onClick(DialogInterface dialog, int which)
    {
    }

	final com.fenneLin.activityOff.FilemanActionListener menuListener;
}
