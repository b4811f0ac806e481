/*
 * Long presses on any row except the parent entry (row 0 below the root) show the item's name
 * toast while the toolbar is up, or the item menu otherwise. Returning true marks every long
 * press, including on that row, as consumed.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class FilemanItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int itemIndex, long id)
	{
		if(fileman.isRoot() || itemIndex != 0)
		{
			if(fileman.isToolbarShown())
				Fileman.showNameToast(fileman, itemIndex);
			else
				Fileman.showItemMenu(fileman, itemIndex);
		}
		return true;
	}
	
	FilemanItemLongClickListener(Fileman fileman) {
		super();
		this.fileman = fileman;
	}

	final Fileman fileman;
}
