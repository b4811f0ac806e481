/*
 * Deletes a custom theme on long-press. Themes whose sys entry is true are refused with a toast.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.importer.AppStorage;

import java.util.List;
import java.util.Map;

//长按删除自定义主题
final class ThemeLongClickListener implements AdapterView.OnItemLongClickListener {
    final TextReader reader;
    private final List themes;
    private final ItemAdapter adapter;

    ThemeLongClickListener(TextReader textReader, List list, ItemAdapter themeAdapter) 
    {
        reader = textReader;
        themes = list;
        adapter = themeAdapter;
    }
    
	@SuppressWarnings("unchecked")
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
        Map<?,?> val  = (Map<?,?>)(themes.get(position));
		if( !( (Boolean)val.get("sys") ) )
        {
			// The same position indexes both storage and the list, so the entry is removed and the
			// adapter notified only when storage reports success.
			if (AppStorage.deleteCustomTheme(position)) {
				themes.remove(position);
				adapter.notifyDataSetChanged();
				Toast.makeText(reader, "自定义主题被删除", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(reader, "系统主题不能被删除", Toast.LENGTH_SHORT).show();
		}
        // Returning true consumes the long-press, so no normal item click follows it.
        return true;
    }

}
