/*
 * Confirms clearing every bookmark of the manager's file.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.fenneLin.importer.AppStorage;

final class ClearBookmarksListener implements DialogInterface.OnClickListener {
	final BookmarkManager manager;
	
	ClearBookmarksListener(BookmarkManager bookmarkManager)
	{
		manager = bookmarkManager;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The in-memory list is cleared and the list view refreshed only when deleteBookmark with
		// index -1 returns true.
		if (AppStorage.deleteBookmark(manager.fileName, -1)) {
			manager.bookmarks.clear();
			((BaseAdapter)manager.listView.getAdapter()).notifyDataSetChanged();
		}
	}

}
