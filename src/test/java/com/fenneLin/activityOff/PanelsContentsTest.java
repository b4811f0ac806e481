/*
 * Tests the table of contents reached from tool-grid entry 3. The reader first offers to generate
 * one and analyses the book. It then either starts BookContentsManager for result with code 101,
 * or shows a toast when no headings are found. generate waits for either outcome. The main test
 * then checks which row is highlighted as the current chapter, returns a pick to the reader, and
 * deletes entries.
 */
package com.fenneLin.activityOff;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.application.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanelsContentsTest extends PanelsReaderBase {

	/** Taps "目录", accepts the offer to generate, and waits for the analysis to end. */
	private void generate() throws InterruptedException {
		tapTool(3);
		assertEquals(reader.getString(R.string.rd_auto_generate_contents), shadowOf(dialog()).getMessage().toString());
		press(dialog(), BUTTON_POSITIVE);
		// Polls at most 500 times at 20 ms, about ten seconds, and stops once an activity has
		// started or a toast has appeared. Idling the main looper each round lets queued
		// main-thread work run.
		for (int i = 0; i < 500 && shadowOf(reader).peekNextStartedActivity() == null
				&& ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	private static TextView row(ListView list, int position) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name);
	}

	@Test
	public void generatedContentsHighlightTheChapterJumpAndDelete() throws Exception {
		// Twelve page turns move past the first chapter. The current line is kept to check which
		// row is highlighted.
		for (int i = 0; i < 12; i++)
			reader.readView.turnNext(false);
		String line = reader.readView.currentLine().text;
		generate();
		assertEquals(101, shadowOf(reader).peekNextStartedActivityForResult().requestCode);
		BookContentsManager contents = startNext(BookContentsManager.class);
		ListView list = contents.listView;
		// There are six rows: "首页" plus the five headings that writeBook emits.
		assertEquals(6, list.getCount());
		assertEquals("首页", row(list, 0).getText().toString());
		int current = -1;
		// The highlighted row is the one painted in the skin's gridTipTextColor. Row 0 is "首页", so
		// the row index must equal the chapter number found in the current line, either "第N部分" in
		// a body line or "第N章" in a heading.
		for (int i = 0; i < 6; i++)
			if (row(list, i).getCurrentTextColor() == SkinManager.getInstance().gridTipTextColor)
				current = i;
		assertTrue(line + " at " + current, line.contains("第" + current + "部分") || line.contains("第" + current + "章"));

		TextReader.gotoPercent(reader, 0);
		// Starting from the top of the book, picking row 4 must land on the "第4章 标题4" heading once
		// the result is handed back.
		list.performItemClick(null, 4, 4);
		Intent request = shadowOf(reader).getNextStartedActivityForResult().intent;
		shadowOf(reader).receiveResult(request, shadowOf(contents).getResultCode(), shadowOf(contents).getResultIntent());
		assertTrue(reader.readView.currentLine().text.contains("第4章 标题4"));
		// Ends the finished manager. The second tap on entry 3 then starts BookContentsManager
		// straight away, with no generate prompt, because contents now exist.
		destroyFinished();

		tapTool(3);
		list = startNext(BookContentsManager.class).listView;
		// Deleting row 1 removes chapter 1, so row 1 then holds "第2章 标题2".
		list.getChildAt(1).findViewById(R.id.tail_iv).performClick();
		assertEquals(5, list.getCount());
		assertEquals("第2章 标题2", row(list, 1).getText().toString());
		list.getRootView().findViewById(R.id.toolbar_right_btn).performClick();
		press(dialog(), BUTTON_POSITIVE);
		assertEquals(0, list.getCount());
	}

	@Test
	public void bookWithoutHeadingsSaysNoKeywordsFound() throws Exception {
		// Removes openBook's reader from built before destroying it, so closeAll does not destroy
		// it again. The replacement book has no headings.
		built.remove(0).destroy();
		reader = start(TextReader.class, new Intent().putExtra("filename", writeBook("plain.txt", false)));
		generate();
		assertEquals("分析结束，找不到任何有效关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reader).peekNextStartedActivity());
	}
}
