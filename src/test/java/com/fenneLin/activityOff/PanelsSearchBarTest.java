/*
 * Tests full-text search from tool-grid entry 1. A hit starts UpDownNaviBar, which shows the
 * search key in a coloured span. Its arrows move the reader between hits, and a tap on it finishes
 * it.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PanelsSearchBarTest extends PanelsReaderBase {

	/**
	 * Only heading lines contain "第N章 标题", so finding one proves the reader is on hit N.
	 */
	private void assertAtHeading(int chapter) {
		String line = reader.readView.currentLine().text;
		assertTrue(line, line.contains("第" + chapter + "章 标题"));
	}

	@Test
	public void searchHitShowsTheBarWhoseArrowsStepThroughHitsAndATapClosesIt() {
		tapTool(1);
		// The key "章 标题" occurs only in heading lines, so its hits are exactly chapters 1 to 5 in
		// order.
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.edit_entry)).setText("章 标题");
		press(dialog, BUTTON_POSITIVE);
		UpDownNaviBar bar = startNext(UpDownNaviBar.class);
		Spanned key = (Spanned) ((TextView) bar.findViewById(R.id.searchKeyTv)).getText();
		assertEquals("全文搜索: \"章 标题\"", key.toString());
		// The first colour span must cover exactly the key inside the quotes.
		ForegroundColorSpan span = key.getSpans(0, key.length(), ForegroundColorSpan.class)[0];
		assertEquals("章 标题", key.subSequence(key.getSpanStart(span), key.getSpanEnd(span)).toString());
		assertAtHeading(1);

		bar.findViewById(R.id.ButtonDown).performClick();
		assertAtHeading(2);
		bar.findViewById(R.id.ButtonDown).performClick();
		assertAtHeading(3);
		bar.findViewById(R.id.ButtonUp).performClick();
		assertAtHeading(2);

		// A single ACTION_UP at (10, 10) must finish the bar.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(bar.isFinishing());
	}
}
