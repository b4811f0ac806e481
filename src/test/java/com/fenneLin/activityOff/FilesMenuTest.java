/*
 * Robolectric tests of Fileman's long-press menu and toolbar. They cover the menu items offered
 * per file type, copy, cut and paste with overwrite and failure cases, delete, rename, new file
 * and folder, share, zip, book import, bookmarks, mark mode with batch actions, and wildcard or
 * regex search. Toolbar actions are reached by group and child index through FilesFixture's group
 * and child. Anything that runs a ProgressTask is followed by finishTasks.
 */
package com.fenneLin.activityOff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.fenneLin.file.FileManager;
import com.fenneLin.importer.AppStorage;

import java.io.File;
import java.util.*;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

/** The item menu (long press) and the toolbar of the file manager tab. */
@RunWith(RobolectricTestRunner.class)
public class FilesMenuTest extends FilesFixture {

	/**
	 * Reads item1 to item4 of every popup row from the adapter's maps, removes the null entries,
	 * and formats the rest as a list such as "[删除, 剪切]".
	 */
	String menuTexts() {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < fm.popupMenu.getListView().getAdapter().getCount(); i++)
			for (int k = 1; k <= 4; k++)
				l.add(((Map) fm.popupMenu.getListView().getAdapter().getItem(i)).get("item" + k));
		l.removeAll(Collections.singleton(null));
		return l.toString();
	}

	/**
	 * A row counts as marked when its check_type value is the checkedbox drawable.
	 */
	int marked() {
		int n = 0;
		for (Object o : fm.items)
			n += ((Integer) ((Map) o).get("check_type")) == R.drawable.checkedbox ? 1 : 0;
		return n;
	}

	/**
	 * Visibility of the bar that holds the paste button, which shows while a copy or cut waits to
	 * be pasted.
	 */
	int pasteBar() {
		return ((View) fm.findViewById(R.id.dopaste_btn).getParent()).getVisibility();
	}

	void up() {
		shadowOf(fm.listView).performItemClick(0);
	}

	@Test
	public void itemMenuAndCopyCutPaste() throws Exception {
		// to/d/a.txt already holds "old", so pasting d into to runs into a clash. After the
		// overwrite its length is 1, the "x" written by files().
		files("b.txt", "s.isk", "d/a.txt", "d/b.txt", "to/d/");
		write(f("to/d/a.txt"), "old");
		openFileman();
		longPress("b.txt");
		assertEquals("[删除, 剪切, 复制, 重命名, 分享, ZIP压缩, 添加到书架]", menuTexts());
		longPress("s.isk");
		assertTrue(menuTexts().endsWith("ZIP压缩, 导入皮肤包]"));
		longPress("d");
		assertTrue(menuTexts().endsWith("ZIP压缩, 智能导入书籍, 设为路径书签]"));
		longPress("d");
		menu("复制");
		assertEquals(View.VISIBLE, pasteBar());
		tap("to");
		paste();
		assertEquals("同名文件已存在，是否覆盖？", message());
		ok(dialog());
		finishTasks();
		assertEquals("复制成功", toast());
		assertEquals(1, f("to/d/a.txt").length());
		up();
		tap("d");
		longPress("a.txt");
		menu("剪切");
		up();
		paste();
		assertEquals("剪切成功", toast());
		assertFalse(f("d/a.txt").exists());
		// The cut moved a.txt from d up to books, and the refreshed list shows it.
		assertTrue(row("a.txt") > 0);
		longPress("a.txt");
		menu("复制");
		// The source is gone before the paste, so the copy has nothing to read and reports
		// failure.
		f("a.txt").delete();
		tap("to");
		paste();
		assertEquals("复制失败", toast());
	}

	@Test
	public void pasteOntoItselfOrFromAnEmptiedClipboardLosesNothing() throws Exception {
		write(f("a.txt"), "hello");
		files("d/b.txt");
		openFileman();
		longPress("a.txt");
		menu("剪切");
		paste();									// into its own folder
		assertEquals("同名文件已存在，是否覆盖？", message());
		ok(dialog());
		finishTasks();
		assertEquals("剪切失败", toast());
		// The failed cut left the file untouched: "hello" is still 5 bytes.
		assertEquals(5, f("a.txt").length());
		longPress("a.txt");
		menu("复制");
		((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
		paste();									// another app emptied the clipboard
		assertEquals("复制失败", toast());
		longPress("d");
		menu("剪切");
		// Cutting folder d into books, where it already is, fails and leaves d/b.txt with its 1
		// byte.
		paste();
		assertEquals("剪切失败", toast());
		assertEquals(1, f("d/b.txt").length());
	}

	@Test
	public void deleteRenameNewFileAndNewFolder() throws Exception {
		files("d/x/y.txt", "a.txt");
		openFileman();
		longPress("d");
		menu("删除");
		// d still holds x/y.txt, and the delete removes the whole tree as well as its row.
		assertEquals("确定删除\"d\"？", message());
		ok(dialog());
		finishTasks();
		assertFalse(f("d").exists());
		assertEquals(-1, row("d"));
		longPress("a.txt");
		menu("重命名");
		assertEquals("a.txt", ((EditText) dialog().findViewById(R.id.edit_entry)).getText().toString());
		entry(dialog(), "b.txt");
		assertEquals(fm.getString(R.string.rename_success), toast());
		assertTrue(f("b.txt").exists());
		toolbar();
		// Children 0 and 1 of toolbar group 1 create a file and a folder named by the dialog's
		// text.
		child(1, 0);
		entry(dialog(), "n.txt");
		assertTrue(f("n.txt").isFile());
		child(1, 1);
		entry(dialog(), "nd");
		assertTrue(f("nd").isDirectory());
		assertTrue(row("nd") > 0);
	}

	@Test
	public void shareZipAndBookshelf() throws Exception {
		files("d/a.txt", "d/e/b.epub", "d/e/c.pdf", "empty/");
		openFileman();
		longPress("d");
		menu("分享");
		Intent i = nextStarted();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
		List<Uri> uris = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Sharing a folder sends every file below it: a.txt, e/b.epub and e/c.pdf.
		assertEquals(3, uris.size());
		assertTrue(uris.contains(Uri.fromFile(f("d/e/b.epub"))));
		longPress("d");
		menu("ZIP压缩");
		finishTasks();
		assertEquals("压缩ZIP成功", toast());
		longPress("d");
		menu("智能导入书籍");
		finishTasks();
		// Two of d's three files are imported as books.
		assertEquals("导入完成，共导入(2)本书籍", toast());
		longPress("empty");
		menu("智能导入书籍");
		finishTasks();
		assertEquals("搜索完成,找不到符合的书籍", toast());
		longPress("d");
		menu("设为路径书签");
		assertEquals("添加书签成功", toast());
		// Index 4 is the first user bookmark, after the four built-in records.
		assertEquals(dir + "/d", ((Map) AppStorage.getPathRecords().get(4)).get("path"));
		files("d/new.txt");
		tap("d");
		longPress("a.txt");
		menu("添加到书架");
		// a.txt went on the shelf with the import above; new.txt was made afterwards and did not.
		assertEquals("~该书籍已在书架中~", toast());
		longPress("new.txt");
		menu("添加到书架");
		assertEquals("~添加成功~", toast());
	}

	@Test
	public void markModeAndMarkedCopyCutDelete() throws Exception {
		files("a.txt", "b.txt", "d/c.txt", "to/");
		openFileman();
		toolbar();
		longPress("a.txt");						// with the toolbar shown a long press names the item
		assertEquals("a.txt", toast());
		group(0);
		child(0, 0);
		// Select all marks the four items a.txt, b.txt, d and to; the back row does not count.
		assertEquals(4, marked());
		child(0, 1);
		assertEquals(0, marked());
		key(fm, KeyEvent.KEYCODE_BACK);				// Back leaves mark mode, in the same folder
		assertFalse(fm.checkMode);
		group(0);
		toolbar();									// so does hiding the toolbar
		assertFalse(fm.checkMode);
		toolbar();
		child(1, 2);								// the first press starts mark mode
		tap("a.txt");
		tap("d");
		// A second press on the same child ends marking and takes a.txt and d as the copy source.
		child(1, 2);
		assertEquals(View.VISIBLE, pasteBar());
		tap("to");
		paste();
		assertTrue(f("to/d/c.txt").exists());
		up();
		child(1, 3);
		tap("b.txt");
		child(1, 3);
		tap("to");
		paste();
		assertTrue(f("to/b.txt").exists());
		assertFalse(f("b.txt").exists());
		// The first press starts mark mode; the second, with nothing marked, asks for a selection.
		group(5);
		group(5);
		assertEquals("请先选择要删除的文件", toast());
		tap("a.txt");
		tap("d");
		group(5);
		assertEquals("确定删除所标记的全部文件？", message());
		ok(dialog());
		finishTasks();
		// Marking happened inside to after the cut paste, so deleting its a.txt and d leaves only
		// b.txt.
		assertEquals("[b.txt]", Arrays.toString(f("to").list()));
	}

	@Test
	public void markedShareAndZip() throws Exception {
		files("a.txt", "b.txt", "d/c.txt");
		openFileman();
		toolbar();
		group(3);
		group(3);
		assertEquals("请先选择要分享的文件", toast());
		tap("a.txt");
		tap("b.txt");
		group(3);
		assertEquals(2, nextStarted().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		group(4);
		tap("a.txt");
		tap("d");
		group(4);
		finishTasks();
		assertTrue(row("d.zip") > 0);			// named after the first marked item
		// The archive keeps the folder name as a prefix of each entry path.
		assertNotNull(new ZipFile(f("d.zip")).getEntry("d/c.txt"));
	}

	/**
	 * Opens the search dialog (group 6), checks the pattern type and range radios, submits the
	 * pattern and waits for the search task.
	 */
	void search(String pattern, int typeRadio, int rangeRadio) {
		group(6);
		((RadioButton) dialog().findViewById(typeRadio)).setChecked(true);
		((RadioButton) dialog().findViewById(rangeRadio)).setChecked(true);
		entry(dialog(), pattern);
		finishTasks();
	}

	@Test
	public void searchByWildcardOrRegexOverCardOrFolder() throws Exception {
		files("a.txt", "b.txt", "d/c.txt");
		write(onSd("top.txt"), "x");
		openFileman();
		toolbar();
		group(6);
		assertEquals("*.txt", ((EditText) dialog().findViewById(R.id.edit_entry)).getText().toString());
		ok(dialog());									// as it opens: wildcard, current folder
		finishTasks();
		started(FileSearchResult.class);
		// The default wildcard search in the current folder finds a.txt, b.txt and d/c.txt, so
		// subfolders are included.
		assertEquals(3, FileManager.searchResults.size());
		search("*.txt", R.id.radio2, R.id.radio3);
		started(FileSearchResult.class);
		// radio3 widens the range to the whole card, which adds top.txt.
		assertEquals(4, FileManager.searchResults.size());
		search("^[ab]\\.t.t$", R.id.radio1, R.id.radio4);
		started(FileSearchResult.class);
		// As a regex in the folder, the pattern matches only a.txt and b.txt.
		assertEquals(2, FileManager.searchResults.size());
		search("*.none", R.id.radio2, R.id.radio4);
		assertEquals("搜索完成,找不到符合的文件", toast());
		search("([", R.id.radio1, R.id.radio4);
		assertEquals("正则表达式语法错误", toast());
		// A pattern that does not compile gives a toast and starts no result screen.
		assertNull(nextStarted());
		search("c.txt", R.id.radio2, R.id.radio4);
		started(FileSearchResult.class);
		group(6);
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();			// 历史搜索
		ShadowLooper.idleMainLooper();
		started(FileSearchResult.class);
	}
}
