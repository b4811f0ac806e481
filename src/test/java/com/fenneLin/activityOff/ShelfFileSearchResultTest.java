/*
 * Exercises the screen that lists what a file-name search found. setUp writes four 30-byte files
 * and a subfolder holding one file under the external storage's books folder. It then starts
 * BottomTab with Fileman and Bookshelf as its children, runs the name search for "moon", and only
 * then builds FileSearchResult. Tests drive the screen through row taps, toolbar groups and the
 * long-press popup. They check the effect on the disk, on Fileman's path and clipboard state, and
 * on Bookshelf's list. Every helper finds a row by its name in itemData, so indexes stay right
 * after rows are renamed or removed.
 */
package com.fenneLin.activityOff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.*;

import com.fenneLin.file.FileManager;
import com.fenneLin.importer.*;
import com.fenneLin.util.AppUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

/** The file search results screen: its list, toolbar and item menu (shelf.md jobs 12-14). */
@RunWith(RobolectricTestRunner.class)
public class ShelfFileSearchResultTest {
	/**
	 * Rebuilt for every test by setUp; r is the screen under test, and the others are where its
	 * actions land.
	 */
	File sd, books;
	BottomTab tab;
	Fileman fileman;
	Bookshelf shelf;
	FileSearchResult r;

	@Before
	public void setUp() throws Exception {
		// Written before any activity is built, so the screens start with this preference already
		// off.
		AppStorage.setBoolPref("syspref_autoupdate", false);
		sd = Environment.getExternalStorageDirectory();
		books = new File(sd, "books");
		new File(books, "moondir").mkdirs();
		// Of these names only moondir/in.txt lacks "moon", so the search yields moon.txt, the two
		// images, moon.doc and the moondir folder itself: the 5 rows asserted later.
		for (String n : new String[] { "moon.txt", "moon1.png", "moon2.jpg", "moon.doc", "moondir/in.txt" }) {
			FileOutputStream out = new FileOutputStream(new File(books, n));
			out.write(new byte[30]);
			out.close();
		}
		tab = Robolectric.buildActivity(BottomTab.class).setup().get();
		// Built as children of tab so that results-screen actions which reach them can be read
		// back through these fields.
		fileman = child(Fileman.class);
		shelf = child(Bookshelf.class);
		// what the file manager's name search does before it opens the results
		assertEquals(0, FileManager.searchFilesByName(sd.getPath(), "moon", false));
		// Built only after the search has run, so its list holds that search's results.
		r = Robolectric.buildActivity(FileSearchResult.class).setup().get();
	}

	<T extends Activity> T child(Class<T> c) {
		// The parent is set on the shadow before setup, so the child already sees tab as its
		// parent from onCreate on.
		ActivityController<T> controller = Robolectric.buildActivity(c);
		shadowOf(controller.get()).setParent(tab);
		return controller.setup().get();
	}

	/**
	 * Linear search of the name column. It returns -1 when the name is absent, which the tests use
	 * to confirm a row is gone; with duplicate names the first one wins.
	 */
	int row(String name) {
		for (int i = 0; i < r.itemData.size(); i++)
			if (name.equals(ShelfBookshelfTest.at(r.itemData, i, "name")))
				return i;
		return -1;
	}

	void tap(String name) {
		// Idling runs whatever the click posted to the main looper, such as a dialog, a started
		// activity or a finish.
		r.listView.performItemClick(null, row(name), 0);
		ShadowLooper.idleMainLooper();
	}

	void toolbar(int group) {
		// Group indexes are the toolbar positions; the tests show 7 importing, 2 copying, 5
		// sharing, 6 zipping and 4 deleting the marked rows.
		ShelfBookshelfTest.tapGroup(r.toolbarList, group);
	}

	/** Long-presses a row and clicks the popup entry at row line, column item (1-4). */
	void popup(String name, int line, int item) {
		// item - 1 maps items 1..4 onto ids[0..3], so any other item throws
		// ArrayIndexOutOfBoundsException; line must be a laid-out child of the dialog's list, or
		// getChildAt returns null.
		r.listView.getOnItemLongClickListener().onItemLongClick(r.listView, null, row(name), 0);
		ShadowLooper.idleMainLooper();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		int[] ids = { R.id.fs_item1, R.id.fs_item2, R.id.fs_item3, R.id.fs_item4 };
		menu.getChildAt(line).findViewById(ids[item - 1]).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listsResultsAndOpensEachKind() throws Exception {
		// Each kind opens differently: txt starts an activity with its path in "filename", doc
		// starts a VIEW intent, images open a preview dialog, and a folder moves Fileman there and
		// finishes this screen.
		assertEquals("文件搜索结果", ((TextView) r.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("moon", ((TextView) r.findViewById(R.id.fileman_dir)).getText().toString());
		assertEquals(5, r.listView.getCount());
		tap("moon.txt");
		Intent read = shadowOf(r).getNextStartedActivity();
		assertEquals(books.getPath() + "/moon.txt", read.getStringExtra("filename"));
		tap("moon.doc");
		assertEquals(Intent.ACTION_VIEW, shadowOf(r).getNextStartedActivity().getAction());
		tap("moon1.png");
		Dialog preview = ShadowDialog.getLatestDialog();
		TextView title = (TextView) preview.findViewById(R.id.title_tv);
		assertEquals("moon1.png", title.getText().toString());
		// next steps from moon1.png to the following image result, moon2.jpg; set then stores that
		// image's path in ReaderSettings.readBgImg.
		preview.findViewById(R.id.next_btn).performClick();
		assertEquals("moon2.jpg", title.getText().toString());
		preview.findViewById(R.id.set_btn).performClick();
		assertEquals("设置阅读背景成功", ShadowToast.getTextOfLatestToast());
		assertEquals(books.getPath() + "/moon2.jpg", ReaderSettings.readBgImg);
		tap("moondir");
		assertEquals(books.getPath() + "/moondir/", fileman.currentPath);
		assertTrue(r.isFinishing());
	}

	@Test
	public void toolbarActsOnMarkedResults() throws Exception {
		// The left title button shows the toolbar, and group 7 first enters check mode. Pressed
		// again with nothing marked, it only toasts; with moon.txt and moon.doc marked, only the
		// txt is imported, and it is shelved under its name without the extension.
		r.findViewById(R.id.toolbar_left_btn).performClick();
		assertTrue(r.isToolbarShown());
		toolbar(7);
		assertTrue(r.checkMode);
		toolbar(7);
		assertEquals("请先选择书籍(txt/umd/epub)", ShadowToast.getTextOfLatestToast());
		tap("moon.txt");
		tap("moon.doc");
		toolbar(7);
		assertEquals("共导入(1)本书籍", ShadowToast.getTextOfLatestToast());
		assertEquals("moon", ShelfBookshelfTest.at(shelf.books, 0, "file_name"));
		// Copying puts each marked path, each followed by `~, into the clipboard text, with a
		// folder path keeping its trailing slash, and sets Fileman's clipboardMode to 1.
		toolbar(2);
		tap("moondir");
		tap("moon.txt");
		toolbar(2);
		assertEquals("请使用 \"粘贴\"完成复制", ShadowToast.getTextOfLatestToast());
		assertEquals(books.getPath() + "/moondir/`~" + books.getPath() + "/moon.txt`~", AppUtils.getClipboardText());
		assertEquals(1, fileman.clipboardMode);
		// Sharing a marked folder sends the files inside it, so the first stream is
		// moondir/in.txt.
		toolbar(5);
		tap("moondir");
		toolbar(5);
		ArrayList<Uri> shared = shadowOf(r).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(books.getPath() + "/moondir/in.txt", shared.get(0).getPath());
		// Zipping first asks for a target folder. The result carries that folder under a null
		// extra key, and the archive is named after the marked folder.
		toolbar(6);
		tap("moondir");
		toolbar(6);
		ShadowActivity.IntentForResult pick = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(100, pick.requestCode);
		shadowOf(r).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra((String) null, sd.getPath() + "/"));
		// The archive is written off the click, so the test waits for check mode to clear before
		// looking for the file.
		ShelfBookshelfTest.waitFor(() -> !r.checkMode);
		assertTrue(new File(sd, "moondir.zip").length() > 0);
		// Deleting asks for confirmation first; after the positive button the row goes away
		// asynchronously and the count falls from 5 to 4.
		toolbar(4);
		tap("moon.doc");
		toolbar(4);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除所标记的全部文件？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShelfBookshelfTest.waitFor(() -> row("moon.doc") < 0);
		assertFalse(new File(books, "moon.doc").exists());
		assertEquals(4, r.listView.getCount());
	}

	@Test
	public void zipIntoAFolderThatTakesNoFilesOrShareOfAGoneFile() throws Exception {
		// The file goes from disk but its row stays, so sharing it from the popup must start
		// nothing.
		new File(books, "moon.doc").delete();
		popup("moon.doc", 2, 1);						// 分享
		assertNull(shadowOf(r).getNextStartedActivity());
		r.findViewById(R.id.toolbar_left_btn).performClick();
		toolbar(6);
		tap("moon.txt");
		toolbar(6);
		ShadowActivity.IntentForResult pick = shadowOf(r).getNextStartedActivityForResult();
		// A target under /proc cannot take the archive, so the test waits for the failure toast.
		shadowOf(r).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra((String) null, "/proc/"));
		ShelfBookshelfTest.waitFor(() -> "压缩ZIP失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("压缩ZIP失败", ShadowToast.getTextOfLatestToast());
		assertTrue(r.checkMode);						// the marks stay for another folder
	}

	@Test
	public void itemMenuRenamesAddsToShelfDeletesAndLocates() throws Exception {
		popup("moon.txt", 3, 1);
		assertEquals("~添加成功~", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shelf.books.size());
		popup("moon.txt", 3, 1);
		assertEquals("~该书籍已在书架中~", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AppStorage.getReadRecords().size());
		popup("moondir", 0, 4);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.edit_entry)).setText("sun");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(r.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(books, "sun/in.txt").exists());
		assertTrue(row("sun") >= 0);
		popup("moon1.png", 0, 1);
		assertFalse(new File(books, "moon1.png").exists());
		assertEquals(-1, row("moon1.png"));
		popup("moon2.jpg", 1, 1);
		assertEquals(books.getPath() + "/", fileman.currentPath);
		assertEquals("moon2.jpg", fileman.currentFileName);
		assertTrue(r.isFinishing());
		// Once the toolbar is shown, a long-press toasts the file name, a blank line and the
		// folder path.
		r.findViewById(R.id.toolbar_left_btn).performClick();
		r.listView.getOnItemLongClickListener().onItemLongClick(r.listView, null, row("moon.txt"), 0);
		assertEquals("moon.txt\n\n" + books.getPath() + "/", ShadowToast.getTextOfLatestToast());
	}
}
