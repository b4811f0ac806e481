/*
 * Confirms the new-entry dialog of the file manager, creating a file or a directory, as isDir
 * chooses, under the current path with the typed name.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.EditText;

final class NewEntryClickListener implements android.content.DialogInterface.OnClickListener {

	NewEntryClickListener(Fileman fileman, EditText edittext, boolean flag) {
		this.fileman = fileman;
		inputText = edittext;
		isDir = flag;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The name is used exactly as typed. Because && short-circuits, createEntry runs only
		// after both emptiness checks pass, so a blank field creates nothing.
		String inputname = inputText.getText().toString();
		// Empty names are skipped. On success the name is kept as currentFileName before the
		// directory is reloaded.
		if(inputname != null && inputname.length() > 0 && fileman.fileModel.createEntry(fileman.currentPath, inputname, isDir)) {
			fileman.currentFileName = inputname;
			Fileman.refreshView(fileman);
		}
	}

	final Fileman fileman;
	private final EditText inputText;
	private final boolean isDir;

}
