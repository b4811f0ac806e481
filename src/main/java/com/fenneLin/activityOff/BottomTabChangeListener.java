/*
 * Keeps the bottom tab bar's current-tab field in step with the selected tab tag and closes the
 * toolbar of whichever list screens are not being shown.
 */
package com.fenneLin.activityOff;

import android.widget.TabHost;

final class BottomTabChangeListener implements TabHost.OnTabChangeListener {
	final BottomTab tab;

	BottomTabChangeListener(final BottomTab tab) {
		this.tab = tab;
	}

	@Override
	public final void onTabChanged(final String tag) {
		if (tag.equalsIgnoreCase("TAB_SETTING")) {
			tab.currentTab = BottomTab.tabSetting;
			if (Bookshelf.getInstance().isToolbarVisible())
				Bookshelf.getInstance().toggleToolbar(false);
			if (Fileman.getInstance().isToolbarShown())
				Fileman.getInstance().toggleToolbar(false);
		} else if (tag.equalsIgnoreCase("TAB_BOOKSHELF")) {
			tab.currentTab = BottomTab.tabBookshelf;
			if (Fileman.getInstance().isToolbarShown())
				Fileman.getInstance().toggleToolbar(false);
		} else {
			// Any tag other than the two above, compared case-insensitively, is taken as the file
			// manager tab.
			tab.currentTab = BottomTab.tabFileman;
			if (Bookshelf.getInstance().isToolbarVisible())
				Bookshelf.getInstance().toggleToolbar(false);
		}
	}
}
