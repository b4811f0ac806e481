package com.fenneLin.views;

import android.view.View;

final class PageWrapper {
	FlingGallery gallery;
	private View view;
	private int pageIndex;

	public final int getScrollPosition() {
		return view.getScrollX();
	}

	/**
	 * Places the view at its base for toPage plus the shared offset.
	 */
	public final void setScrollOffset(int offset, int toPage) {
		int base = FlingGallery.access$200(gallery,pageIndex, toPage);
		view.scrollTo(base + offset, 0);
	}

	public final void focusView() {
		view.requestFocus();
	}
}
