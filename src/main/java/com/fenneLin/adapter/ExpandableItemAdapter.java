/*
 * Feeds an ExpandableListView from an ExpandableGroupData: group calls read source.groups, and
 * child calls read the list stored at the same index in source.children. Each row view is inflated
 * once from a fixed group or child layout. It gets a holder from source.createHolder, kept as the
 * view's tag, and is rebound through bindData on every call, so recycled views reuse their holder.
 * Ids are simply the positions.
 */
package com.fenneLin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.fenneLin.activityOff.R;

import java.util.List;

public final class ExpandableItemAdapter extends BaseExpandableListAdapter
{

	private LayoutInflater inflater;
	protected ExpandableGroupData source;
	private int groupLayoutId, childLayoutId;

	public ExpandableItemAdapter(final ExpandableGroupData source)
	{
		this.groupLayoutId = R.layout.expandable_list_toolbar_item_group;
		this.childLayoutId = R.layout.expandable_list_toolbar_item_child;
		this.source = source;
		inflater = LayoutInflater.from(this.source.context);
	}

	public final Object getChild(final int groupPosition, final int childPosition)
	{
		// children holds one list per group, so the outer get picks the group's list and the inner
		// get the child; for example, group 1, child 2 reads children[1][2].
		return ((List) source.children.get(groupPosition)).get(childPosition);
	}

	public final long getChildId(final int groupPosition, final int childPosition)
	{
		return childPosition;
	}

	public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
			final View convertView, final ViewGroup parent)
	{
		ExpandableHolderFactory vh;
		View v = convertView;

		// A null convertView means no recycled row is available; only then is a layout inflated
		// and a holder created, so later reuse finds the holder in the tag.
		if (v == null)
		{
			v = inflater.inflate(childLayoutId, parent, false);
			vh = source.createHolder(v, false);
			v.setTag(vh);
		}
		else
		{
			vh = (ExpandableHolderFactory) v.getTag();
		}

		vh.bindData(getChild(groupPosition, childPosition), false);

		return v;
	}

	public final int getChildrenCount(final int groupPosition)
	{
		List children = (List) source.children.get(groupPosition);
		// A group whose entry in children is null reports zero children instead of failing.
		return children == null ? 0 : children.size();
	}

	public final Object getGroup(final int groupPosition)
	{
		return source.groups.get(groupPosition);
	}

	public final int getGroupCount()
	{
		return source.groups.size();
	}

	public final long getGroupId(final int groupPosition)
	{
		return groupPosition;
	}

	public final View getGroupView(final int groupPosition, final boolean expand, final View convertView,
			final ViewGroup parent)
	{
		ExpandableGroupData vh;
		View v = convertView;

		if (v == null)
		{
			v = inflater.inflate(groupLayoutId, parent, false);
			vh = source.createHolder(v, true);
			v.setTag(vh);
		}
		else
		{
			vh = (ExpandableGroupData) v.getTag();
		}

		vh.bindData(getGroup(groupPosition), true);
		return v;
	}

	public final boolean hasStableIds()
	{
		return true;
	}

	public final boolean isChildSelectable(final int groupPosition, final int childPosition)
	{
		return true;
	}

}
