package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Side toolbar list of Fileman, FileSearchResult and Bookshelf. Group 0 is the mark group in all
 * three screens. A group click is reported as onStateChanged(true, group, -1) and still expands or
 * collapses the group; a child click as onStateChanged(false, group, child).
 */
public class ExpandableListViewExt extends ExpandableListView
		implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	private OnStateChangeListener listener;

	public ExpandableListViewExt(Context context) {
		super(context);
		init();
	}

	public ExpandableListViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnGroupClickListener(this);
		setOnChildClickListener(this);
	}

	public final void setToolbarListener(OnStateChangeListener listener) {
		this.listener = listener;
	}

	/** 展开标记组 */
	public final void expandToolbarGroup() {
		expandGroup(0);
	}

	/** 收起标记组 */
	public final void collapseToolbarGroup() {
		collapseGroup(0);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (listener != null)
			listener.onStateChanged(true, groupPosition, -1);
		// The listener may expand or collapse group 0 itself, which leaves the position the list
		// looked up before this call stale; the group is toggled here on the current state.
		if (isGroupExpanded(groupPosition))
			collapseGroup(groupPosition);
		else
			expandGroup(groupPosition);
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if (listener != null)
			listener.onStateChanged(false, groupPosition, childPosition);
		return true;
	}
}
