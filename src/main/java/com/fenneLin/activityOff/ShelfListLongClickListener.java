/*
 * Long-press handler for the shelf list. Which book dialog appears depends only on whether the
 * toolbar is visible, not on check mode, unlike the grid handler, and the press is always
 * consumed.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class ShelfListLongClickListener implements AdapterView.OnItemLongClickListener{
	final Bookshelf shelf;
	ShelfListLongClickListener(Bookshelf shelf){
		this.shelf = shelf;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {

		// With the toolbar showing, a long press shows the book's name and progress instead of opening its menu.
		// Returning true consumes the press.
		if(shelf.isToolbarVisible()){
			Bookshelf.showBookInfo(shelf, position);
		}else{
			Bookshelf.showBookMenu(shelf, position);
		}
		return true;
	}
}
