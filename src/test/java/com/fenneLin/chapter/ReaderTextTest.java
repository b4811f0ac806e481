/*
 * Covers two parts of the reader. TextChapterReader reads a TXT file in sections, and open()
 * reopens it for each encoding. TextLayout and PageView turn text into lines and lines per page
 * from the static ReaderSettings fields each test sets; with 1 px glyphs a line holds its width
 * minus both margins in chars.
 */
package com.fenneLin.chapter;

import android.os.Environment;

import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.views.PageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A TXT book's 8 KB sections in each encoding, and how their text breaks into lines and pages. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTextTest {
	/**
	 * A 14-char heading and twelve 33-char lines make 410 chars; times 40 that is 16400 chars,
	 * several 8 KB sections in every encoding tried.
	 */
	static final String TEXT = ("第1章 雨夜 Night\r\n" + "　　他说：“明天9点出发。”窗外的雨下个不停，灯火在风里摇晃。\r\n".repeat(12)).repeat(40);

	static TextChapterReader open(String charset, String bom) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), charset + bom + ".txt");
		FileOutputStream out = new FileOutputStream(file);
		// The bom string is hex pairs, each written as one byte: "FFFE" gives 0xFF then 0xFE.
		for (int i = 0; i < bom.length(); i += 2)
			out.write(Integer.parseInt(bom.substring(i, i + 2), 16));
		out.write(TEXT.getBytes(charset));
		out.close();
		TextChapterReader.releaseInstance();
		assertTrue(TextChapterReader.getInstance().open(file.getAbsolutePath()));
		return TextChapterReader.getInstance();
	}

	@After
	public void release() {
		TextChapterReader.releaseInstance();
	}

	/** Each encoding is detected; sections join forward and back, also after a jump to any byte (percent). */
	@Test
	public void sectionsJoinForwardAndBackInEachEncoding() throws Exception {
		String[] encodings = {"UTF-8", "", "UTF-8", "EFBBBF", "UTF-16LE", "FFFE", "UTF-16BE", "FEFF", "GBK", ""};
		for (int e = 0; e < encodings.length; e += 2) {
			String name = encodings[e] + encodings[e + 1];
			TextChapterReader reader = open(encodings[e], encodings[e + 1]);
			List<String> forward = new ArrayList<>();
			forward.add(reader.getPage(0, new int[1]));
			for (String s; (s = reader.readText(true)) != null; )
				forward.add(s);
			assertEquals(name, TEXT, String.join("", forward));
			int n = forward.size();
			// The backward pass starts from the last three forward sections and prepends each
			// earlier one that readText(false) returns.
			StringBuilder all = new StringBuilder(forward.get(n - 3) + forward.get(n - 2) + forward.get(n - 1));
			for (String s; (s = reader.readText(false)) != null; )
				all.insert(0, s);
			assertEquals(name, TEXT, all.toString());
			for (int k = 0; k < 3; k++) {
				// Half the file length plus 0, 1 or 2 can land inside a multi-byte character in
				// UTF-8, UTF-16 or GBK; each page must still be long and, joined with the next
				// section, a piece of TEXT.
				String back = reader.getPage((int) reader.getFileLength() / 2 + k, new int[1]);
				assertTrue(name + " +" + k, back.length() > 1000 && TEXT.contains(back + reader.readText(true)));
			}
		}
	}

	/** Each line as "start:text"; the host's glyphs are 1 px wide. */
	static List<String> lines(int width, String text) {
		TextLayout layout = new TextLayout(width);
		layout.setTextSize(20);
		layout.setText(text);
		layout.layout();
		List<String> out = new ArrayList<>();
		for (TextLine line : layout.lines)
			out.add(line.start + ":" + line.text);
		return out;
	}

	/** Side margin, paragraph indent (two U+3000 for leading spaces), blank lines, character spacing. */
	@Test
	public void marginsIndentAndSpacingSetTheLines() {
		ReaderSettings.horizontalMargin = 2;
		// Width 14 less 2 + 2 of margin leaves 10 chars. The two leading ASCII spaces become two
		// U+3000, and starts count source chars: 九十 at 20, the blank line at 23, and 甲乙's
		// paragraph at 24, its single U+3000 widened to two.
		assertEquals(Arrays.asList("0:　　一二三四五六七八", "10:九十一二三四五六七八", "20:九十", "23:", "24:　　甲乙"),
				lines(14, "  一二三四五六七八九十一二三四五六七八九十\n\n　甲乙"));
		ReaderSettings.paragraphIndent = false;
		assertEquals(Arrays.asList("0:一二三四五六七八九十", "10:一二"), lines(14, "一二三四五六七八九十一二"));
		ReaderSettings.horizontalMargin = 1;
		assertEquals(Arrays.asList("0:一二三四五六七八九十一二", "12:三"), lines(14, "一二三四五六七八九十一二三"));
		// One px of spacing per char makes each char 2 px, so 12 px holds 6.
		ReaderSettings.charDistance = 1;
		assertEquals(Arrays.asList("0:一二三四五六", "6:七"), lines(14, "一二三四五六七"));
	}

	/** A comma never starts a line, a closing quote stays, a word is not split, wrong breaks join. */
	@Test
	public void breaksFollowPunctuationWordsAndSentences() {
		ReaderSettings.horizontalMargin = 2;
		ReaderSettings.paragraphIndent = false;
		// Breaking after 十 would start line two with the comma, so 十 moves down with it and line
		// one keeps 9 chars.
		assertEquals(Arrays.asList("0:一二三四五六七八九", "9:十，好"), lines(14, "一二三四五六七八九十，好"));
		assertEquals(Arrays.asList("0:一二三四五六七八九十”", "11:好"), lines(14, "一二三四五六七八九十”好"));
		// abcdefg does not fit after the 7 chars before it, so the whole word moves and the space
		// stays behind.
		assertEquals(Arrays.asList("0:一二三四五六 ", "7:abcdefg"), lines(14, "一二三四五六 abcdefg"));
		assertEquals(Arrays.asList("0:一二三四五 ", "6:abcd, ok"), lines(14, "一二三四五 abcd, ok"));
		ReaderSettings.removeErrBreak = true;
		// The break after 三 does not follow a sentence end, so 一二三 and 四五六。 join; the next line
		// starts at source index 9, the U+3000.
		assertEquals(Arrays.asList("0:一二三四五六。", "9:　乙丙。"), lines(14, "一二三\n四五六。\n　乙丙。\n"));
	}

	/** Characters U+0080 to U+00FF (é, ·) are as wide as the font draws them: a line that fits them is not wrapped. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void latinOneLettersTakeTheirDrawnWidth() {
		ReaderSettings.horizontalMargin = 0;
		ReaderSettings.paragraphIndent = false;
		TextLayout layout = new TextLayout(0);
		layout.setTextSize(20);
		// Five é· pairs at their measured widths plus 1 px: the ten chars fit on one line only if
		// each is counted at its drawn width.
		layout.setWidth((int) (5 * (layout.paint.measureText("é") + layout.paint.measureText("·"))) + 1);
		layout.setText("é·é·é·é·é·");
		layout.layout();
		assertEquals(1, layout.lines.size());
	}

	/** A page holds (height + spacing - margins - footer (16 px at 160 dpi, unless hidden)) / (size + spacing) lines. */
	@Test
	public void linesPerPageFollowSizeSpacingMarginsAndFooter() {
		PageView page = new PageView(RuntimeEnvironment.getApplication(), 320, 466);
		page.setFontSize(20);
		page.setTopMargin(6, false);
		page.setBottomMargin(6, false);
		page.setLineSpacing(10);
		// (466 + 10 - 6 - 6 - 16) / (20 + 10) = 448 / 30, so 14.
		assertEquals(14, page.linesPerPage);
		ReaderSettings.showReadInfo = false;
		page.updateFooter();
		assertEquals(15, page.linesPerPage);
		page.setTopMargin(36, true);
		// Without the footer, 466 + 10 - 36 - 6 = 434, and 434 / 30 gives 14; at size 40, 434 / 50
		// gives 8.
		assertEquals(14, page.linesPerPage);
		page.setFontSize(40);
		assertEquals(8, page.linesPerPage);
	}
}
