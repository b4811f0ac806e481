package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class FilemanGridItemClickListener implements AdapterView.OnItemClickListener
{
	public final void onItemClick(AdapterView<?> arg0, View arg1, int itemIndex, long arg3)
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
