/*
 * Tests the quick settings panel ReaderSettingToast and the tabbed ReaderSettingTab. One click on
 * each quick row must cycle its setting and show the new value in the row's label. The key-light
 * row asks for confirmation, and a refusal leaves it shown as "无效" and disabled on later panels.
 * The tab panel must reopen on the last tab, open SystemSetting from tab 2, and close on a tap
 * outside it.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.TabHost;

import com.fenneLin.importer.ReaderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanelsQuickSettingsTest extends PanelsReaderBase {

	@Test
	public void quickRowsCycleTheirSettingAndKeyLightRefusalDisablesTheRow() {
		ReaderSettingToast panel = start(ReaderSettingToast.class, null);
		int[][] rows = {{R.id.btn_pageanim, R.id.pageanim_tv}, {R.id.btn_readmode, R.id.readmode_tv},
				{R.id.btn_autoreadtype, R.id.autoreadtype_tv}, {R.id.btn_lightmode, R.id.lightmode_tv},
				{R.id.btn_fullscreen, R.id.fullscreen_tv}, {R.id.btn_flippage_region, R.id.flippage_region_tv},
				{R.id.btn_gravity, R.id.gravity_tv}, {R.id.btn_readinfo, R.id.readinfo_tv}};
		// The expected label after one click, in the same order as rows.
		String[] shown = {"平移", "自由滑动", "像素滚动", "夜间", "关", "上下单击", "开", "关"};
		for (int i = 0; i < rows.length; i++) {
			panel.findViewById(rows[i][0]).performClick();
			assertEquals(shown[i], text(panel, rows[i][1]));
		}

		panel.findViewById(R.id.btn_screen_on).performClick();
		// The key-light setting stays off while the confirmation is still open.
		assertFalse(ReaderSettings.keyboardLightOn);
		AlertDialog confirm = dialog();
		assertEquals("键盘灯控制确认", shadowOf(confirm).getTitle().toString());
		press(confirm, DialogInterface.BUTTON_NEGATIVE);
		// A new panel is built to prove the refusal was remembered, not just shown on the old
		// panel.
		ReaderSettingToast again = start(ReaderSettingToast.class, null);
		assertEquals("无效", text(again, R.id.screenon_tv));
		assertFalse(again.findViewById(R.id.btn_screen_on).isEnabled());
	}

	@Test
	public void tabPanelReopensOnLastTabMoreOpensSettingsAndOutsideTapCloses() {
		reader.findViewById(R.id.setting_btn).performClick();
		// Idling the looper for a second lets the reader start the tab panel after the button
		// press.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ReaderSettingTab tab = startNext(ReaderSettingTab.class);
		TabHost host = (TabHost) tab.findViewById(R.id.top_setting_tab_host);
		assertEquals(0, host.getCurrentTab());
		// Robolectric's TabHost keeps the indicators itself, so the tab's click handler is handed
		// the tapped indicator
		tab.onClick(host.findViewWithTag(1));
		assertEquals(1, host.getCurrentTab());
		tab.onClick(host.findViewWithTag(2));
		startNext(SystemSetting.class);
		// An ACTION_UP at negative coordinates falls outside the panel and must finish it.
		tab.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -5, -5, 0));
		assertTrue(tab.isFinishing());
		ReaderSettingTab again = start(ReaderSettingTab.class, null);
		// The new instance must open on tab 1, the last tab shown, because clicking tab 2 started
		// SystemSetting instead.
		assertEquals(1, ((TabHost) again.findViewById(R.id.top_setting_tab_host)).getCurrentTab());
	}
}
