/*
 * Sets shelf.searchDialog to null once the dialog is dismissed, so the shelf drops the closed
 * dialog.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener{
	final Bookshelf shelf;
	DialogDismissListener(Bookshelf shelf){
		this.shelf = shelf;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		shelf.searchDialog = null;
	}

}
