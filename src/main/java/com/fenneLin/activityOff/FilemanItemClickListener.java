/*
 * Handles row clicks in Fileman. In check mode, the clicked row's check state changes. Otherwise,
 * row 0 below the root goes to the parent folder, and any other row is opened.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

	final class FilemanItemClickListener implements AdapterView.OnItemClickListener
	{
		public final void onItemClick(AdapterView<?> parent, View view, int itemIndex, long id)
		{
			if(fileman.checkMode)
			{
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
		
		FilemanItemClickListener(Fileman fileman) {
			super();
			this.fileman = fileman;
		}

		final Fileman fileman;
	}
