/*
 * Sets reader and global values, saves them, overwrites each in memory, then loads, so the asserts
 * pass only if loadSettings restores what saveSettings stored.
 */
package com.fenneLin.importer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		// Different values are set after the save, so a load that changed nothing would fail.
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
}
