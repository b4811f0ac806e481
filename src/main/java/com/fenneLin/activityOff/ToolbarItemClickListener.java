/*
 * Toolbar item click handler that sends a command based on the tapped position to the TextReader
 * on the activity stack, then closes the toolbar.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

import com.fenneLin.service.ActivityStack;

final class ToolbarItemClickListener implements AdapterView.OnItemClickListener
{
	final GeneralTipToolbar toolbar;
	ToolbarItemClickListener(GeneralTipToolbar t)
	{
		super();
		toolbar=t;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ActivityStack.getInstance();
		((TextReader) ActivityStack.findActivity(TextReader.class)).dispatchToTop(41 + position);
		toolbar.finish();
	}
}
