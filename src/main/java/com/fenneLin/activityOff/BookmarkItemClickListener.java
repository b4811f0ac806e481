/*
 * Item click handler for a bookmark list that hands each tap to the static
 * BookmarkManager.openBookmark, passing the manager instance supplied at construction.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class BookmarkItemClickListener implements AdapterView.OnItemClickListener
{
	final BookmarkManager manager;
	BookmarkItemClickListener(BookmarkManager b)
	{
		super();
		manager=b;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The list position goes straight to openBookmark.
		BookmarkManager.openBookmark(manager, position);
	}
}
