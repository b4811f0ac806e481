/*
 * Opens the file manager's item menu on a long press of a grid item, unless check mode is on or
 * the item is the parent entry. Example: outside the root, index 0 gets no menu while index 1
 * does.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class FilemanGridItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int itemIndex, long id)
	{
		// Unlike FilemanItemLongClickListener, check mode suppresses the menu instead of toggling
		// marks. The parent row never gets a menu.
		if(!fileman.checkMode && (fileman.isRoot() || itemIndex != 0))
			Fileman.showItemMenu(fileman, itemIndex);
		// Consumes the long press so no item click follows.
		return true;
	}
	
	FilemanGridItemLongClickListener(Fileman fileman) {
		super();
		this.fileman = fileman;
	}

	final Fileman fileman;
}
