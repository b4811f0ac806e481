/*
 * Tests of the reader's tool grid. They cover selecting text and then copying, searching, sharing
 * or leaving it, and searching with the next and previous bar as sections load and drop. They also
 * cover jumps by percent and by chapter, the quit prompt, and the five steps of the first-run
 * guide. Searches and contents generation run as background tasks, so each button that starts one
 * is followed by awaitTask before anything is asserted.
 */
package com.fenneLin.activityOff;

import android.content.*;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.fenneLin.importer.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderToolsTest extends ReaderHost {
	/** Drags over the text in select mode, picks an action on the toolbar that pops up. */
	void select(float x0, float y0, float x1, float y1, int action) {
		// Tool 0 turns on select mode. The drag ends the selection and starts the toolbar
		// activity, which must finish after the action is clicked; the grid's first label then
		// confirms select mode is over.
		tool(0);
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
		GeneralTipToolbar bar = next(reader, GeneralTipToolbar.class);
		((GridView) bar.findViewById(R.id.tool_grid)).performItemClick(null, action, action);
		assertTrue(bar.isFinishing());
		GridView tools = (GridView) ((LinearLayout) reader.findViewById(R.id.bottom_grid_container)).getChildAt(0);
		assertEquals("选择", ((Map) tools.getAdapter().getItem(0)).get("itemText"));
	}

	/** Job 4: copy, search, share or leave a selection; the first drag starts past a line's end (glyphs are 1 px). */
	@Test
	public void selectionIsCopiedSearchedSharedOrLeft() throws Exception {
		open(book("select.txt", "UTF-8", 10));
		// Newlines are removed so a selection that spans lines is still found as one substring of
		// the page.
		String page = reader.readView.getVisibleText().replace("\n", "");
		// The drag starts at x 200, past a line's end, and runs back to a lower line, so the
		// copied text spans lines and is over 10 characters.
		select(200, 40, 30, 90, 0);
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		String copied = ((ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		assertTrue(copied.length() > 10 && page.contains(copied));
		// A short drag on one row picks a word; action 1 opens the search dialog filled with it.
		select(16, 40, 30, 40, 1);
		String word = ((EditText) dialog().findViewById(R.id.edit_entry)).getText().toString();
		assertTrue(word.length() > 5 && page.contains(word));
		dialog().dismiss();
		select(16, 40, 30, 40, 2);
		// The same drag gives the same word, which action 2 sends as the "sms_body" extra.
		assertEquals(word, shadowOf(reader).getNextStartedActivity().getStringExtra("sms_body"));
		select(16, 40, 30, 40, 3);
		tap(300, 100);
		// After action 3 a tap turns the page, so select mode is no longer holding taps.
		assertNotEquals(FIRST, line());
	}

	/** Tool 1: types the word, picks the direction and searches. */
	void search(String word, boolean forward) throws Exception {
		tool(1);
		((EditText) dialog().findViewById(R.id.edit_entry)).setText(word);
		RadioGroup direction = (RadioGroup) dialog().findViewById(R.id.radioGroup1);
		// radio1 searches forward; otherwise the group's second button is checked.
		direction.check(forward ? R.id.radio1 : direction.getChildAt(1).getId());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitTask();
	}

	void press(UpDownNaviBar bar, int button) throws Exception {
		bar.findViewById(button).performClick();
		awaitTask();
	}

	static String paragraph(int chapter, int p) {
		return "　　山" + chapter + "水" + p + TAIL;
	}

	/** Job 5: ↓ and ↑ go from hit to hit while sections load and drop under them. */
	@Test
	public void nextAndPreviousHitsFollowTheText() throws Exception {
		open(book("hits.txt", "UTF-8", 40));
		// "水7，" matches only paragraph 7 of each chapter, so the hits run one per chapter: ↓ goes
		// from chapter 2 to 16 and ↑ back from 15 to 12.
		search("水7，", true);
		assertEquals(paragraph(1, 7), line());
		// A successful search starts the navigation bar with ↑ and ↓.
		UpDownNaviBar bar = next(reader, UpDownNaviBar.class);
		for (int c = 2; c <= 16; c++) {
			press(bar, R.id.ButtonDown);
			assertEquals(paragraph(c, 7), line());
		}
		for (int c = 15; c >= 12; c--) {
			press(bar, R.id.ButtonUp);
			assertEquals(paragraph(c, 7), line());
		}
	}

	/** Job 5: a hit past the loaded sections is found in the background, one on the last line shows; none left, or at the book's end: a toast. */
	@Test
	public void farHitsAndTheEndOfTheBook() throws Exception {
		open(book("far.txt", "GBK", 60));
		// "山45水3，" matches once, in chapter 45 of 60, outside the sections loaded at the start.
		search("山45水3，", true);
		assertEquals(paragraph(45, 3), line());
		press(next(reader, UpDownNaviBar.class), R.id.ButtonDown);
		assertEquals("搜索结束,找不到下一个", ShadowToast.getTextOfLatestToast());
		assertEquals(paragraph(45, 3), line());
		// Jumps to the end, so the search covers the last line of the book.
		TextReader.gotoPercent(reader, 1.0);
		search("山60水19，", true);
		assertEquals(paragraph(60, 19), line());
		// Cleared because the next expected toast has the same text as the earlier one, so only a
		// new toast can pass.
		ShadowToast.reset();
		search("山2水5，", true);
		assertEquals("搜索结束,找不到下一个", ShadowToast.getTextOfLatestToast());
		// The backward search from the end finds the same text the forward search missed.
		search("山2水5，", false);
		assertEquals(paragraph(2, 5), line());
	}

	View jumpDialog(int view) {
		tool(2);
		return dialog().findViewById(view);
	}

	/** Job 6: percent typed (text that is no number gets the bar's back) or by seek bar; chapters step once contents exist, with toasts at the ends. */
	@Test
	public void jumpsByPercentAndChapter() throws Exception {
		open(book("jump.txt", "UTF-8", 60));
		EditText percent = (EditText) jumpDialog(R.id.value_edit);
		SeekBar bar = (SeekBar) dialog().findViewById(R.id.seekbar_entry);
		// The field starts at 0 with three decimals.
		assertEquals("0.000", percent.getText().toString());
		percent.setText("25");
		percent.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(25.0, reader.currentPosition().ratio, 0.2);
		// The bar counts hundredths of a percent, so 25 % sets it to 2500.
		assertEquals(2500, bar.getProgress());
		percent.setText(".");
		// A lone "." is no number, so the field is rewritten from the bar's 2500 as "25.000".
		percent.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("25.000", percent.getText().toString());
		bar.setProgress(7500);
		// setProgress alone does not move the page; the jump runs only when tracking stops, which
		// the shadow's listener lets the test call.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(75.0, reader.currentPosition().ratio, 0.2);
		dialog().findViewById(R.id.nextcharpterBtn).performClick();
		assertEquals("本书目录不存在,TXT格式书籍请先智能生成目录", ShadowToast.getTextOfLatestToast());
		dialog().dismiss();
		// Tool 3 generates the contents in a background task and then opens the contents manager,
		// which is closed straight away.
		tool(3);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitTask();
		next(reader, BookContentsManager.class).finish();
		TextReader.gotoPercent(reader, 0);
		View nextChapter = jumpDialog(R.id.nextcharpterBtn);
		nextChapter.performClick();
		// From the start, two clicks reach chapter 3's heading, shown indented like FIRST.
		nextChapter.performClick();
		assertEquals("　　第3章 山中来客", line());
		View prevChapter = dialog().findViewById(R.id.prevcharpterBtn);
		for (int i = 0; i < 3; i++)
			prevChapter.performClick();
		assertEquals(FIRST, line());
		prevChapter.performClick();
		assertEquals("已到本书首页", ShadowToast.getTextOfLatestToast());
		dialog().dismiss();
		TextReader.gotoPercent(reader, 1.0);
		jumpDialog(R.id.nextcharpterBtn).performClick();
		assertEquals("已到最后一章", ShadowToast.getTextOfLatestToast());
	}

	/** Job 16: the tool grid's quit asks through BottomTab.confirmExit; cancel keeps reading. */
	@Test
	public void quitAsksFirst() throws Exception {
		// The tab host is built first, since quitting asks through it.
		build(BottomTab.class, null, null);
		open(book("quit.txt", "UTF-8", 10));
		tool(11);
		assertEquals(reader.getString(R.string.exit_question), shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(reader.isFinishing());
	}

	/** Job 15: the first-run guide follows long press, settings, centre tap, auto-read and its stop, then goes. */
	@Test
	public void firstRunGuideWalksThroughFiveSteps() throws Exception {
		AppStorage.setBoolPref("newerwizard", true);
		open(book("guide.txt", "UTF-8", 10));
		// The guide's title has id 1000, set in code and not in a layout.
		TextView title = (TextView) reader.findViewById(1000);
		assertEquals("新手引导(1/5)", title.getText().toString());
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Two seconds between down and up make a long press, which opens the settings tab; closing
		// it moves the guide to step 2.
		idle(2000);
		touch(MotionEvent.ACTION_UP, 100, 100);
		next(reader, ReaderSettingTab.class).finish();
		assertEquals("新手引导(2/5)", title.getText().toString());
		reader.onSettingChanged(-1, 0);
		assertEquals("新手引导(3/5)", title.getText().toString());
		tap(160, 235);
		assertEquals("新手引导(4/5)", title.getText().toString());
		idle(500);
		tool(9);
		assertEquals("新手引导(5/5)", title.getText().toString());
		// The last centre tap both stops auto-read and ends the guide, which hides its panel and
		// stores the preference as false.
		tap(160, 235);
		assertFalse(reader.readView.isAnimating());
		assertEquals(View.GONE, ((View) title.getParent()).getVisibility());
		assertFalse(AppStorage.getBoolPref("newerwizard", true));
	}
}
