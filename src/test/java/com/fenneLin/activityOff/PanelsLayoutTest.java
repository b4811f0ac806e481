/*
 * Tests the layout settings. A long press on the page opens ReaderSettingTab, and its
 * ReaderLayoutToast panel steps font size, margins, underline and italic. The numeric setting
 * codes go through reader.onSettingChanged. Each change must relayout without moving the first
 * visible character, and each code must change exactly its own ReaderSettings field and keep it
 * through AppStorage save and load. Stepping past a bound must keep the value and show a toast.
 */
package com.fenneLin.activityOff;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.ReaderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanelsLayoutTest extends PanelsReaderBase {

	@Test
	public void longPressOpensLayoutPanelWhoseRowsRelayoutInPlace() {
		reader.readView.turnNext(false);
		reader.readView.turnNext(false);
		int start = reader.readView.currentLine().start;
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent. Idling the looper for two seconds lets the long-press timeout
		// fire.
		reader.readView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		startNext(ReaderSettingTab.class);
		// The layout panel is built directly rather than from a started intent.
		ReaderLayoutToast panel = start(ReaderLayoutToast.class, null);

		int size = ReaderSettings.fontHeight;
		panel.fontButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.next_btn).performClick();
		assertEquals(size + 1, ReaderSettings.fontHeight);
		// The panel's valueViews row 0 must show the new font size; row 2 shows the horizontal
		// margin.
		assertEquals(String.valueOf(size + 1), panel.valueViews[0].getText().toString());
		assertStillAt(start);

		// the margin label cycles horizontal, top, bottom; each acts on its own margin
		panel.pageMarginButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView label = (TextView) dialog.findViewById(R.id.value_tv);
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekbar_entry);
		label.performClick();
		assertEquals("顶部页边距", label.getText().toString());
		int top = ReaderSettings.pageTopMargin;
		dialog.findViewById(R.id.next_btn).performClick();
		assertEquals(top + 1, ReaderSettings.pageTopMargin);
		label.performClick();
		assertEquals("底部页边距", label.getText().toString());
		label.performClick();
		assertEquals("水平页边距", label.getText().toString());
		// setProgress alone does not commit the value. The stop-tracking callback, invoked by
		// hand, is what writes horizontalMargin and updates the panel.
		bar.setProgress(20);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(20, ReaderSettings.horizontalMargin);
		assertEquals("20", panel.valueViews[2].getText().toString());
		assertStillAt(start);

		panel.fontUnderlineButton.performClick();
		// One click each must show the next underline style in valueViews row 4 and italic "开" in
		// row 6.
		assertEquals("点线", panel.valueViews[4].getText().toString());
		panel.fontItalicButton.performClick();
		assertEquals("开", panel.valueViews[6].getText().toString());
		assertStillAt(start);
	}

	/**
	 * Snapshots every public static field of ReaderSettings. int arrays are turned into strings so
	 * that the map compares their contents, not their identity.
	 */
	private static Map<String, Object> settings() throws Exception {
		Map<String, Object> m = new HashMap<>();
		for (Field f : ReaderSettings.class.getFields()) {
			Object v = f.get(null);
			m.put(f.getName(), v instanceof int[] ? Arrays.toString((int[]) v) : v);
		}
		return m;
	}

	@Test
	public void eachSettingCodeChangesItsOneSettingWhichSurvivesSaveAndLoad() throws Exception {
		// Each entry pairs a setting code with the only field it may change.
		Object[][] codes = {{0, "fontHeight"}, {1, "lineHeight"}, {2, "horizontalMargin"}, {3, "charDistance"},
				{4, "fontUnderline"}, {5, "fontScaleX"}, {6, "fontItalic"}, {7, "fontBold"}, {8, "fontAntiAlias"},
				{10, "pageAnim"}, {11, "readMode"}, {12, "autoReadType"}, {13, "nightMode"}, {14, "fullScreen"},
				{15, "movePageAction"}, {16, "gravity"}, {17, "keyboardLightOn"}, {18, "showReadInfo"},
				{102, "pageTopMargin"}, {103, "pageBottomMargin"}};
		for (Object[] code : codes) {
			Map<String, Object> before = settings();
			// Integer.MAX_VALUE is passed as the value; the test only requires that the named
			// field ends up different.
			reader.onSettingChanged((Integer) code[0], Integer.MAX_VALUE);
			Map<String, Object> after = settings();
			for (String name : before.keySet())
				if (!name.equals(code[1]))
					assertEquals("code " + code[0] + " changed " + name, before.get(name), after.get(name));
			Field f = ReaderSettings.class.getField((String) code[1]);
			Object changed = f.get(null);
			// Saving, restoring the old value in memory and then loading must bring the changed
			// value back, which proves it was persisted and not just kept in memory.
			assertNotEquals("code " + code[0], before.get(code[1]), changed);
			AppStorage.saveSettings();
			f.set(null, before.get(code[1]));
			AppStorage.loadSettings();
			assertEquals("code " + code[0] + " not kept", changed, f.get(null));
		}
	}

	@Test
	public void steppingPastALimitKeepsTheValueAndSaysSo() throws Exception {
		// Each case is code, field, a value at its bound, the step direction (MAX_VALUE steps up,
		// MIN_VALUE steps down) and the expected toast. For example, fontHeight at 80 stepped up
		// must stay 80 and show "已到最大字体".
		Object[][] cases = {{0, "fontHeight", 80, Integer.MAX_VALUE, "已到最大字体"},
				{1, "lineHeight", 2, Integer.MIN_VALUE, "已到最小行距"},
				{2, "horizontalMargin", 40, Integer.MAX_VALUE, "已到最大边距"},
				{5, "fontScaleX", 50, Integer.MIN_VALUE, "已到最小变形"},
				{102, "pageTopMargin", 0, Integer.MIN_VALUE, "已到最小页边距"},
				{103, "pageBottomMargin", 40, Integer.MAX_VALUE, "已到最大页边距"}};
		for (Object[] c : cases) {
			Field f = ReaderSettings.class.getField((String) c[1]);
			f.set(null, c[2]);
			reader.onSettingChanged((Integer) c[0], (Integer) c[3]);
			assertEquals(c[2], f.get(null));
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// character spacing is clamped instead
		ReaderSettings.charDistance = 29;
		// 29 stepped up must become 30; only the value is checked, not a toast.
		reader.onSettingChanged(3, Integer.MAX_VALUE);
		assertEquals(30, ReaderSettings.charDistance);
	}
}
