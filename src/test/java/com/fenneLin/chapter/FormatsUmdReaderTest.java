/*
 * Writes UMD files with FormatsBooks.umd into the mounted storage folder and opens them with the
 * UmdReader singleton. The tests check header fields, inflated text blocks, the chapter table, the
 * cover cache and the refusal codes. tearDown releases the reader after each test.
 */
package com.fenneLin.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UmdReader on UMD files written in the layout it parses (comics: FormatsBooksTest). */
@RunWith(RobolectricTestRunner.class)
public class FormatsUmdReaderTest {
	File dir;

	@Before
	public void setUp() {
		dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
	}

	@After
	public void tearDown() {
		UmdReader.release();
	}

	@Test
	public void textHeaderChaptersAndZlibBlocks() throws Exception {
		// 9 chars a line times 2300 is 20700 chars, or 41400 bytes, so the text spans two
		// 32768-byte blocks.
		String first = "第一章的一行文字\n".repeat(2300);
		File f = new File(dir, "书.umd");
		FormatsBooks.umd(f, 1, "书名", new String[]{"第一章", "第二章"},
				new String[]{first, "第二章开始\n完\n"}, null, FormatsBooks.png(6, 6));
		UmdReader r = UmdReader.getInstance();
		assertEquals(0, r.open(f.getPath()));
		assertEquals(1, r.contentType);
		// (20700 + 8) chars at two bytes each is 41416, the same length umd() writes into the type
		// 11 block.
		assertEquals((first.length() + 8) * 2, r.getInfoOffset());
		// the cover block goes to the cover cache, named after the book and its image type
		assertEquals(new File(dir, ".iBookoff_cache/bookcover/书_cover_umd.png").getPath(), r.getCoverPath());
		assertTrue(new File(r.getCoverPath()).length() > 0);

		// block 1: 16384 chars inflated from zlib, U+2029 read as a line end
		String b1 = r.loadChapter(true);
		assertEquals(16384, b1.length());
		assertTrue(b1.startsWith("第一章的一行文字\n第一章"));
		String b2 = r.loadChapter(true);
		// 20708 chars in all, minus the 16384 of block 1, leaves 4324.
		assertEquals(first.length() + 8 - 16384, b2.length());
		assertTrue(b2.endsWith("第二章开始\n完\n"));
		assertEquals(16384, r.getLastBlockOffset());
		// the '#' blocks after the text end it
		assertNull(r.loadChapter(true));

		// chapters: names and char positions from the offset table; the one holding the position is focused
		int[] at = {20000};
		// 20000 falls short of the second chapter's start at 20700, so chapter 0 is focused and
		// at[0] comes back 0.
		List chapters = r.getChapters(at);
		assertEquals(2, chapters.size());
		assertEquals("第二章", ((Map)chapters.get(1)).get("name"));
		// pos is the table's byte offset 41400 halved to chars.
		assertEquals(first.length(), ((Map)chapters.get(1)).get("pos"));
		assertEquals(0, at[0]);
		assertEquals(true, ((Map)chapters.get(0)).get("focus"));

		// jumping back to block 1 re-reads it
		assertEquals(b1, r.getPageText(1, true));
	}

	/** A cover cache that can't be made (a file in the folder's place) loses the cover, not the text. */
	@Test
	public void coverThatCannotBeSavedIsSkipped() throws Exception {
		new File(dir, ".iBookoff_cache").mkdirs();
		// A plain file named bookcover stands where the cover folder would have to be made.
		new File(dir, ".iBookoff_cache/bookcover").createNewFile();
		File f = new File(dir, "无封面.umd");
		FormatsBooks.umd(f, 2, "漫画", new String[]{"全"}, null, new byte[][]{FormatsBooks.png(4, 4)}, FormatsBooks.png(5, 5));
		UmdReader r = UmdReader.getInstance();
		assertEquals(0, r.open(f.getPath()));
		assertNull(r.getCoverPath());
		// The comic's single page is still counted.
		assertEquals(1, r.countPages());
	}

	@Test
	public void drmAndForeignFilesAreRefused() throws Exception {
		// a first open that finds no file leaves nothing to close
		assertEquals(-1, UmdReader.getInstance().open(new File(dir, "无.umd").getPath()));
		UmdReader.release();
		File drm = new File(dir, "drm.umd");
		FormatsBooks.umd(drm, 3, "drm", new String[]{"一"}, new String[]{"文字"}, null, null);
		// Content type 3 gives -2, distinct from the -1 of a missing or non-UMD file.
		assertEquals(-2, UmdReader.getInstance().open(drm.getPath()));
		File txt = new File(dir, "假.umd");
		FileOutputStream out = new FileOutputStream(txt);
		out.write("不是UMD文件".getBytes("UTF-8"));
		out.close();
		assertEquals(-1, UmdReader.getInstance().open(txt.getPath()));
		// A missing file still gives -1 after earlier failed opens on the same instance.
		assertEquals(-1, UmdReader.getInstance().open(new File(dir, "无.umd").getPath()));
	}
}
