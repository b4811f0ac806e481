/*
 * When confirmed, deletes the read record of the book at position in shelf.books. It passes false
 * where BatchDeleteListener passes the delete-file checkbox state.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.fenneLin.importer.AppStorage;

import java.util.Map;

final class SingleDeleteListener implements DialogInterface.OnClickListener{
	final Bookshelf shelf;
	private final int position;
	SingleDeleteListener(Bookshelf shelf,int position){
		this.shelf = shelf;
		this.position = position;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Map item = (Map)(shelf.books.get(position));
		if(AppStorage.deleteReadRecord((String)item.get("file_fullname"), 
				false)){
			// Only if the delete succeeded are the entry removed and the visible view's adapter
			// notified. position must still index the same book.
			shelf.books.remove(position);
			if(Bookshelf.isListMode()){
				((BaseAdapter)shelf.bookListView.getAdapter()).notifyDataSetChanged();
			}else{
				((BaseAdapter)shelf.bookGridView.getAdapter()).notifyDataSetChanged();
			}
		}
		
	}

}
