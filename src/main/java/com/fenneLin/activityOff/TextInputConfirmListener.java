package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.text.Editable;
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
		Editable editable = editText.getText();
		String filter = editable.toString();
		// Empty input leaves the current filter in place. Any non-empty text is applied, even
		// spaces only.
		if (filter != null && filter.length() > 0) {
			Bookshelf.fetchCover(shelf, filter);
		}
	}

}
