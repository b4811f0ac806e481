/*
 * Applies the skin tapped in the settings skin list. It takes the skin name from the row's text
 * rather than from the position, so the order of the list does not matter.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.application.MyApplication;

final class SkinItemClickListener implements AdapterView.OnItemClickListener
{
	final SystemSetting setting;
	SkinItemClickListener(SystemSetting s)
	{
		super();
		setting=s;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row must be a RelativeLayout whose first child is a TextView. Its text is passed to
		// changeSkin as the skin name.
		TextView tv = (TextView) ((RelativeLayout) view).getChildAt(0);
		// The getInstance result is dropped; changeSkin is static.
		MyApplication.getInstance();
		MyApplication.changeSkin(tv.getText().toString());
	}
}
