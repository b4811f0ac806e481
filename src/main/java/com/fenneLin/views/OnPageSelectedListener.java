/*
 * Callback that receives a page number with its newly and previously selected indices.
 */
package com.fenneLin.views;

public interface OnPageSelectedListener {
	public abstract void onPageSelected(int page,int selectedIndex,int lastIndex);
}
