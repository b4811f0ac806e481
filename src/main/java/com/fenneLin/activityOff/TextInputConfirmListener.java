/*
 * Reads the dialog's text when confirmed and, if it is non-empty, passes it to
 * Bookshelf.fetchCover. Empty input does nothing.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.EditText;

final class TextInputConfirmListener implements DialogInterface.OnClickListener{
	private final EditText editText;
	final Bookshelf shelf;
	TextInputConfirmListener(Bookshelf shelf,EditText editText){
		this.shelf = shelf;
		this.editText = editText;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String title = editText.getText().toString();
		if (title != null && title.length() > 0) {
			Bookshelf.fetchCover(shelf, title);
		}
	}

}
