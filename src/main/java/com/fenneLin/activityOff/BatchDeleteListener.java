/*
 * Runs when a batch delete of read records is confirmed. It passes the selected records and the
 * delete-file checkbox state to AppStorage. Only if that succeeds does it drop the entries from
 * shelf.books, refresh the shelf, and reload the file manager directory when files went too.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.fenneLin.importer.AppStorage;
import com.fenneLin.service.ActivityStack;

import java.util.List;
import java.util.Map;

final class BatchDeleteListener implements DialogInterface.OnClickListener{
	final Bookshelf shelf;
	private final List selectItems;
	private final CheckBox deleteFile;
	private final boolean selectAll;
	BatchDeleteListener(Bookshelf shelf,List selectItems, CheckBox deleteFile,boolean selectAll){
		this.shelf = shelf;
		this.selectItems = selectItems;
		this.deleteFile = deleteFile;
		this.selectAll = selectAll;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean del = deleteFile.isChecked();
		if(AppStorage.deleteReadRecords(selectItems,del)){
			if(selectAll){
				shelf.books.clear();
			}else{
				// remove from the end so earlier indices stay valid
				for(int i=selectItems.size()-1;i>=0;i--){
					// ui_delindex holds the item's position in shelf.books. Unboxing it to an int
					// makes remove take a position, not an object. The backward loop needs
					// selectItems in ascending index order.
					int index = (Integer)((Map)selectItems.get(i)).get("ui_delindex");
					shelf.books.remove(index);
				}
			}
			shelf.refreshAdapter();
			// Once the shelf is empty, toggleToolbar(true) runs.
			if(shelf.books.size()<=0){
				shelf.toggleToolbar(true);
			}
			if(del){
				Fileman fileman = (Fileman)ActivityStack.getInstance().findActivity(Fileman.class);
				if (fileman != null) {
					fileman.reloadDirectory(true);
				}
			}
		}
	}

}
