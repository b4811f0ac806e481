/*
 * Builds small EPUB zips with FormatsBooks, opens them through the PageNavigator singleton and
 * checks the chapter list, each chapter's text and the cover copy. tearDown releases the
 * singleton, so each test's getInstance() starts without the previous book.
 */
package com.fenneLin.chapter;

import static com.fenneLin.chapter.FormatsBooks.*;
import static org.junit.Assert.*;

import android.os.Environment;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PageNavigator over EPUB zips: chapters from the NCX or from the XHTML file names, text, cover. */
@RunWith(RobolectricTestRunner.class)
public class FormatsPageNavigatorTest {
	final File dir = Environment.getExternalStorageDirectory();

	@After
	public void tearDown() {
		PageNavigator.release();
	}

	/**
	 * Each chapter map gives its name and then its parenttitle flag, e.g. "第一章false", joined by
	 * spaces.
	 */
	static String names(PageNavigator n) {
		StringBuilder s = new StringBuilder();
		for (Object o : n.buildChapterList(new int[]{0}))
			s.append(((Map)o).get("name")).append(((Map)o).get("parenttitle")).append(' ');
		return s.toString().trim();
	}

	@Test
	public void ncxGivesNestedChaptersInItsOrder() throws Exception {
		File f = new File(dir, "书.epub");
		dir.mkdirs();
		// the NCX order differs from the file names; the second part is nested under the first
		zip(f, "OEBPS/toc.ncx", ncx("上部", "Text/b.xhtml", 0, "第一章", "Text/z.xhtml", 1, "第二章", "Text/a.xhtml", 1, "丢失", "Text/无.xhtml", 0),
			"OEBPS/Images/", null, "OEBPS/Images/a.png", "", "OEBPS/Images/cover.png", "",
			"OEBPS/Text/b.xhtml", xhtml("b", "<h1>上部</h1>"),
			"OEBPS/Text/z.xhtml", xhtml("z", "<h2>第一章</h2>\n<p>甲 &amp; 乙 &lt;丙&gt; &#x4E2D;<b>粗</b>体</p>"),
			"OEBPS/Text/a.xhtml", xhtml("a", "<h2>第二章</h2><div>完</div>"));
		PageNavigator n = PageNavigator.getInstance();
		assertTrue(n.open(f.getPath()));
		// a point with children comes first, marked; a point whose file is missing is dropped
		assertEquals("▽上部true 第一章false 第二章false", names(n));
		// The 3 counts 上部 and its two children.
		assertEquals("3章", n.chapterCountLabel());

		// each chapter is read from the one shared zip stream, one after another
		assertEquals("\u3000\u3000第一章\n\u3000\u3000甲 & 乙 <丙> 中粗体\n", n.jumpTo(1));
		assertEquals("\u3000\u3000第二章\n\u3000\u3000完\n", n.turnPage(true));
		// Past the last chapter turnPage(true) gives null rather than wrapping round.
		assertNull(n.turnPage(true));
		assertEquals("\u3000\u3000上部\n", n.turnPage(false));
		assertNull(n.turnPage(false));
		assertEquals(0, n.startPosition());
		assertEquals(2, n.topPosition());

		// the image named cover is copied to the cover cache
		String cover = n.extractCover();
		assertEquals(new File(dir, ".iBookoff_cache/bookcover/书_cover_epub.png").getPath(), cover);
		assertTrue(new File(cover).length() > 0);
	}

	/** An NCX link to an anchor keeps its chapter; a cover image that can't be read leaves no cover file. */
	@Test
	public void anchorLinksAndADamagedCover() throws Exception {
		File f = new File(dir, "锚.epub");
		dir.mkdirs();
		zip(f, "OEBPS/toc.ncx", ncx("一", "a.xhtml", 0, "二", "b.xhtml#s2", 0), "OEBPS/cover.png", "",
			"OEBPS/a.xhtml", xhtml("a", "<p>一文</p>"), "OEBPS/b.xhtml", xhtml("b", "<p id=\"s2\">二文</p>"));
		// the cover's deflated data starts with a block of the reserved type
		byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
		// The first match is the local file header, which precedes the central directory. The data
		// begins after the 15-byte name and the extra field, whose length's low byte sits two
		// bytes before the name; 0xff there sets BFINAL and the reserved block type 11.
		int name = new String(b, "ISO-8859-1").indexOf("OEBPS/cover.png");
		b[name + 15 + (b[name - 2] & 0xff)] = (byte) 0xff;
		java.nio.file.Files.write(f.toPath(), b);
		PageNavigator n = PageNavigator.getInstance();
		assertTrue(n.open(f.getPath()));
		assertEquals("一false 二false", names(n));
		assertEquals("\u3000\u3000二文\n", n.jumpTo(1));
		// The repeated call also gives null: a failed extraction does not turn into a cover on
		// retry.
		assertNull(n.extractCover());
		assertNull(n.extractCover());
		assertFalse(new File(dir, ".iBookoff_cache/bookcover/锚_cover_epub.png").exists());
	}

	@Test
	public void withoutNcxTheXhtmlFilesAreSortedByName() throws Exception {
		File f = new File(dir, "无目录.epub");
		dir.mkdirs();
		// Only .xhtml, .html and .htm entries, in any folder, become chapters; style.css is left
		// out.
		zip(f, "OEBPS/乙.xhtml", xhtml("乙", "<p>乙文</p>"), "OEBPS/甲.html", xhtml("甲", "<p>甲文</p>"),
			"OEBPS/x/丙.htm", xhtml("丙", "<p>丙文</p>"), "OEBPS/style.css", "p{}");
		PageNavigator n = PageNavigator.getInstance();
		assertTrue(n.open(f.getPath()));
		// file names without extension, in Chinese (pinyin) collation: bing, jia, yi
		assertEquals("丙false 甲false 乙false", names(n));
		// Index 1 is 甲 in the sorted order.
		assertEquals("\u3000\u3000甲文\n", n.jumpTo(1));
		assertNull(n.extractCover());
	}
}
