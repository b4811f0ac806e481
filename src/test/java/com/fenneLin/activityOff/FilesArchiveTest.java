/*
 * Robolectric tests that open ZIP and RAR archives in ZipFileView, browse their entries as list
 * rows, open entries through a cache folder on external storage, and extract one entry or a whole
 * folder through the FilePathSelect picker. openArchive taps the archive in the file manager and
 * builds the activity from the intent it fired. Every step that runs a ProgressTask is followed by
 * finishTasks before asserting. The last test checks which activity the manifest picks for view
 * intents from other apps.
 */
package com.fenneLin.activityOff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.*;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

/** ZipFileView on ZIP and RAR archives, and files opened from other apps. */
@RunWith(RobolectricTestRunner.class)
public class FilesArchiveTest extends FilesFixture {
	ZipFileView zv;

	/**
	 * ListView only creates child row views during layout, so without measure and layout
	 * getChildCount would stay 0; the 480 by 2000 box fits every row these archives produce.
	 */
	ListView list() {
		ListView lv = (ListView) zv.findViewById(R.id.filemanListView);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		return lv;
	}

	/**
	 * Joins the shown row names with single spaces, for example "中文.txt docs empty"; tapEntry
	 * splits this on spaces, so shown names must not contain one.
	 */
	String rows() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list().getChildCount(); i++)
			b.append(((TextView) list().getChildAt(i).findViewById(R.id.element_name)).getText()).append(' ');
		return b.toString().trim();
	}

	void tapEntry(String shown) {
		// A row's position and its child index agree because every row is laid out; a name that is
		// not shown gives -1.
		int i = java.util.Arrays.asList(rows().split(" ")).indexOf(shown);
		shadowOf(list()).performItemClick(i);
		finishTasks();
	}

	void openArchive(String name) {
		openFileman();
		tap(name);
		zv = Robolectric.buildActivity(ZipFileView.class, nextStarted()).setup().get();
		finishTasks();
	}

	/** Answers the folder picker that the archive view opened. */
	void pick(String to) {
		// Both extract actions start FilePathSelect for a result, and the answer carries the
		// destination folder under a null extra key, ending in a slash.
		ShadowActivity.IntentForResult req = shadowOf(zv).getNextStartedActivityForResult();
		assertEquals(FilePathSelect.class.getName(), req.intent.getComponent().getClassName());
		shadowOf(zv).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra((String) null, sd + "/" + to + "/"));
		finishTasks();
	}

	/**
	 * An opened entry keeps its path inside the archive under the cache, e.g. docs/sub/a.txt.
	 */
	File cache(String name) {
		return onSd(".iBookoff_cache/def_unzip/" + name);
	}

	@Test
	public void zipEntriesBrowseOpenAndExtract() throws Exception {
		zip(f("a.zip"), "中文.txt", "b", "docs/", null, "docs/sub/a.txt", "aaa", "docs/r.pdf", "pdf", "empty/", null);
		openArchive("a.zip");
		assertEquals("ZIP解压", ((TextView) zv.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("中文.txt docs empty", rows());
		tapEntry("docs");
		// Inside a folder the first row is the back row, which is why r.pdf sits at position 2 for
		// the long press below.
		assertEquals(zv.getString(R.string.touchback) + " sub r.pdf", rows());
		tapEntry("sub");
		tapEntry("a.txt");
		assertEquals(cache("docs/sub/a.txt").getPath(), started(TextReader.class).getStringExtra("filename"));
		tapEntry(zv.getString(R.string.touchback));
		tapEntry("r.pdf");
		assertEquals(Uri.fromFile(cache("docs/r.pdf")), nextStarted().getData());
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 2);		// r.pdf
		shadowOf(dialog()).clickOnItem(0);										// 解压到...
		pick("one");
		assertEquals("解压成功", toast());
		assertTrue(onSd("one/docs/r.pdf").exists());
		zv.findViewById(R.id.toolbar_right_btn).performClick();				// 解压全部, in docs/
		pick("all");
		assertTrue(onSd("all/docs/sub/a.txt").exists());
		// Extract-all takes only the folder being shown, so the top-level 中文.txt stays out.
		assertFalse(onSd("all/中文.txt").exists());
		zv.findViewById(R.id.toolbar_left_btn).performClick();
		assertTrue(zv.isFinishing());
	}

	@Test
	public void rarEntriesBrowseOpenAndExtract() throws Exception {
		// The docs entry with null text is a folder, and docs/../../evil.txt names a path two
		// levels above the extraction folder.
		rar(f("a.rar"), "docs", null, "docs/a.txt", "hello", "中文.txt", "x", "docs/../../evil.txt", "e");
		openArchive("a.rar");
		assertEquals("RAR解压", ((TextView) zv.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("docs 中文.txt", rows());
		tapEntry("docs");
		tapEntry("a.txt");
		assertEquals(cache("docs/a.txt").getPath(), started(TextReader.class).getStringExtra("filename"));
		// "hello" is 5 bytes, so the whole stored entry reached the cache.
		assertEquals(5, cache("docs/a.txt").length());
		tapEntry(zv.getString(R.string.touchback));
		zv.findViewById(R.id.toolbar_right_btn).performClick();
		pick("all");
		assertTrue(onSd("all/docs/a.txt").exists());
		assertTrue(onSd("all/中文.txt").exists());
		assertFalse(onSd("evil.txt").exists());			// an entry may not leave the folder
	}

	/**
	 * Returns the first activity the manifest offers for the intent, checking intent filters
	 * without starting anything.
	 */
	static String handler(Intent view) {
		return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name;
	}

	@Test
	public void viewIntentsFromOtherApps() throws Exception {
		File z = zip(f("a.zip"), "x.txt", "x");
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(z), "application/zip");
		assertEquals(ZipFileView.class.getName(), handler(view));
		zv = Robolectric.buildActivity(ZipFileView.class, view).setup().get();
		finishTasks();
		tapEntry("x.txt");							// a book: its name alone is extracted
		started(TextReader.class);
		File isk = zip(f("red.isk"), "red/colors.xml", "<resources/>");
		view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(isk), "application/octet-stream");
		assertEquals(OutFileOpen.class.getName(), handler(view));
		OutFileOpen o = Robolectric.buildActivity(OutFileOpen.class, view).setup().get();
		assertEquals("导入\"red\"皮肤包?", message());
		ok(dialog());
		assertEquals("~导入皮肤包成功~", toast());
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "skins/red/colors.xml").exists());	// not only "x.txt"
		assertTrue(o.isFinishing());
	}
}
