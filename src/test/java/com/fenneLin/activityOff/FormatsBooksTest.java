/*
 * Opens book and picture files the way a user does, through Robolectric. Each test writes files
 * into a "books" folder on external storage using the statically imported FormatsBooks builders.
 * It taps the file's row in the file manager tab to capture the intent that tap starts, then
 * starts the reader with that intent and checks the page, title and contents. Every activity
 * started through start is recorded in built, so tearDown can destroy them newest first. AsyncTask
 * work runs inline unless a test redirects it into background to observe the state before loading
 * finishes.
 */
package com.fenneLin.activityOff;

import static com.fenneLin.chapter.FormatsBooks.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.*;

import com.fenneLin.chapter.Segment;
import com.fenneLin.chapter.SegmentFactory;
import com.fenneLin.importer.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** UMD text and comic books, EPUB books and the picture browser, opened as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class FormatsBooksTest {
	/**
	 * Controllers of every activity started by start, newest last; tests that close a reader early
	 * remove it from the end so tearDown never destroys it twice.
	 */
	final List<ActivityController<?>> built = new ArrayList<>();
	/**
	 * Collects AsyncTask bodies once a test points the executor at background::add; the test then
	 * runs each one by hand at the moment it chooses.
	 */
	final List<Runnable> background = new ArrayList<>();
	File dir;
	/**
	 * tab and fm are created lazily by tapInFileList, or earlier by a test that needs a Bookshelf
	 * in the same tabs before the file manager.
	 */
	BottomTab tab;
	Fileman fm;
	ReaderOfUmdCartoon comic;
	ImageSwitcher switcher;

	@Before
	public void setUp() {
		// Set before any activity starts, so every screen built afterwards sees this pref as
		// false.
		AppStorage.setBoolPref("newerwizard", false);
		dir = new File(Environment.getExternalStorageDirectory(), "books");
		dir.mkdirs();
		// The file manager lists GlobalState.currentPath, so pointing it at dir, with the trailing
		// slash, makes the written books appear as rows.
		GlobalState.currentPath = dir.getAbsolutePath() + "/";
		// Runs each AsyncTask body on the calling thread, so a book opened during setup is already
		// loaded when setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Walks backwards so tab children such as Fileman are destroyed before the BottomTab that
		// is their parent.
		for (int i = built.size() - 1; i >= 0; i--)
			built.get(i).pause().stop().destroy();
	}

	<T extends Activity> T start(Class<T> cls, Intent intent, Activity parent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// The parent must be set before setup, so the child already sees its tab parent during
		// onCreate.
		if (parent != null)
			shadowOf(c.get()).setParent(parent);
		built.add(c);
		return c.setup().get();
	}

	/** The file list tab, then a tap on the row of that file; returns what it starts. */
	Intent tapInFileList(String name) {
		if (fm == null) {
			tab = start(BottomTab.class, null, null);
			fm = start(Fileman.class, null, tab);
		}
		// Drains intents left by earlier taps or by the tabs' own startup, so the value returned
		// below is only what this tap started, or null when the tap starts nothing.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		// Matches rows by their "name" entry; names are unique within one folder, so at most one
		// row is clicked.
		for (int i = 0; i < fm.items.size(); i++)
			if (name.equals(((Map)fm.items.get(i)).get("name")))
				shadowOf(fm.listView).performItemClick(i);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	static String line(TextReader r) {
		// Leading and trailing whitespace is removed, so assertions compare only the words of the
		// line under the top of the page.
		return r.readView.currentLine().text.strip();
	}

	/** Opens the contents of the book and picks a row; the reader gets the result. */
	static void pickContents(TextReader r, int row, String... names) {
		// showContents only records a start-for-result; the contents screen is built here from
		// that recorded intent, because Robolectric does not launch it.
		TextReader.showContents(r);
		Intent in = shadowOf(r).getNextStartedActivityForResult().intent;
		BookContentsManager m = Robolectric.buildActivity(BookContentsManager.class, in).setup().get();
		// Only the first names.length rows are checked; an empty names list skips the check.
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], ((Map)m.contents.get(i)).get("name"));
		shadowOf(m.listView).performItemClick(row);
		// The result is handed back only when the click finished the contents screen; a row that
		// is not a jump target leaves it open and the reader unchanged.
		if (m.isFinishing())
			shadowOf(r).receiveResult(in, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	@Test
	public void umdTextBookShowsItsChaptersAndDrmIsRefused() throws Exception {
		umd(new File(dir, "书.umd"), 1, "书名", new String[]{"第一章", "第二章"},
				new String[]{"第一章的一行文字\n".repeat(2300), "第二章开始\n完\n"}, null, png(6, 6));
		umd(new File(dir, "drm.umd"), 3, "drm", new String[]{"一"}, new String[]{"文字"}, null, null);

		// Tapping the file written with type 3 starts no activity at all.
		assertNull(tapInFileList("drm.umd"));
		TextReader r = start(TextReader.class, tapInFileList("书.umd"), null);
		assertEquals("书", text(r, R.id.title_tv));
		assertEquals("第一章的一行文字", line(r));
		// the second chapter starts in the second zlib block
		pickContents(r, 1, "第一章", "第二章");
		assertEquals("第二章开始", line(r));
		pickContents(r, 0);
		assertEquals("第一章的一行文字", line(r));
	}

	@Test
	public void epubBookLoadsWithTheBarAndChangesChapters() throws Exception {
		// The arguments after the file are entry-path and content pairs; the ncx nests two
		// chapters at level 1 under the level-0 entry 上部, and the cover entry is empty.
		zip(new File(dir, "书.epub"), "OEBPS/toc.ncx", ncx("上部", "a.xhtml", 0, "第一章", "b.xhtml", 1, "第二章", "c.xhtml", 1),
			"OEBPS/cover.png", "",
			"OEBPS/a.xhtml", xhtml("a", "<h1>上部</h1>"), "OEBPS/b.xhtml", xhtml("b", "<h2>第一章</h2><p>甲 &amp; 乙</p>"),
			"OEBPS/c.xhtml", xhtml("c", "<h2>第二章</h2><p>完</p>"));
		Intent open = tapInFileList("书.epub");
		// From here on, AsyncTask bodies are queued, so the progress bar can be seen while the
		// load has not run yet.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		TextReader r = start(TextReader.class, open, null);
		assertEquals(View.VISIBLE, r.progressBar.getVisibility());
		// Runs the queued load, then idles the main looper so its post-execute step hides the bar
		// and lays out the first page.
		background.remove(0).run();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, r.progressBar.getVisibility());
		assertEquals("上部", line(r));
		// The entity &amp; in the source XHTML must reach the page decoded as a plain &.
		assertTrue(r.readView.getPageText().toString().contains("甲 & 乙"));

		TextReader.launchJumpDialog(r);
		AlertDialog d = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.nextcharpterBtn).performClick();
		assertEquals("第一章", line(r));
		d.findViewById(R.id.nextcharpterBtn).performClick();
		assertEquals("第二章", line(r));
		d.findViewById(R.id.nextcharpterBtn).performClick();
		// At the last chapter, the next button only shows this toast and leaves the page where it
		// was.
		assertEquals("已到最后一章", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.prevcharpterBtn).performClick();
		assertEquals("第一章", line(r));
		d.dismiss();

		// the parent entry of the contents is not a jump target
		pickContents(r, 0, "▽上部", "第一章", "第二章");
		assertEquals("第一章", line(r));
		pickContents(r, 2);
		assertEquals("第二章", line(r));
		// Destroying the reader is what leaves the cover in the cache folder checked below.
		built.remove(built.size() - 1).pause().stop().destroy();
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".iBookoff_cache/bookcover/书_cover_epub.png").exists());
	}

	/** A file named .epub that is not a zip: the load fails, the page stays empty, closing works. */
	@Test
	public void textNamedEpubOpensNothingAndCloses() throws Exception {
		// Plain UTF-8 text under an .epub name, so the zip load fails.
		FileOutputStream out = new FileOutputStream(new File(dir, "x.epub"));
		out.write("不是电子书\n只是几行文字\n".getBytes("UTF-8"));
		out.close();
		TextReader r = start(TextReader.class, tapInFileList("x.epub"), null);
		// The load already ran inline; idling delivers whatever it posted, including hiding the
		// bar.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, r.progressBar.getVisibility());
		assertEquals(0, r.readView.getPageText().length());
		built.remove(built.size() - 1).pause().stop().destroy();
	}

	void writeComic() throws Exception {
		// One chapter with no text and three page images of 40x20, 30x20 and 20x10, plus a 5x5
		// cover.
		umd(new File(dir, "漫画.umd"), 2, "漫画", new String[]{"全"}, null,
				new byte[][]{png(40, 20), png(30, 20), png(20, 10)}, png(5, 5));
	}

	void openComic() throws Exception {
		writeComic();
		comic = start(ReaderOfUmdCartoon.class, tapInFileList("漫画.umd"), null);
		switcher = (ImageSwitcher)comic.findViewById(R.id.switcher);
	}

	/**
	 * Sends a down event, a move at the midpoint only when the finger travels, and an up event 40
	 * ms after the down. It then idles the looper so any posted page change has run before the
	 * caller asserts.
	 */
	void touch(float x, float y, float upX) {
		long t = SystemClock.uptimeMillis();
		comic.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (upX != x)
			comic.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x + upX) / 2, y, 0));
		comic.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, upX, y, 0));
		ShadowLooper.idleMainLooper();
	}

	void assertPage(String page) {
		// percent_tv reads "page/total", e.g. "2/3".
		assertEquals(page, text(comic, R.id.percent_tv));
	}

	/** Sizes of the images the switcher holds (the shown page is among them). */
	String images() {
		// Builds "WxH" for each child that holds a drawable, separated by single spaces, e.g.
		// "30x20 30x20".
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < switcher.getChildCount(); i++) {
			BitmapDrawable d = (BitmapDrawable)((ImageView)switcher.getChildAt(i)).getDrawable();
			if (d != null)
				s.append(d.getBitmap().getWidth()).append('x').append(d.getBitmap().getHeight()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void umdComicTurnsPagesAndGoesToTheShelfOnClose() throws Exception {
		writeComic();
		// The Bookshelf is started in the same tabs before the reader, so it is alive to list the
		// comic when the reader closes.
		tab = start(BottomTab.class, null, null);
		Bookshelf shelf = start(Bookshelf.class, null, tab);
		fm = start(Fileman.class, null, tab);
		openComic();
		assertEquals("漫画.umd", text(comic, R.id.title_tv));
		assertPage("1/3");
		// With the default settings, a tap at x 300 turns forward and a tap at x 10 turns back, as
		// the page numbers asserted below show.
		touch(300, 10, 300);
		assertPage("2/3");
		assertTrue(images().contains("30x20"));
		touch(300, 10, 300);
		touch(300, 10, 300);
		assertPage("3/3");
		touch(10, 10, 10);
		assertPage("2/3");

		// Closing the reader saves the last-read position; with page 2/3 shown, the stored start
		// is 2.
		built.remove(built.size() - 1).pause().stop().destroy();
		Segment saved = SegmentFactory.getInstance().createEmpty();
		assertTrue(AppStorage.loadLastReadInfo("漫画.umd", saved));
		assertEquals(2, saved.start);
		boolean shown = false;
		// Shelf rows are matched on their "file_fullname" entry against the full path of the
		// comic.
		for (Object book : shelf.books)
			shown |= new File(dir, "漫画.umd").getPath().equals(((Map)book).get("file_fullname"));
		assertTrue(shown);
	}

	@Test
	public void comicTapRegionsFlingMenuBarsJumpZoomAndRotate() throws Exception {
		openComic();
		// top/bottom halves; a fling to the right turns forward wherever it ends
		ReaderSettings.movePageAction = 2;
		// Trace: a fling from x 10 to x 300 in the top half goes 1 to 2; a bottom tap goes 2 to 3;
		// a top tap at x 300 goes back from 3 to 2.
		touch(10, 10, 300);
		assertPage("2/3");
		touch(10, 400, 10);
		assertPage("3/3");
		touch(300, 10, 300);
		assertPage("2/3");

		// Menu shows both bars (0 + 0: both VISIBLE); a tap then only hides them
		comic.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// VISIBLE is 0 and the other visibilities are positive, so the sum equals VISIBLE only
		// when both bars are shown.
		assertEquals(View.VISIBLE, comic.findViewById(R.id.toolbar).getVisibility() + comic.findViewById(R.id.toptile_container).getVisibility());
		touch(10, 400, 10);
		assertEquals(View.GONE, comic.findViewById(R.id.toolbar).getVisibility());
		assertPage("2/3");

		comic.findViewById(R.id.switch_screen).performClick();
		// The switch both clears the window's full-screen flag and stores false in the setting.
		assertEquals(0, comic.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertFalse(ReaderSettings.fullScreen);

		comic.findViewById(R.id.display_scale).performClick();
		comic.findViewById(R.id.submenu_2).performClick();
		// After display_scale then submenu_2, the switcher child at index 1 draws at CENTER scale.
		assertEquals(ImageView.ScaleType.CENTER, ((ImageView)switcher.getChildAt(1)).getScaleType());

		comic.findViewById(R.id.rotate_angle).performClick();
		assertEquals("逆时针", text(comic, R.id.submenu_3));
		// Turning counter-clockwise swaps width and height, so the 30x20 page is held as 20x30;
		// after submenu_4, both children hold a 30x20 image again.
		comic.findViewById(R.id.submenu_2).performClick();
		assertTrue(images().contains("20x30"));
		comic.findViewById(R.id.submenu_4).performClick();
		assertEquals("30x20 30x20", images());

		comic.findViewById(R.id.read_go).performClick();
		AlertDialog d = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		TextView progress = (TextView)d.findViewById(R.id.text_entry);
		SeekBar bar = (SeekBar)d.findViewById(R.id.seekbar_entry);
		assertEquals("当前进度: 【2/3】", progress.getText().toString());
		// Only onStopTrackingTouch applies a jump, so it is called by hand after setProgress.
		// Trace: progress 3 shows and lands on 3/3, while progress 0 lands on 1/3.
		bar.setProgress(3);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("当前进度: 【3/3】", progress.getText().toString());
		assertPage("3/3");
		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertPage("1/3");
	}

	@Test
	public void pictureBrowserShowsTheOpenedPictureAndTheFolderStrip() throws Exception {
		// The same PNG bytes are written under four names; the gallery counts three, so b.PNG
		// counts as a picture and c.txt does not.
		for (String name : new String[]{"a.png", "b.PNG", "c.txt", "d.jpg"})
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(png(12, 8));
			}
		// the file list's preview dialog, then a tap on its picture
		assertNull(tapInFileList("a.png"));
		ShadowDialog.getLatestDialog().findViewById(R.id.thumb_iv).performClick();
		PictureBrowser p = start(PictureBrowser.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), null);
		TextView title = (TextView)p.getWindow().findViewById(R.id.title_text);
		Gallery gallery = (Gallery)p.findViewById(R.id.gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals("图片预览: a.png", title.getText().toString());
		// Selects by position in imagePaths; the idle then delivers the selection, which updates
		// the title, filePath and the switcher's background.
		gallery.setSelection(p.imagePaths.indexOf(new File(dir, "d.jpg").getPath()));
		ShadowLooper.idleMainLooper();
		assertEquals("图片预览: d.jpg", title.getText().toString());
		assertEquals(new File(dir, "d.jpg").getPath(), p.filePath);
		assertTrue(p.switcher.getBackground() instanceof BitmapDrawable);
	}
}
