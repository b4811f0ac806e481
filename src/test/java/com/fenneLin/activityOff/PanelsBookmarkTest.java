/*
 * Drives the bookmark panel through the reader's tool grid. Entry 6 adds a bookmark through a
 * dialog whose text box is prefilled from the current line. Entry 7 starts BookmarkManager for
 * result with request code 100. Each test builds that started activity, acts on its list, and
 * hands its result back to the reader with receiveResult, so the reader's own result handling
 * moves the page.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanelsBookmarkTest extends PanelsReaderBase {

	/** "添加书签" with the offered name; returns that name as it is stored. */
	private String addBookmark() {
		tapTool(6);
		AlertDialog dialog = dialog();
		String line = text(dialog.getWindow().getDecorView(), R.id.edit_entry);
		// The offered name must equal the text of the reader's first visible line. The returned
		// value has its spaces removed because the list row is expected to show the name without
		// them.
		assertEquals(reader.readView.currentLine().text, line);
		press(dialog, BUTTON_POSITIVE);
		return line.replace(" ", "");
	}

	private BookmarkManager openList() {
		tapTool(7);
		// The intent is only peeked here so that startNext can still consume it and build
		// BookmarkManager from it.
		assertEquals(100, shadowOf(reader).peekNextStartedActivityForResult().requestCode);
		return startNext(BookmarkManager.class);
	}

	private static String row(ListView list, int position, int id) {
		// Inflates a fresh row from the adapter instead of reading a laid-out child, so any
		// position can be read whether or not it is on screen.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	@Test
	public void addedBookmarksListNewestFirstAndOpeningOneJumpsThere() {
		String first = addBookmark();
		assertEquals(reader.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
		// Five page turns give the second bookmark a different offset. That offset is kept to
		// check the later jump.
		for (int i = 0; i < 5; i++)
			reader.readView.turnNext(false);
		int there = reader.readView.currentLine().start;
		String second = addBookmark();

		BookmarkManager manager = openList();
		assertEquals(2, manager.listView.getCount());
		assertEquals(second, row(manager.listView, 0, R.id.name));
		assertEquals(first, row(manager.listView, 1, R.id.name));
		// The percent column must be a bracketed percentage with two decimals, for example
		// "[12.34%]".
		assertTrue(row(manager.listView, 0, R.id.percent).matches("\\[\\d+\\.\\d\\d%\\]"));
		// Moving to the start first means the final position check proves the click jumped there,
		// not that the page never moved.
		TextReader.gotoPercent(reader, 0);
		manager.listView.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
		// The reader's for-result intent is consumed here and paired with the manager's result, as
		// the system would do on return.
		shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(manager).getResultIntent());
		assertEquals(there, reader.readView.currentLine().start);
	}

	@Test
	public void deleteOneThenClearAllAfterConfirmLeavesTheEmptyMark() {
		String first = addBookmark();
		reader.readView.turnNext(false);
		addBookmark();
		BookmarkManager manager = openList();
		// The tail icon of row 0, the newest bookmark, deletes it, so only the first bookmark
		// remains.
		manager.listView.getChildAt(0).findViewById(R.id.tail_iv).performClick();
		assertEquals(1, manager.listView.getCount());
		assertEquals(first, row(manager.listView, 0, R.id.name));
		// Back finishes the manager, and destroyFinished ends it, so the next openList builds a
		// fresh manager that reads the stored bookmarks again.
		manager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		destroyFinished();

		reader.readView.turnNext(false);
		addBookmark();
		manager = openList();
		assertEquals(2, manager.listView.getCount());
		// The toolbar's right button asks to clear everything. Confirming empties the list and
		// shows its empty view.
		manager.findViewById(R.id.toolbar_right_btn).performClick();
		press(dialog(), BUTTON_POSITIVE);
		assertEquals(0, manager.listView.getCount());
		assertEquals(View.VISIBLE, manager.listView.getEmptyView().getVisibility());
		assertEquals("(空)", ((TextView) manager.listView.getEmptyView()).getText().toString());
	}
}
