/*
 * Holds the context, group list and per-group child lists that an expandable adapter reads, while
 * subclasses supply holder creation and binding.
 */
package com.fenneLin.adapter;

import android.content.Context;

import java.util.List;

public abstract class ExpandableGroupData implements ExpandableHolderFactory
{

	public Context context;
	public List groups;
	public List children;

	public ExpandableGroupData(final Context context, final List groupData, final List childData)
	{
		this.context = context;
		groups = groupData;
		children = childData;
	}

}
