/*
 * Rename confirm handler. It reads the typed name and asks fileman.fileModel to rename the entry
 * at the stored index. On success, it writes the name into the shown row's map, refreshes the
 * adapter of whichever view is active and shows a toast.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Map;

final class RenameClickListener implements android.content.DialogInterface.OnClickListener {

	RenameClickListener(Fileman fileman, EditText edittext, int i) {
		this.fileman = fileman;
		nameInput = edittext;
		renameIndex = i;
	}

	public final void onClick(DialogInterface dialog, int which) {
		String newName = nameInput.getText().toString();
		// An empty name or a failed renameFile leaves the list untouched and shows no message.
		if(newName != null && newName.length() > 0 && fileman.fileModel.renameFile(renameIndex, newName)) {
			int itemIndex = renameIndex;
			// renameIndex counts model entries, while items has an extra parent row at 0 below the
			// root. For example, renameIndex 2 in a subfolder updates items entry 3.
			if(!fileman.isRoot())
				++itemIndex;
			((Map)fileman.items.get(itemIndex)).put("name", newName);
			BaseAdapter adapter;
			if(Fileman.isListMode())
				adapter = (BaseAdapter)fileman.listView.getAdapter();
			else
				adapter = (BaseAdapter)fileman.gridView.getAdapter();
			// The active view may have no adapter set yet, so the refresh is skipped in that case.
			if(adapter != null)
				adapter.notifyDataSetChanged();
			Toast.makeText(fileman.getBaseContext(), R.string.rename_success, Toast.LENGTH_SHORT).show();
		}
	}
	
	final Fileman fileman;
	private final EditText nameInput;
	private final int renameIndex;

}
