/*
 * Deletes a skin on a long press in the settings skin list and keeps the shown list in step with
 * storage.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.importer.AppStorage;

import java.util.List;

final class SkinItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final SystemSetting setting;
	private final List<String> items;
	private final ItemAdapter adapter;
	SkinItemLongClickListener(SystemSetting s,List<String> l, ItemAdapter i)
	{
		super();
		setting=s;
		items=l;
		adapter=i;
	}
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position must index the same skin in AppStorage and in items. The row is removed
		// only if the delete succeeds. Returning true consumes the long click.
		if (AppStorage.deleteSkin(position))
		{
			// An int index selects List.remove(int), not remove(Object); the adapter is told
			// afterwards so the row disappears.
			items.remove(position);
			adapter.notifyDataSetChanged();
		}
		return true;
	}
}
