package com.fenneLin.importer;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What quit saves and the next start reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppStorageTest {

	@Test
	public void settingsSavedAtQuitComeBackAtTheNextStart() {
		ReaderSettings.directToRead = true;
		ReaderSettings.fontItalic = true;
		ReaderSettings.fontHeight = 33;
		GlobalState.currentPath = "/sdcard/books/";
		AppStorage.saveSettings();
		ReaderSettings.directToRead = false;
		ReaderSettings.fontItalic = false;
		ReaderSettings.fontHeight = 19;
		GlobalState.currentPath = "/elsewhere";
		AppStorage.loadSettings();
		assertTrue(ReaderSettings.directToRead);
		assertTrue(ReaderSettings.fontItalic);
		assertEquals(33, ReaderSettings.fontHeight);
		assertEquals("/sdcard/books/", GlobalState.currentPath);
	}

	@Test
	public void aReopenedBookIsTheLastReadOnce() throws Exception {
		String dir = Environment.getExternalStorageDirectory() + "/books/";
		AppStorage.addReadRecord(dir + "a.txt", 1, 10, "1K", null, true);
		AppStorage.addReadRecord(dir + "b.txt", 1, 20, "2K", null, true);
		assertEquals(-1, AppStorage.addReadRecord(dir + "a.txt", 1, 30, "1K", null, true));
		assertEquals(dir + "a.txt", AppStorage.getLastReadFileName());
		List records = AppStorage.getReadRecords();
		assertEquals(2, records.size());
		assertEquals(30.0, ((Map) records.get(0)).get("read_percentage_raw"));
	}
}
