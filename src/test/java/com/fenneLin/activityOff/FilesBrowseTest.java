/*
 * Robolectric tests of the Fileman tab during ordinary browsing. They cover the row maps built for
 * a folder, going up by row, Back key and fling, the grid mode and current folder surviving saved
 * settings, the list's response to storage broadcasts, the six sort orders, and what each file
 * type starts when tapped. Each test prepares files under dir, opens the tab with openFileman,
 * then reads fm.items or the activities, dialogs and toasts Robolectric recorded.
 */
package com.fenneLin.activityOff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.widget.TextView;

import com.fenneLin.application.*;
import com.fenneLin.importer.*;

import java.io.*;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Browsing, view modes, sorting and opening files in the file manager tab. */
@RunWith(RobolectricTestRunner.class)
public class FilesBrowseTest extends FilesFixture {

	@Test
	public void browseFoldersAndGoUp() throws Exception {
		write(f("a.txt"), "hello");
		files("sub/x.txt", "sub/y.txt");
		openFileman();
		// Row 0 is the back row. Each row map holds name, extrainfo (a folder's child count, "(2)"
		// for sub), image and info (size, "5Byte" for the five bytes of "hello").
		Map back = (Map) fm.items.get(0), sub = (Map) fm.items.get(1), a = (Map) fm.items.get(2);
		assertEquals(fm.getString(R.string.touchback), back.get("name"));
		assertEquals("(2)", sub.get("extrainfo"));
		assertEquals(R.drawable.textb_txt, a.get("image"));
		assertEquals("5Byte", a.get("info"));
		tap("sub");
		// Tapping the back row in sub returns to books, and currentPath keeps its trailing slash.
		shadowOf(fm.listView).performItemClick(0);
		assertEquals(dir + "/", fm.currentPath);
		tap("sub");
		key(fm, KeyEvent.KEYCODE_BACK);
		assertEquals(dir + "/", fm.currentPath);
		// A leftward fling from x=300 to x=100 with x velocity -2000 goes up one folder, from
		// books to the storage root.
		fm.onFling(MotionEvent.obtain(0, 0, 0, 300, 100, 0), MotionEvent.obtain(0, 50, 1, 100, 110, 0), -2000, 0);
		assertEquals(sd + "/", fm.currentPath);
		fm.findViewById(R.id.ftp_imgbtn).performClick();
		started(FtpServer.class);
	}

	@Test
	public void folderAndGridModeComeBackOnNextStart() throws Exception {
		files("sub/a.txt");
		openFileman();
		tap("sub");
		fm.findViewById(R.id.switch_imgbtn).performClick();
		// The grid holds the same two items as the list: the back row and a.txt.
		assertEquals(2, fm.gridView.getAdapter().getCount());
		fm.onAnimationEnd(null);			// the first half of the flip ends
		// Runs what the animation end queued on the main looper before the grid's visibility is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, fm.gridView.getVisibility());
		// The tab is destroyed before saving. The in-memory currentPath and viewType are then
		// wiped, so any values seen after loadSettings must come from storage.
		fmc.pause().stop().destroy();
		AppStorage.saveSettings();
		GlobalState.currentPath = null;
		GlobalState.viewType = 0;
		AppStorage.loadSettings();
		openFileman();
		assertEquals(dir + "/sub/", fm.currentPath);
		assertNotNull(fm.gridView.getAdapter());
	}

	@Test
	public void storageStateClearsOrReloadsTheList() throws Exception {
		files("a.txt");
		openFileman();
		Context app = RuntimeEnvironment.getApplication();
		Intent off = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(sd));
		assertEquals(MediaBroadcastReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(off, 0).get(0).activityInfo.name);
		new MediaBroadcastReceiver().onReceive(app, off);			// as the system hands it to the manifest receiver
		// The unmounted broadcast empties the list; after the mounted broadcast it again holds the
		// back row and a.txt.
		assertEquals(0, fm.listView.getAdapter().getCount());
		new MediaBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
		assertEquals(2, fm.listView.getAdapter().getCount());
		// MEDIA_SHARED stands for USB storage mode, and updateStorageState makes StorageManager
		// read it. The finally block restores the mounted state even if an assertion fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		StorageManager.getInstance().updateStorageState();
		try {
			openFileman();
			assertEquals(0, fm.listView.getAdapter().getCount());
			assertEquals("(USB模式下无法加载存储卡)", ((TextView) fm.listView.getEmptyView()).getText().toString());
			assertEquals(View.VISIBLE, fm.listView.getEmptyView().getVisibility());
		} finally {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			StorageManager.getInstance().updateStorageState();
		}
	}

	@Test
	public void sortOrdersAndHiddenFiles() throws Exception {
		// Sizes 6, 1 and 4 bytes and times 1000000, 3000000 and 2000000 put the three files in a
		// different order for each key, so each expected string pins down one sort.
		write(f("b.txt"), "123456").setLastModified(1000000);
		write(f("a.umd"), "1").setLastModified(3000000);
		write(f("c.epub"), "1234").setLastModified(2000000);
		files(".hidden", "d/");
		openFileman();
		toolbar();
		// by name, type, size, time; then files first; then descending
		String[] orders = {"d a.umd b.txt c.epub", "d c.epub b.txt a.umd", "d a.umd c.epub b.txt", "d b.txt c.epub a.umd",
				"b.txt c.epub a.umd d", "a.umd c.epub b.txt d"};
		// Child c of toolbar group 2 picks sort c, and the names start at index 1 to skip the back
		// row. For size, for example, a.umd (1 byte) comes before c.epub (4) and b.txt (6).
		for (int c = 0; c <= 5; c++) {
			child(2, c);
			StringBuilder b = new StringBuilder();
			for (int i = 1; i < fm.items.size(); i++)
				b.append(' ').append(((Map) fm.items.get(i)).get("name"));
			assertEquals(orders[c], b.toString().trim());
		}
		AppStorage.saveSettings();
		GlobalState.sortType = GlobalState.fileFolderOrder = 0;
		AppStorage.loadSettings();
		// The last click, child 5, left sort type 3, fileFolderOrder 1 and descending order. These
		// values coming back after the fields were zeroed shows they were saved.
		assertEquals(3 + " " + 1 + " " + false, GlobalState.sortType + " " + GlobalState.fileFolderOrder + " " + GlobalState.sortAscending);
		GlobalState.hiddenFilesVisible = true;			// what the hidden-files setting does
		// .hidden was absent from every order above; with the flag on, reloading lists it.
		fm.reloadDirectory(true);
		assertTrue(row(".hidden") > 0);
	}

	@Test
	public void foldersKeepTheirPlaceBesideALinkWhoseTargetIsGone() throws Exception {
		files("m1/", "m2/", "m3/");
		for (String n : new String[] {"a1", "a2", "a3"})
			java.nio.file.Files.createSymbolicLink(f(n).toPath(), f("gone").toPath());
		openFileman();
		toolbar();
		String[] orders = {"m1 m2 m3 a1 a2 a3", "a1 a2 a3 m1 m2 m3"};	// folders first, then files first
		for (int c = 0; c < 2; c++) {
			// Child 0 sorts by name with folders first; child 4 puts files first.
			child(2, 4 * c);
			StringBuilder b = new StringBuilder();
			for (int i = 1; i < fm.items.size(); i++)
				b.append(' ').append(((Map) fm.items.get(i)).get("name"));
			assertEquals(orders[c], b.toString().trim());
		}
	}

	@Test
	public void pictureThumbnailAndPreviewLeaveTheFileClosed() throws Exception {
		try (FileOutputStream o = new FileOutputStream(f("a.png"))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		openFileman();
		tap("a.png");
		int open = 0;
		// Counts this process's open descriptors that resolve to a.png; the test expects none left
		// after the thumbnail and preview are shown.
		for (File fd : new File("/proc/self/fd").listFiles())
			open += fd.getCanonicalFile().equals(f("a.png").getCanonicalFile()) ? 1 : 0;
		assertEquals(0, open);
	}

	/**
	 * Writes a UMD book from ShelfBookshelfTest.umd. In filesOpenByType, content type 2 opens in
	 * ReaderOfUmdCartoon and type 5 is refused with a toast.
	 */
	static void umd(File f, int contentType) throws IOException {
		java.nio.file.Files.write(f.toPath(), ShelfBookshelfTest.umd(contentType));
	}

	@Test
	public void filesOpenByType() throws Exception {
		files("a.txt", "a.png", "b.jpg", "c.pdf", "d.zip", "e.rar");
		// The skin package also holds "../evil.txt", which the import must not write outside the
		// skins folder.
		zip(f("blue.isk"), "blue/colors.xml", "<resources/>", "../evil.txt", "x");
		umd(f("c.umd"), 2);
		umd(f("x.umd"), 5);
		openFileman();
		tap("a.txt");
		assertEquals(dir + "/a.txt", started(TextReader.class).getStringExtra("filename"));
		tap("c.umd");
		assertEquals(dir + "/c.umd", started(ReaderOfUmdCartoon.class).getStringExtra(null));
		tap("x.umd");
		assertNull(nextStarted());
		assertEquals("不支持的UMD格式", toast());
		tap("a.png");				// preview with the folder's other images
		Dialog d = ShadowDialog.getLatestDialog();
		TextView title = (TextView) d.findViewById(R.id.title_tv);
		// Next moves the preview from a.png to the folder's next image, b.jpg, and set makes that
		// image the reading background.
		d.findViewById(R.id.next_btn).performClick();
		assertEquals("b.jpg", title.getText().toString());
		d.findViewById(R.id.set_btn).performClick();
		assertEquals("设置阅读背景成功", toast());
		assertEquals(dir + "/b.jpg", ReaderSettings.readBgImg);
		tap("blue.isk");
		assertEquals("导入并启用\"blue\"皮肤包?", message());
		ok(dialog());
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(new File(files, "skins/blue/colors.xml").exists());
		assertFalse(new File(files, "evil.txt").exists());			// no entry lands outside the skins folder
		assertTrue(SkinManager.getInstance().getCoverPath().contains("/blue/"));
		tap("d.zip");
		assertEquals(dir + "/d.zip", started(ZipFileView.class).getStringExtra("filename"));
		tap("e.rar");
		assertEquals("rar", started(ZipFileView.class).getStringExtra("compress_type"));
		tap("c.pdf");
		Intent i = nextStarted();
		assertEquals(Intent.ACTION_VIEW + " application/pdf", i.getAction() + " " + i.getType());
		assertEquals(Uri.fromFile(f("c.pdf")), i.getData());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);		// no app takes it
		tap("c.pdf");
		assertEquals("无法打开：找不到合适的应用程序", toast());
	}
}
