package com.fenneLin.views;

/**
 * Receives a toolbar click: whether a group row was clicked, the group position, and the child
 * position (-1 for a group click).
 */
public interface OnStateChangeListener {
	public abstract void onStateChanged(boolean isGroup,int groupPosition,int childPosition);
}
