/*
 * Shared base for the file manager tests. Before each test it resets static state and the current
 * path; tests then create files in a books folder on external storage and open Fileman with a
 * BottomTab as its parent. Helpers tap rows by name, open the long-press menu and toolbar groups,
 * answer dialogs, and wait for the newest ProgressTask. Static builders write GBK-named ZIP
 * archives and small stored RAR archives from name/text pairs.
 */
package com.fenneLin.activityOff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.fenneLin.file.FileManager;
import com.fenneLin.importer.GlobalState;
import com.fenneLin.util.*;

import java.io.*;
import java.nio.*;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.*;

import org.junit.Before;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The file manager tab as the app shows it (BottomTab with Fileman as its tab) on files in external storage. */
public abstract class FilesFixture {
	File sd, dir;
	BottomTab tab;
	Fileman fm;
	ActivityController<Fileman> fmc;

	/**
	 * These statics outlive a single test, so search results, archive name filters and the current
	 * path are reset. Setting currentPath makes Fileman open in books.
	 */
	@Before
	public void resetState() {
		FileManager.searchResults = null;
		ArchiveUtils.setNameFilter(null);
		RarUtils.setNameFilter(null);
		sd = Environment.getExternalStorageDirectory();
		dir = new File(sd, "books");
		dir.mkdirs();
		GlobalState.currentPath = dir + "/";
	}

	File f(String name) {
		return new File(dir, name);
	}

	File onSd(String name) {
		return new File(sd, name);
	}

	/**
	 * Creates missing parent folders and writes the text as UTF-8. The file is returned so callers
	 * can chain calls such as setLastModified.
	 */
	public static File write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	void files(String... names) throws IOException {
		for (String n : names)
			if (n.endsWith("/"))
				new File(dir, n).mkdirs();
			else
				write(new File(dir, n), "x");
	}

	/** A ZIP of name/text pairs, names in GBK as Chinese Windows tools write them; a null text makes a folder. */
	static File zip(File f, String... entries) throws IOException {
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f), java.nio.charset.Charset.forName("GBK"));
		// Entries are read two at a time; an odd count fails on entries[i + 1].
		for (int i = 0; i < entries.length; i += 2) {
			z.putNextEntry(new ZipEntry(entries[i]));
			if (entries[i + 1] != null)
				z.write(entries[i + 1].getBytes("UTF-8"));
		}
		z.close();
		return f;
	}

	/**
	 * Writes one block as two CRC bytes, a type byte, two flag bytes, a two-byte size that counts
	 * the 7 header bytes, and then the body. The CRC covers everything after it. With the 6-byte
	 * body below, the size field is 13.
	 */
	private static void head(OutputStream o, int type, int flags, byte[] body) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
		CRC32 c = new CRC32();
		c.update(b.array());
		// Only the low 16 bits of the CRC32 are written, low byte first, because
		// OutputStream.write keeps the low 8 bits of its int.
		o.write((int) c.getValue());
		o.write((int) c.getValue() >> 8);
		o.write(b.array());
	}

	/** A RAR 4 archive of stored entries (version 2.0, as in RAR 2 archives) with Windows names, pairs as for zip(). */
	static File rar(File f, String... entries) throws IOException {
		OutputStream o = new FileOutputStream(f);
		o.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
		head(o, 0x73, 0, new byte[6]);
		for (int i = 0; i < entries.length; i += 2) {
			boolean dir = entries[i + 1] == null;
			byte[] name = entries[i].replace('/', '\\').getBytes("GBK"), data = dir ? new byte[0] : entries[i + 1].getBytes("UTF-8");
			CRC32 c = new CRC32();
			c.update(data);
			// 25 fixed bytes precede the name: 4+4 for the two sizes, 1, 4 for the data CRC, 4, 1,
			// 1, 2 for the name length and 4 for the attributes.
			ByteBuffer b = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
			// Packed and unpacked sizes are both data.length because the data is written
			// uncompressed right after its header.
			b.putInt(data.length).putInt(data.length).put((byte) 2).putInt((int) c.getValue()).putInt(0x50210000)
					.put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(dir ? 0x10 : 0x20).put(name);
			head(o, 0x74, 0x8000 | (dir ? 0xe0 : 0), b.array());
			o.write(data);
		}
		// A final block with an empty body follows the last entry.
		head(o, 0x7b, 0x4000, new byte[0]);
		o.close();
		return f;
	}

	/**
	 * The BottomTab is built once per test and reused. Each call builds a new Fileman whose parent
	 * is set before setup runs its creation callbacks, and keeps the controller in fmc so tests
	 * can drive pause, stop and destroy.
	 */
	void openFileman() {
		if (tab == null)
			tab = Robolectric.buildActivity(BottomTab.class).setup().get();
		fmc = Robolectric.buildActivity(Fileman.class);
		shadowOf(fmc.get()).setParent(tab);
		fm = fmc.setup().get();
	}

	/** Until the newest ProgressTask has delivered its result. */
	static void finishTasks() {
		// Polls the main looper every 2 ms for up to 20 s. ProgressTask.getCurrent must already
		// return a task, so call this only after an action started one. One more idle after
		// FINISHED runs whatever finishing queued on the main looper.
		long end = System.currentTimeMillis() + 20000;
		while (ProgressTask.getCurrent().getStatus() != AsyncTask.Status.FINISHED) {
			assertTrue("task timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			LockSupport.parkNanos(2000000);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the first row with that name, or -1. Row 0 is the back row, so tests read row(x) > 0
	 * as "x is listed".
	 */
	int row(String name) {
		for (int i = 0; i < fm.items.size(); i++)
			if (name.equals(((Map) fm.items.get(i)).get("name")))
				return i;
		return -1;
	}

	void tap(String name) {
		shadowOf(fm.listView).performItemClick(row(name));
	}

	void longPress(String name) {
		// Calls the listener directly with a null view and id 0 instead of simulating a touch.
		fm.listView.getOnItemLongClickListener().onItemLongClick(fm.listView, null, row(name), 0);
	}

	/**
	 * Each popup row holds up to four item views. The first view whose text matches is clicked; if
	 * none matches, the test fails with that text.
	 */
	void menu(String text) {
		ListView lv = fm.popupMenu.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			for (int id : new int[] {R.id.fm_item1, R.id.fm_item2, R.id.fm_item3, R.id.fm_item4})
				if (text.contentEquals(((TextView) r.findViewById(id)).getText())) {
					r.findViewById(id).performClick();
					return;
				}
		}
		fail(text);
	}

	void toolbar() {
		fm.findViewById(R.id.toolbar_btn).performClick();
	}

	void group(int g) {
		ExpandableListView t = fm.toolbarList;
		// A group's flat position shifts with what is expanded above it, so it is looked up on
		// every call. Clicking a group toggles its expansion.
		t.performItemClick(null, t.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
	}

	void child(int g, int c) {
		ExpandableListView t = fm.toolbarList;
		// Expands only when needed, since a second group click would collapse it again.
		if (!t.isGroupExpanded(g))
			group(g);
		t.performItemClick(null, t.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
	}

	void paste() {
		fm.findViewById(R.id.dopaste_btn).performClick();
		finishTasks();
	}

	/**
	 * Takes the next started activity off the application's queue, so each intent can be read
	 * once; it returns null when none is left.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Intent started(Class<?> c) {
		Intent i = nextStarted();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the click run before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	static void entry(AlertDialog d, String text) {
		((EditText) d.findViewById(R.id.edit_entry)).setText(text);
		ok(d);
	}

	static void key(Activity a, int code) {
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}
}
