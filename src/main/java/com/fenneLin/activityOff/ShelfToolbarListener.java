/*
 * Turns picks in the shelf toolbar's two-level menu into bookshelf actions. firstMenu tells a
 * top-level pick from a submenu pick. For submenu picks, firstPosition names the parent entry and
 * secondPosition the child.
 */
package com.fenneLin.activityOff;

import android.widget.Toast;

import com.fenneLin.views.OnStateChangeListener;

final class ShelfToolbarListener implements OnStateChangeListener{
	final Bookshelf shelf;
	ShelfToolbarListener(Bookshelf shelf){
		this.shelf = shelf;
	}
	@Override
	public void onStateChanged(boolean firstMenu, int firstPosition,
			int secondPosition) {
		// First-level entries: 0 check all, 1 share, 2 delete, 4 search, 5 deleteChecked(true).
		// Share and delete outside check mode only enter it, so the user marks books first.
		if(firstMenu){
			switch(firstPosition){
			case 0:
				shelf.toggleCheckAll();
				// refreshMarkItem follows toggleCheckAll so that the mark display shows the new
				// check state.
				Bookshelf.refreshMarkItem(shelf);
				break;
			case 1:
				// First press: enterCheckMode returns true and nothing else happens. A later press
				// with books marked shares them, and a true result from shareCheckedBooks then
				// leaves check mode.
				if(!Bookshelf.enterCheckMode(shelf)){
					if(shelf.shareCheckedBooks()){
						Bookshelf.exitCheckMode(shelf);
					}else{
						Toast.makeText(shelf, "请先选择要分享的文件", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 2:
				if(!Bookshelf.enterCheckMode(shelf)){
					if(shelf.deleteChecked(false)){
						Bookshelf.exitCheckMode(shelf);
					}else{
						Toast.makeText(shelf, "请先选择要删除的文件", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 4:
				shelf.showSearchDialog();
				break;
			// Unlike entry 2, this does not enter check mode and shows no hint when nothing is
			// checked.
			case 5:
				if(shelf.deleteChecked(true)){
					Bookshelf.exitCheckMode(shelf);
				}
				break;
			}
		}else{
			// Entries under menu 0 pass -1 or -2 to toggleItemCheck; -2 is sent only in check
			// mode.
			if(firstPosition == 0){
				switch(secondPosition){
				case 0:
					Bookshelf.toggleItemCheck(shelf, -1);
					break;
				case 1:
					if(shelf.checkMode)
						Bookshelf.toggleItemCheck(shelf, -2);
					break;
				default:
					break;
				}
			}else if (firstPosition == 3){	//sort list
				// Submenu entry 3 hands the child index straight to sortAndRefresh as the sort
				// choice.
				Bookshelf.sortAndRefresh(shelf, secondPosition);
			}
		}
	}

}
