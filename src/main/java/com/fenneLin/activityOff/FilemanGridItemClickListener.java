/*
 * Routes taps on file manager grid items. In check mode it toggles marks; otherwise it moves to
 * the parent directory or opens the chosen entry. Positions are passed on unchanged, so they must
 * match the file manager's own item order.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class FilemanGridItemClickListener implements AdapterView.OnItemClickListener
{
	public final void onItemClick(AdapterView<?> parent, View view, int itemIndex, long id)
	{
		if(fileman.checkMode)
		{
			// In check mode every row toggles its mark. Otherwise row 0 outside the root is the
			// parent entry.
			Fileman.setCheckState(fileman, itemIndex);
		} else
		{
			if(itemIndex == 0 && !fileman.isRoot())
				fileman.goToParent();
			else
				Fileman.openItem(fileman, itemIndex);
			return;
		}
	}
	
	FilemanGridItemClickListener(Fileman fileman) {
		super();
		this.fileman = fileman;
	}

	final Fileman fileman;
}
