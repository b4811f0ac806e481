package com.fenneLin.views;

/**
 * Receives the scrolling flag plus the collapsed and expansion values.
 */
public interface OnStateChangeListener {
	public abstract void onStateChanged(boolean scrolling,int collapsed,int Expansion);
}
