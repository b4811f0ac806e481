/*
 * Dialog button handler that launches the FileSearchResult activity through ActivityStack,
 * whichever button was pressed.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

import com.fenneLin.service.ActivityStack;

final class ClearSearchResultClickListener implements DialogInterface.OnClickListener {
	ClearSearchResultClickListener(Fileman fileman) {
		super();
		this.fileman = fileman;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ActivityStack.getInstance().launchAndReturnCurrent(com.fenneLin.activityOff.FileSearchResult.class);
	}

	final Fileman fileman;
}
