/*
 * Hosts the reader's settings panel as three tabs, and switches between the first two itself. The
 * first two tabs embed ReaderLayoutToast and ReaderSettingToast through the local activity
 * manager. A tap on the third tab launches SystemSetting instead. The chosen tab is kept in
 * ReaderSettings.layoutPanelLastIndex, so the panel reopens on it. A static instance is exposed
 * while the activity lives. A release outside the window tells the TextReader found through
 * ActivityStack and then closes the panel.
 */
package com.fenneLin.activityOff;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.service.ActivityStack;

public class ReaderSettingTab extends ActivityGroup implements View.OnClickListener {
	private TabHost tabHost;
	/**
	 * The three indices are both the view tags on the tab indicators and the TabHost positions,
	 * because the tabs are added in this order; onClick casts the tag back to compare it with
	 * getCurrentTab.
	 */
	private static int layoutTabIndex = 0;
	private static int quickTabIndex = 1;
	private static int moreTabIndex = 2;

	private Rect drawingRect = new Rect();
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no panel is
	 * alive.
	 */
	private static ReaderSettingTab instance = null;

	public static ReaderSettingTab getInstance() {
		return instance;
	}

	public void onClick(View v) {

		int tag = (Integer) v.getTag();
		if (tag != tabHost.getCurrentTab()) {

			// Only the first two tabs are switched to and saved in layoutPanelLastIndex. A click
			// on the third leaves both the current tab and the saved index unchanged.
			if (tag != moreTabIndex)
			{
				tabHost.setCurrentTab(tag);
				ReaderSettings.layoutPanelLastIndex = tag;
			}

			// The "more" tab opens the full system settings instead of switching tabs
			if (tag == moreTabIndex) {
				Intent intent = new Intent(this, SystemSetting.class);
				startActivity(intent);
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {

		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		setContentView(R.layout.topsettingtab);

		tabHost = (TabHost) findViewById(R.id.top_setting_tab_host);
		tabHost.setup(this.getLocalActivityManager());
		tabHost.getTabWidget().setBackgroundResource(R.drawable.toptab_bg);

		TabHost.TabSpec spec = tabHost.newTabSpec("TAB_1");
		LinearLayout tabIndicator = (LinearLayout) getLayoutInflater().inflate(
				R.layout.top_tab_indicator, null);
		tabIndicator.setTag(layoutTabIndex);
		((TextView) tabIndicator.findViewById(R.id.title)).setText("排版布局");
		spec.setIndicator(tabIndicator);

		spec.setContent(new Intent(this, ReaderLayoutToast.class));
		tabHost.addTab(spec);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("TAB_2");
		tabIndicator = (LinearLayout) getLayoutInflater().inflate(
				R.layout.top_tab_indicator, null);
		tabIndicator.setTag(quickTabIndex);
		((TextView) tabIndicator.findViewById(R.id.title)).setText("快捷设置");
		spec2.setIndicator(tabIndicator);
		spec2.setContent(new Intent(this, ReaderSettingToast.class));
		tabHost.addTab(spec2);

		TabHost.TabSpec spec3 = tabHost.newTabSpec("TAB_3");
		tabIndicator = (LinearLayout) getLayoutInflater().inflate(
				R.layout.top_tab_indicator, null);
		tabIndicator.setTag(moreTabIndex);
		((TextView) tabIndicator.findViewById(R.id.title)).setText("更多...");
		spec3.setIndicator(tabIndicator);
		spec3.setContent(new Intent(this, ReaderSettingToast.class));
		tabHost.addTab(spec3);
		
		tabHost.setCurrentTab(ReaderSettings.layoutPanelLastIndex);

		// Setting each indicator's click listener routes every tab tap through onClick. That is
		// what lets the third tab start SystemSetting even though its content is
		// ReaderSettingToast.
		int tabCount = tabHost.getTabWidget().getChildCount();
		for (int i = 0; i < tabCount; i++) {
			tabHost.getTabWidget().getChildAt(i).setOnClickListener(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back or menu is reported as unhandled. Every other key, and
		// every held-down repeat, is consumed by returning true.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
				&& event.getRepeatCount() == 0) 
		{
			return false;
		}
		else
			return true;	
	}
	
	// A tap outside the panel closes it
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:
			// The decor view's drawing rect is compared with the event's window-relative x and y.
			// A release outside it sends onSettingChanged(-1, 0) to the TextReader and finishes
			// the panel.
			getWindow().getDecorView().getDrawingRect(drawingRect);
			if (!drawingRect.contains((int) event.getX(), (int) event.getY())) {
				TextReader reader = (TextReader)ActivityStack.getInstance().findActivity(TextReader.class);
				reader.onSettingChanged(-1, 0);
				this.finish();
			}
			break;
		}
		return true;
	}
	
}
