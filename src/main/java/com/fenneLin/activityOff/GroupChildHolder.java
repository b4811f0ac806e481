/*
 * View holder for an expandable list whose rows are either groups or children. createHolder finds
 * a different set of views depending on isGroupView, and the views of the other kind stay null.
 * bindData must therefore get the same flag the holder was created with. Rows are filled from maps
 * keyed group_name, group_imageid and group_tail, or child_name and child_tail_imageid.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.adapter.ExpandableGroupData;

import java.util.List;
import java.util.Map;

final class GroupChildHolder extends ExpandableGroupData
{
	private TextView groupNameView, groupTailView;
	private ImageView groupIcon, childTailIcon;
	private TextView childNameView;
	/**
	 * Used by createHolder for per-row holders, which need no context or data.
	 */
	public GroupChildHolder()
	{
		super(null, null, null);
	}
	public GroupChildHolder(Context context, List<?> groupData, List<?> childData)
	{
		super(context, groupData, childData);
	}
	@Override
	public final ExpandableGroupData createHolder(View v, boolean isGroupView)
	{
		GroupChildHolder holder = new GroupChildHolder();
		if (isGroupView)
		{
			holder.groupNameView = (TextView) v.findViewById(R.id.group_tv);
			holder.groupIcon = (ImageView) v.findViewById(R.id.group_iv);
			holder.groupTailView = (TextView) v.findViewById(R.id.grouptail_tv);
		}
		else
		{
			holder.childNameView = (TextView) v.findViewById(R.id.child_tv);
			holder.childTailIcon = (ImageView) v.findViewById(R.id.child_tail_iv);
		}
		return holder;
	}
	@Override
	public final void bindData(Object data, boolean isGroupView)
	{
		@SuppressWarnings("unchecked")
		Map<String, Object> cdata = (Map<String, Object>) data;
		if (isGroupView)
		{
			// group_name is required; if the key is missing, toString throws.
			groupNameView.setText(cdata.get("group_name").toString());
			Object o = cdata.get("group_imageid");
			// The icon and tail text are optional: a missing entry sets resource 0 or empty text,
			// which clears whatever a recycled view showed before.
			if (o != null)
				groupIcon.setImageResource((Integer) o);
			else
				groupIcon.setImageResource(0);
			o = cdata.get("group_tail");
			if (o != null)
				groupTailView.setText(o.toString());
			else
				groupTailView.setText("");
		}
		else
		{
			// child_name is required in the same way; a missing child icon also falls back to
			// resource 0.
			childNameView.setText(cdata.get("child_name").toString());
			Object o = cdata.get("child_tail_imageid");
			if (o != null)
				childTailIcon.setImageResource((Integer) o);
			else
				childTailIcon.setImageResource(0);
		}
	}
}
