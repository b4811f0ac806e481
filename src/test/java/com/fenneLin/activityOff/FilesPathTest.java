/*
 * Robolectric tests of FilePathMarkManager, the path bookmark list, and FilePathSelect, the folder
 * picker. Both return a chosen path as a string under a null extra key. The tests start them
 * directly or from the intent Fileman or the picker fired, feed results back by hand, and check
 * AppStorage's path records.
 */
package com.fenneLin.activityOff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.view.KeyEvent;
import android.widget.ListView;

import com.fenneLin.importer.AppStorage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Path bookmarks (FilePathMarkManager) and the folder picker (FilePathSelect). */
@RunWith(RobolectricTestRunner.class)
public class FilesPathTest extends FilesFixture {

	/**
	 * Builds the activity with the given intent and runs it through setup.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Both activities return the chosen path under a null extra key.
	 */
	static String result(Activity a) {
		return shadowOf(a).getResultIntent().getStringExtra(null);
	}

	@Test
	public void bookmarksOpenRecreateDeleteAndClear() throws Exception {
		openFileman();
		toolbar();
		group(7);
		ShadowActivity.IntentForResult req = shadowOf(fm).getNextStartedActivityForResult();
		FilePathMarkManager m = start(FilePathMarkManager.class, req.intent);
		// Four built-in bookmarks exist before any is added.
		assertEquals(4, m.listView.getAdapter().getCount());
		shadowOf(m.listView).performItemClick(3);			// 我的下载, made on demand
		// Passes the manager's result code and intent back to Fileman as the system would, which
		// moves it to the download folder.
		shadowOf(fm).receiveResult(req.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals(sd + "/download/", fm.currentPath);
		for (String p : new String[] {"a", "gone", "gone2", "c"})
			AppStorage.addPathRecord(sd + "/" + p);
		onSd("a").mkdirs();
		m = start(FilePathMarkManager.class, new Intent());
		ListView lv = m.listView;
		// 4 built-in plus 4 added records. Row 5 is "gone", whose folder does not exist, so
		// tapping it asks whether to create it.
		assertEquals(8, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(5);
		assertEquals("该目录不存在或已移除，是否创建？", message());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();		// 删除记录
		ShadowLooper.idleMainLooper();
		// With gone's record removed, "c" has moved up to child 6; its tail icon deletes the
		// record, leaving 6 rows.
		lv.getChildAt(6).findViewById(R.id.tail_iv).performClick();			// the delete tail of "c"
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals(6, AppStorage.getPathRecords().size());
		// gone2 is now row 5.
		shadowOf(lv).performItemClick(5);										// gone2: create it
		ok(dialog());
		assertTrue(onSd("gone2").isDirectory());
		assertEquals(sd + "/gone2", result(m));
		m = start(FilePathMarkManager.class, new Intent());
		// Row 4 is "a", which exists, so tapping it returns the path without asking.
		shadowOf(m.listView).performItemClick(4);
		assertEquals(sd + "/a", result(m));
		m = start(FilePathMarkManager.class, new Intent());
		m.findViewById(R.id.toolbar_right_btn).performClick();
		assertEquals("确定删除全部自定义书签？", message());
		ok(dialog());
		// Clearing keeps only the four built-in records.
		assertEquals(4, AppStorage.getPathRecords().size());
		key(m, KeyEvent.KEYCODE_BACK);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(m).getResultCode());
	}

	@Test
	public void folderPickerShowsFoldersEntersPicksAndCreates() throws Exception {
		write(onSd("f.txt"), "x");
		onSd("a/b").mkdirs();
		// The picker reports canonical paths with a trailing slash, so the expected values are
		// built from the canonical form.
		String top = sd.getCanonicalPath() + "/";
		FilePathSelect s = start(FilePathSelect.class, new Intent());
		// Only folders are listed, so f.txt does not appear.
		assertEquals(3, s.fileListView.getAdapter().getCount());		// back row, "a", "books"
		shadowOf(s.fileListView).performItemClick(1);
		assertEquals(top + "a/", s.currentPath);
		key(s, KeyEvent.KEYCODE_BACK);
		assertEquals(top, s.currentPath);
		s.findViewById(R.id.toolbar_right_btn).performClick();		// 新建目录
		entry(dialog(), "new");
		assertTrue(onSd("new").isDirectory());
		assertEquals(4, s.fileListView.getAdapter().getCount());
		// Row 1 is "a"; its tail icon picks that folder without entering it.
		s.fileListView.getChildAt(1).findViewById(R.id.element_tail).performClick();
		assertEquals(top + "a/", result(s));
		s = start(FilePathSelect.class, new Intent());
		s.findViewById(R.id.toolbar_left_btn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
		s = start(FilePathSelect.class, new Intent());
		key(s, KeyEvent.KEYCODE_MENU);
		ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(FilePathMarkManager.class.getName(), req.intent.getComponent().getClassName());
		shadowOf(s).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra((String) null, "/x/y"));
		// A bookmark chosen through the menu comes back with a slash appended.
		assertEquals("/x/y/", result(s));
	}
}
