/*
 * Tests of the bookshelf tab, run inside BottomTab as the app hosts it. They cover the grid and
 * list views of read records, opening each format in its reader, saving progress without duplicate
 * records, the toolbar's mark, share, delete, sort and scan groups, and each book's menu,
 * including online cover search against a local CoverService. Records are added through AppStorage
 * and book files are written under external storage. Background work is awaited by waitFor, which
 * polls a condition while idling the main looper. The class does not extend ReaderHost, so
 * activities are built directly and nothing destroys them.
 */
package com.fenneLin.activityOff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.fenneLin.bookstore.CoverService;
import com.fenneLin.importer.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

/** The bookshelf tab (issue 5, jobs 1-11), built inside BottomTab as the app hosts it. */
@RunWith(RobolectricTestRunner.class)
public class ShelfBookshelfTest {
	File sd;
	BottomTab tab;

	@Before
	public void setUp() throws Exception {
		// The tab host is built fresh for each test and is the parent of every tab activity built
		// below.
		AppStorage.setBoolPref("syspref_autoupdate", false);
		sd = Environment.getExternalStorageDirectory();
		tab = Robolectric.buildActivity(BottomTab.class).setup().get();
	}

	File book(String name, byte... data) throws Exception {
		File f = new File(sd, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// With no data the file gets five zero bytes, so book("books/a.txt") is 5 bytes long, the
		// "5Byte" size used in the cover test.
		out.write(data.length > 0 ? data : new byte[5]);
		out.close();
		return f;
	}

	/** A UMD header of the given content type (1 text, 2 comic). */
	static byte[] umd(int type) {
		// The content type goes in the tenth byte; the tests use 1 and 2, which open, and 5, which
		// is refused.
		return new byte[] { (byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde, 0x23, 1, 0, 0, 8, (byte) type, 0, 0, 0 };
	}

	static void shelve(File... files) {
		AppStorage.addBookRecords(new Vector<File>(Arrays.asList(files)));
	}

	<T extends Activity> T tabActivity(Class<T> c) {
		ActivityController<T> controller = Robolectric.buildActivity(c);
		// The parent is set before setup, as in the app, and the looper is then idled so work
		// posted by onCreate has run.
		shadowOf(controller.get()).setParent(tab);
		T a = controller.setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls for at most 3000 × 10 ms of real time. A timeout does not fail here; the
		// assertions that follow do.
		for (int i = 0; i < 3000 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	static Object at(List list, int i, String key) {
		return ((Map) list.get(i)).get(key);
	}

	static int index(Bookshelf s, String name) {
		// -1 when the name is not on the shelf, as List.indexOf returns.
		return names(s).indexOf(name);
	}

	static List<Object> names(Bookshelf s) {
		List<Object> r = new ArrayList<Object>();
		for (int i = 0; i < s.books.size(); i++)
			r.add(at(s.books, i, "file_name"));
		return r;
	}

	Intent started(Bookshelf s) {
		// An activity started through the tab host shows on the tab's shadow, so that is checked
		// before the shelf's own.
		Intent i = shadowOf(tab).getNextStartedActivity();
		return i != null ? i : shadowOf(s).getNextStartedActivity();
	}

	static void tapGroup(ExpandableListView l, int group) {
		// Clicking a group row toggles its expansion and runs the group's handler.
		l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
	}

	static void tapChild(ExpandableListView l, int group, int child) {
		// A child row has a flat position only while its group is expanded, so the group is opened
		// first.
		if (!l.isGroupExpanded(group))
			tapGroup(l, group);
		l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** Long-presses a grid cell; returns the menu's last entry after clicking entry item (-1: none). */
	static Object longPress(Bookshelf s, String name, int item) {
		int i = index(s, name);
		// The listener is called directly, using the grid child at the same index, so the grid's
		// children must be in shelf order.
		s.bookGridView.getOnItemLongClickListener().onItemLongClick(s.bookGridView, s.bookGridView.getChildAt(i), i, i);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The last entry is read before the click because a cover click changes it; the test
		// compares this label.
		Object last = menu.getListView().getAdapter().getItem(menu.getListView().getCount() - 1);
		if (item >= 0)
			shadowOf(menu).clickOnItem(item);
		ShadowLooper.idleMainLooper();
		return last;
	}

	static String text(Object parent, int id) {
		View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static void confirm(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showsHistoryAsGridNewestFirst() throws Exception {
		// The clock moves on a minute between the two records, so new.umd is newer and shows
		// first.
		AppStorage.addReadRecord(book("books/old.txt").getPath(), 2, 25.0, "1K", null, true);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		AppStorage.addReadRecord(book("books/new.umd", umd(1)).getPath(), 0, 50.0, "2K", null, true);
		Bookshelf s = tabActivity(Bookshelf.class);
		assertEquals(2, s.bookGridView.getCount());
		View cell = s.bookGridView.getChildAt(0);
		assertEquals("new", text(cell, R.id.name));
		ImageView badge = (ImageView) cell.findViewById(R.id.cover_format);
		assertEquals(R.drawable.format_umd, shadowOf(badge.getDrawable()).getCreatedFromResId());
		View bar = cell.findViewById(R.id.percentage);
		// At 50 % the progress bar is half its parent's width: a parent 100 px wide gives a bar of
		// 50 px.
		assertEquals(((View) bar.getParent()).getLayoutParams().width / 2, bar.getLayoutParams().width);
		assertNotNull(((ImageView) cell.findViewById(R.id.cover)).getDrawable());
	}

	@Test
	public void switchesToListWithFlipAndKeepsTheMode() throws Exception {
		AppStorage.addReadRecord(book("books/a.txt").getPath(), 2, 37.5, "1.2M", null, true);
		Bookshelf s = tabActivity(Bookshelf.class);
		s.findViewById(R.id.switch_imgbtn).performClick();
		// Two seconds let the flip animation between grid and list finish.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, SharedState.shelfViewType);
		assertEquals(View.VISIBLE, s.bookListView.getVisibility());
		assertEquals(View.GONE, s.bookGridView.getVisibility());
		View row = s.bookListView.getChildAt(0);
		assertEquals("a", text(row, R.id.file_name));
		assertEquals("当前进度: [37.50% 共1.2M]", text(row, R.id.read_percentage));
		assertTrue(text(row, R.id.last_read).startsWith("最后阅读: [19"));
		// saved with the settings (as on quit) and read back at the next start
		AppStorage.saveSettings();
		// Set to the other mode so that only loadSettings can bring back 0.
		SharedState.shelfViewType = 1;
		AppStorage.loadSettings();
		assertEquals(0, SharedState.shelfViewType);
	}

	@Test
	public void opensEachFormatInItsReaderAndOffersToDropMissingBooks() throws Exception {
		File gone = book("books/gone.txt");
		shelve(book("books/t.txt"), book("books/e.epub"), book("books/ut.umd", umd(1)), book("books/uc.umd", umd(2)),
				book("books/ux.umd", umd(5)), gone);
		// Deleted after being shelved, so its record points at a missing file.
		gone.delete();
		Bookshelf s = tabActivity(Bookshelf.class);
		// Pairs of a file name and the activity it must open; the type-2 UMD goes to the cartoon
		// reader.
		String[] open = { "t.txt", "TextReader", "e.epub", "TextReader", "ut.umd", "TextReader", "uc.umd", "ReaderOfUmdCartoon" };
		for (int k = 0; k < open.length; k += 2) {
			// Shelf names drop the extension, so "t.txt" is looked up as "t".
			s.bookGridView.performItemClick(null, index(s, open[k].substring(0, open[k].indexOf('.'))), 0);
			Intent i = started(s);
			assertEquals("." + open[k + 1], i.getComponent().getShortClassName());
			// For the first three pairs the book's path must come in the "filename" extra.
			assertEquals(sd.getPath() + "/books/" + open[k], i.getStringExtra(k < 6 ? "filename" : null));
		}
		s.bookGridView.performItemClick(null, index(s, "ux"), 0);
		assertEquals("不支持的UMD格式", ShadowToast.getTextOfLatestToast());
		s.bookGridView.performItemClick(null, index(s, "gone"), 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("当前书籍不存在或已被移除"));
		// Confirming drops the missing book's record, leaving 5 of the 6.
		confirm(d);
		assertEquals(-1, index(s, "gone"));
		assertEquals(5, AppStorage.getReadRecords().size());
	}

	@Test
	public void closingTheReaderSavesProgressOnTheShelfWithoutDuplicates() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 400; i++)
			text.append("这是第").append(i).append("行文字内容。\n");
		shelve(book("books/a.txt", text.toString().getBytes("UTF-8")), book("books/b.txt"));
		Bookshelf s = tabActivity(Bookshelf.class);
		// The same book is opened and closed twice; the second save must update a's record, not
		// add one, leaving two records with a first.
		for (int round = 0; round < 2; round++) {
			s.bookGridView.performItemClick(null, index(s, "a"), 0);
			ActivityController<TextReader> reader = Robolectric.buildActivity(TextReader.class, started(s)).setup();
			reader.get().readView.seekToLine(200);
			// Closing the reader saves its position, and the idle lets the shelf refresh before
			// the next round.
			reader.pause().stop().destroy();
			ShadowLooper.idleMainLooper();
		}
		assertEquals("[a, b]", names(s).toString());
		assertTrue((Double) at(s.books, 0, "read_percentage_raw") > 0);
		assertEquals(2, AppStorage.getReadRecords().size());
	}

	@Test
	public void toolbarAndMarkMode() throws Exception {
		shelve(book("books/a.txt"), book("books/b.txt"));
		Bookshelf s = tabActivity(Bookshelf.class);
		TextView button = (TextView) s.findViewById(R.id.toolbar_btn);
		button.performClick();
		assertTrue(s.isToolbarVisible());
		assertEquals("隐藏", button.getText().toString());
		// Group 0 turns on mark mode and its label changes; in this mode a grid click checks a
		// book instead of opening it.
		tapGroup(s.toolbarList, 0);
		assertTrue(s.checkMode);
		assertEquals("退出标记", ((Map) s.toolbarList.getExpandableListAdapter().getGroup(0)).get("group_name"));
		s.bookGridView.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList(R.drawable.uncheckbox, R.drawable.checkedbox), Arrays.asList(at(s.books, 0, "check_type"), at(s.books, 1, "check_type")));
		// Child 0 leaves book 0 checked, and child 1 leaves book 1 unchecked.
		tapChild(s.toolbarList, 0, 0);
		assertEquals(R.drawable.checkedbox, at(s.books, 0, "check_type"));
		tapChild(s.toolbarList, 0, 1);
		assertEquals(R.drawable.uncheckbox, at(s.books, 1, "check_type"));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed while marking: it leaves mark mode and resets check_type to 0. A second
		// Back is not consumed, so it falls to the host.
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(s.checkMode);
		assertEquals(0, at(s.books, 1, "check_type"));
		assertFalse(s.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		button.performClick();
		assertEquals("工具栏", button.getText().toString());
		button.performClick();
		// Switching to another tab hides the toolbar.
		BottomTab.getTabHost().setCurrentTab(0);
		assertFalse(s.isToolbarVisible());
	}

	@Test
	public void sharesMarkedBooksOrOneFromItsMenu() throws Exception {
		shelve(book("books/a.txt"), book("books/b.txt"));
		Bookshelf s = tabActivity(Bookshelf.class);
		s.findViewById(R.id.toolbar_btn).performClick();
		// The first tap enters mark mode; a second tap with nothing marked only shows a toast.
		tapGroup(s.toolbarList, 1);
		assertTrue(s.checkMode);
		tapGroup(s.toolbarList, 1);
		assertEquals("请先选择要分享的文件", ShadowToast.getTextOfLatestToast());
		s.bookGridView.performItemClick(null, index(s, "a"), 0);
		// With a marked, the tap sends it as a file URI in ACTION_SEND_MULTIPLE and leaves mark
		// mode.
		tapGroup(s.toolbarList, 1);
		assertFalse(s.checkMode);
		Intent sent = started(s);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.parse("file://" + sd.getPath() + "/books/a.txt")), uris);
		// Menu entry 2 shares one book in the same multiple-send form, with one URI.
		longPress(s, "b", 2);
		uris = started(s).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.parse("file://" + sd.getPath() + "/books/b.txt")), uris);
	}

	@Test
	public void deletesMarkedOneOrAllRecordsWithTheirSideFiles() throws Exception {
		File a = book("books/a.txt"), b = book("books/b.txt"), c = book("books/c.txt"), d = book("books/d.txt");
		shelve(a, b, c, d);
		// Side files in the app's files folder are named after the book with an "a_" prefix;
		// deleting a's record must remove both.
		tab.openFileOutput("a_bookmark_txt.json", 0).close();
		tab.openFileOutput("a_c1o2n3tent.json", 0).close();
		Bookshelf s = tabActivity(Bookshelf.class);
		s.findViewById(R.id.toolbar_btn).performClick();
		// As with sharing, the first tap enters mark mode and the second, after a and b are
		// marked, asks to delete.
		tapGroup(s.toolbarList, 2);
		s.bookGridView.performItemClick(null, index(s, "a"), 0);
		s.bookGridView.performItemClick(null, index(s, "b"), 0);
		tapGroup(s.toolbarList, 2);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getString(R.string.bs_batchdelete_confirm), text(dlg, R.id.tip_tv));
		confirm(dlg);
		// Only the records go; the book files stay. The newest record, d, lists first.
		assertEquals("[d, c]", names(s).toString());
		assertTrue(a.exists() && b.exists());
		assertEquals("[]", Arrays.toString(tab.getFilesDir().list((dir, n) -> n.startsWith("a_"))));
		longPress(s, "c", 0);
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除\"c\"的阅读记录？", text(dlg, R.id.tip_tv));
		((CheckBox) dlg.findViewById(R.id.deletebook_cb)).setChecked(true);
		confirm(dlg);
		assertFalse(c.exists());
		assertEquals("[d]", names(s).toString());
		// Group 5 clears every record but keeps the files; the toolbar closes and the empty view
		// shows.
		tapGroup(s.toolbarList, 5);
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getString(R.string.bs_empty_confirm), text(dlg, R.id.tip_tv));
		confirm(dlg);
		assertEquals(0, s.books.size() + AppStorage.getReadRecords().size());
		assertTrue(d.exists());
		assertFalse(s.isToolbarVisible());
		assertEquals(View.VISIBLE, s.bookGridView.getEmptyView().getVisibility());
	}

	@Test
	public void sortsByTimeTypeAndChineseNameInEitherDirection() throws Exception {
		for (String n : new String[] { "次.txt", "阿.umd", "博.epub" }) {
			// The books are added a minute apart, so the default newest-first order is 博, 阿, 次.
			ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
			AppStorage.addReadRecord(book("books/" + n).getPath(), TextReader.detectFormat(n), 0, "", null, true);
		}
		Bookshelf s = tabActivity(Bookshelf.class);
		// The adapter's own child map, so label changes made by later taps show in it.
		Map direction = (Map) s.toolbarList.getExpandableListAdapter().getChild(3, 3);
		assertEquals("[博, 阿, 次]", names(s).toString());
		assertEquals("递减", direction.get("child_name"));
		s.findViewById(R.id.toolbar_btn).performClick();
		// Child 2 sorts by name in pinyin order: descending gives 次 (ci), 博 (bo), 阿 (a), and child
		// 3 reverses that to ascending.
		tapChild(s.toolbarList, 3, 2);
		assertEquals("[次, 博, 阿]", names(s).toString());
		tapChild(s.toolbarList, 3, 3);
		assertEquals("[阿, 博, 次]", names(s).toString());
		assertEquals("递增", direction.get("child_name"));
		// by type: epub, txt, umd
		tapChild(s.toolbarList, 3, 1);
		assertEquals("[博, 次, 阿]", names(s).toString());
		// The chosen sort entry gets the tail image.
		assertEquals(R.drawable.toolbar_child_tail, ((Map) s.toolbarList.getExpandableListAdapter().getChild(3, 1)).get("child_tail_imageid"));
		// a refresh (after reading, importing) goes back to newest first, and so does the label
		s.refreshList(true);
		assertEquals("[博, 阿, 次]", names(s).toString());
		assertEquals("递减", direction.get("child_name"));
	}

	@Test
	public void scansFromTheEmptyShelfByFolderFormatAndSize() throws Exception {
		// 2048-byte books in several formats, a 500-byte one, a book in a second folder and an
		// empty folder for the second scan.
		for (String n : new String[] { "books/big.txt", "books/big.umd", "books/big.epub", "books/big.pdf", "other/big2.txt" })
			book(n, new byte[2048]);
		book("books/small.txt", new byte[500]);
		new File(sd, "none").mkdirs();
		final Bookshelf s = tabActivity(Bookshelf.class);
		View empty = s.bookGridView.getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		empty.findViewById(R.id.import_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sd.getPath() + "/", text(d, R.id.searchpath_tv));
		assertEquals("100K", text(d, R.id.text_value));
		d.findViewById(R.id.searchpath_btn).performClick();
		// The folder picker starts for a result with request code 100; its answer is built by
		// choosing "books" in FilePathSelect and handed back to the shelf.
		ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(100, pick.requestCode);
		FilePathSelect select = Robolectric.buildActivity(FilePathSelect.class, pick.intent).setup().get();
		for (int i = 0; i < select.entries.size(); i++)
			if ("books".equals(at(select.entries, i, "name")))
				FilePathSelect.chooseEntry(select, i);
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals(sd.getPath() + "/books/", text(d, R.id.searchpath_tv));
		((CheckBox) d.findViewById(R.id.epub_checkBox)).setChecked(false);
		((SeekBar) d.findViewById(R.id.seekbar_entry)).setProgress(1);
		// Position 1 sets the minimum size to 1K, so the scan of books/ takes big.txt and big.umd.
		// It skips the 500-byte file, the PDF and, with its box cleared, the EPUB; other/ is
		// outside the path.
		assertEquals("1K", text(d, R.id.text_value));
		confirm(d);
		// The shelf's books list is set only once the scan's result has loaded.
		waitFor(() -> s.books != null);
		assertEquals("搜索完成，共导入(2)本书籍", ShadowToast.getTextOfLatestToast());
		assertEquals(2, s.bookGridView.getCount());
		Set<Object> found = new HashSet<Object>(Arrays.asList(at(s.books, 0, "file_fullname"), at(s.books, 1, "file_fullname")));
		assertEquals(new HashSet<Object>(Arrays.asList(sd.getPath() + "/books/big.txt", sd.getPath() + "/books/big.umd")), found);
		// Points the next scan, started from toolbar group 4, at the empty folder.
		SharedState.searchPath = new File(sd, "none").getPath();
		s.findViewById(R.id.toolbar_btn).performClick();
		tapGroup(s.toolbarList, 4);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> "搜索完成,找不到符合的书籍".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("搜索完成,找不到符合的书籍", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookMenuLocatesHidesAndShowsCoversAndListPressShowsProgress() throws Exception {
		String cover = book("covers/c.png").getPath();
		// A 5-byte book at 10 % with a cover.
		AppStorage.addReadRecord(book("books/a.txt").getPath(), 2, 10, "5Byte", cover, false);
		Fileman fileman = tabActivity(Fileman.class);
		Bookshelf s = tabActivity(Bookshelf.class);
		// Menu entry 3 switches the cover off and then on again, and its label switches between
		// hiding and showing. Each switch updates the one record rather than adding another.
		assertEquals("隐藏封面", longPress(s, "a", 3));
		assertEquals(0, at(AppStorage.getReadRecords(), 0, "cover_type"));
		assertEquals("显示封面", longPress(s, "a", 3));
		assertEquals(1, at(AppStorage.getReadRecords(), 0, "cover_type"));
		assertEquals(1, AppStorage.getReadRecords().size());
		// Menu entry 1 shows the book's folder in the file manager on tab 0.
		longPress(s, "a", 1);
		assertEquals(0, BottomTab.getTabHost().getCurrentTab());
		assertEquals(sd.getPath() + "/books/", fileman.currentPath);
		s.findViewById(R.id.switch_imgbtn).performClick();
		s.findViewById(R.id.toolbar_btn).performClick();
		s.bookListView.getOnItemLongClickListener().onItemLongClick(s.bookListView, null, 0, 0);
		// In list mode a long press shows a toast of the name and progress, with 10 shown as
		// "10.00%".
		assertEquals("a\n\n当前进度: [10.00% 共5Byte]", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchesCoversOnlineWithRetryAndNetworkError() throws Exception {
		File covers = new File(sd, "covers");
		covers.mkdirs();
		// The service answers with pictures from this folder that are named after the title; the
		// '&' and the space in the title must survive the lookup.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 6, 1), "png", new File(covers, "红楼&梦 1.png"));
		shelve(book("books/初红楼&梦 1.txt"), book("books/红楼&梦 1.txt"), book("books/无名.txt"), book("books/空.txt"));
		CoverService service = new CoverService(covers, 0, 60000);
		// The app takes the cover search address from this preference, so searches go to the local
		// service.
		AppStorage.setStringPref("syspref_cover_url", service.coverUrl());
		final Bookshelf s = tabActivity(Bookshelf.class);
		final String cached = sd.getPath() + "/.iBookoff_cache/bookcover/";
		assertEquals("搜索封面", longPress(s, "红楼&梦 1", 3));
		// A found cover is stored in the cache folder as <title>_cover_txt.png; the book whose
		// name only ends with the same title gets no cover.
		waitFor(() -> new File(cached + "红楼&梦 1_cover_txt.png").exists());
		int i = index(s, "红楼&梦 1");
		assertEquals(cached + "红楼&梦 1_cover_txt.png", at(s.books, i, "cover_path"));
		// The same index i serves for the records because the shelf lists them in the same order.
		assertEquals(cached + "红楼&梦 1_cover_txt.png", at(AppStorage.getReadRecords(), i, "cover_path"));
		assertEquals("", at(AppStorage.getReadRecords(), index(s, "初红楼&梦 1"), "cover_path"));
		longPress(s, "无名", 3);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("~找不到匹配的书籍封面~", ShadowToast.getTextOfLatestToast());
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		EditText title = (EditText) retry.findViewById(R.id.edit_entry);
		assertEquals("无名", title.getText().toString());
		// The retry searches under another title but saves the cover under the book's own name,
		// 无名.
		title.setText("红楼&梦 1");
		confirm(retry);
		waitFor(() -> new File(cached + "无名_cover_txt.png").exists());
		assertTrue(new File(cached + "无名_cover_txt.png").exists());
		service.stop();
		int port = java.net.URI.create(service.coverUrl()).getPort();
		// Waits until the stopped service's port refuses connections, so the next search can only
		// fail as a network error.
		waitFor(() -> {
			try (java.net.Socket probe = new java.net.Socket("127.0.0.1", port)) {
				return false;
			} catch (IOException closed) {
				return true;
			}
		});
		// Cleared so waitFor sees only the toast from the next search.
		ShadowToast.reset();
		longPress(s, "空", 3);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("~网络异常，请检查网络稍后再试~", ShadowToast.getTextOfLatestToast());
	}
}
