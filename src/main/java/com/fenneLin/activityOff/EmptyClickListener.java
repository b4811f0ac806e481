/*
 * A dialog button listener that does nothing on click, so pressing the button only closes the
 * dialog.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener{
	final Bookshelf shelf;
	EmptyClickListener(Bookshelf shelf){
		this.shelf = shelf;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
