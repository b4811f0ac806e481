/*
 * Handles taps on a table-of-contents row. The row's map supplies a position and an offset, which
 * go into an intent for TextReader. That intent is set as the activity result before the contents
 * screen finishes.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;
import java.util.Map;

final class ContentsItemClickListener implements AdapterView.OnItemClickListener
{
	final BookContentsManager manager;
	ContentsItemClickListener(BookContentsManager manager_)
	{
		manager = manager_;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Map<String, Object> target = (Map<String, Object>) manager.contents.get(position);
		// Rows with parenttitle set to true are skipped. A row without that key counts as a normal
		// entry, so its pos and offset values must be present for the unboxing below.
		if(!target.containsKey("parenttitle") || !(Boolean)target.get("parenttitle"))
		{
			Intent intent = new Intent(manager,TextReader.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pos", (Integer)target.get("pos"));
			bundle.putInt("offset", (Integer)target.get("offset"));
			intent.putExtras(bundle);
			manager.setResult(Activity.RESULT_OK, intent);
			manager.finish();
			// The exit animation is applied through reflection, and any exception is swallowed, so
			// the result and finish above stand either way.
			try{
				Method method = Activity.class.getMethod("overridePendingTransition", int.class, int.class);
				method.invoke(manager, 0, R.anim.translate_out_frombottom_anim);
			}
			catch(Exception e){};
		}
	}
}
