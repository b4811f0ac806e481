/*
 * Colours each preference row with the skin's colours as the row is added to the settings list.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.application.SkinManager;

final class SettingHierarchyListener implements ViewGroup.OnHierarchyChangeListener
{
	final SystemSetting setting;
	SettingHierarchyListener(SystemSetting s)
	{
		super();
		setting=s;
	}
	@Override
	public final void onChildViewAdded(View parent, View child)
	{
		// Only LinearLayout children count as rows. Each one must contain the platform title and
		// summary views, which get skin colours 2 and 3; without them, the cast or setTextColor
		// call fails.
		if (child instanceof LinearLayout)
		{
			((TextView) child.findViewById(android.R.id.title)).setTextColor(SkinManager.getInstance().colors[2]);
			((TextView) child.findViewById(android.R.id.summary)).setTextColor(SkinManager.getInstance().colors[3]);
		}
	}
	@Override
	public final void onChildViewRemoved(View parent, View child)
	{}
}
