/*
 * Long-press handler for the shelf grid. It always consumes the press and does nothing in check
 * mode.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class ShelfGridLongClickListener implements AdapterView.OnItemLongClickListener{
	final Bookshelf shelf;
	ShelfGridLongClickListener(Bookshelf shelf){
		this.shelf = shelf;
	}
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// Outside check mode, records position and view for later cover actions, then shows the
		// menu. Always consumes the press.
		if(!shelf.checkMode){
			// Both fields are written before showBookMenu runs, so they already hold this item
			// while the menu is built.
			shelf.coverIndex = position;
			shelf.coverItemView = view;
			Bookshelf.showBookMenu(shelf, position);
		}
		return true;
	}

}
