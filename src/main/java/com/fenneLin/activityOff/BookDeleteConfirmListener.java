/*
 * Handles the confirm button of the delete dialog for one shelf entry. Storage drops the read
 * record, and also the file when the checkbox is ticked. The entry is then removed from the
 * shelf's book list, and the adapter of the current view mode is refreshed.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.fenneLin.importer.AppStorage;
import com.fenneLin.service.ActivityStack;

/**
 * Confirms deleting one read record. The shelf list and view change only when storage reports
 * success.
 */
final class BookDeleteConfirmListener implements DialogInterface.OnClickListener{
	private final String path;
	private final CheckBox deleteFile;
	private final int position;
	final ItemActionListener parent;
	BookDeleteConfirmListener(ItemActionListener parent,String path, CheckBox deleteFile, int position){
		this.parent = parent;
		this.path = path;
		this.deleteFile = deleteFile;
		this.position = position;
	} 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The checkbox is read at click time, not when the dialog was built, so the user's last
		// choice before confirming is the one that counts.
		boolean del = deleteFile.isChecked();
		if(AppStorage.deleteReadRecord(path, del)){
			// The position was fixed when the menu opened, so books must not have changed order
			// since.
			parent.shelf.books.remove(position);
			if(Bookshelf.isListMode()){
				((BaseAdapter)parent.shelf.bookListView.getAdapter()).notifyDataSetChanged();
			}else{
				((BaseAdapter)parent.shelf.bookGridView.getAdapter()).notifyDataSetChanged();
			}
			// When the file itself was deleted, an open file manager reloads its directory so the
			// file no longer shows there.
			if(del){
				Fileman fileman = (Fileman)ActivityStack.getInstance().findActivity(Fileman.class);
				if(fileman != null){
					fileman.reloadDirectory(true);
				}
			}
		}
		
	}

}
