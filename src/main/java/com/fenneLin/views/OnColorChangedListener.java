/*
 * Callback that receives an int color each time one is chosen.
 */
package com.fenneLin.views;

public interface OnColorChangedListener {
	public abstract void onColorChanged(int color);
}
