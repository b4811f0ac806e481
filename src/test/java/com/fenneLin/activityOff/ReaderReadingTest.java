/*
 * Reading tests built on ReaderHost. They cover opening a book from the file manager and from the
 * shelf, reopening at the saved line across encodings and section edges, and wide Latin lines with
 * a selection. They also cover page turning by tap, key, swipe and drag in each animation and read
 * mode, the footer's clock, battery and progress, and the bars toggled by a centre tap or Menu.
 * Each test writes a book, opens it, drives input and compares the text of the top line.
 */
package com.fenneLin.activityOff;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.fenneLin.application.StorageManager;
import com.fenneLin.importer.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.*;
import java.math.*;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReaderReadingTest extends ReaderHost {
	/**
	 * Jobs 1, 11: a book from the file manager; the progress saved on pause shows on the shelf,
	 * which reopens it at exactly the line left, here after paging back over a section edge.
	 */
	@Test
	public void opensFromFilesAndShelfAtTheLastLine() throws Exception {
		// The trailing slash matters because the file manager appends names to this path; it opens
		// in the folder where book() wrote the 100-chapter file.
		GlobalState.currentPath = book("山居.txt", "UTF-8", 100).getParent() + "/";
		BottomTab tab = build(BottomTab.class, null, null);
		Fileman files = build(Fileman.class, null, tab);
		// The click uses the file's row index as both position and id.
		int row = indexOf(files.items, "山居.txt");
		((AdapterView) files.findViewById(R.id.filemanListView)).performItemClick(null, row, row);
		reader = next(files, TextReader.class);
		assertEquals("山居", ((TextView) reader.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(FIRST, line());
		// Forty pages on and nine back, so the saved line sits past a section edge reached by
		// paging backwards.
		turn(40);
		turn(-9);
		String read = line();
		// Pausing saves the progress, so the shelf built next lists it.
		controller(reader).pause();
		Bookshelf shelf = build(Bookshelf.class, null, tab);
		// The ratio is rounded half up to two decimals, so 12.345 shows as "12.35".
		BigDecimal percent = new BigDecimal(reader.currentPosition().ratio).setScale(2, RoundingMode.HALF_UP);
		assertEquals("当前进度: [" + percent + "% 共159.31KB]", ((Map) shelf.books.get(0)).get("read_percentage"));
		// The first reader is closed before the shelf opens the book again, so only one reader is
		// live.
		close();
		((AdapterView) shelf.findViewById(Bookshelf.isListMode() ? R.id.bookshelfListView : R.id.bookshelfGridView)).performItemClick(null, 0, 0);
		reader = next(shelf, TextReader.class);
		assertEquals(read, line());
		// Guards against a pass in which paging never moved off the first line.
		assertNotEquals(FIRST, read);
	}

	/** Pages on until the top line is in the second section, at most the given pages; reopened, the same line shows. */
	void reopensWhereLeft(String name, String text, String charset, int pages) throws Exception {
		File book = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(book);
		// Written as raw bytes with no byte order mark, so the reader has to detect the encoding.
		out.write(text.getBytes(charset));
		out.close();
		open(book);
		// Stops turning as soon as the position's start leaves 0. For a book too short to have a
		// second section, the loop runs all `pages` turns and leaves the book near its end.
		for (int i = 0; i < pages && reader.currentPosition().start == 0; i++)
			turn(1);
		String left = line();
		close();
		open(book);
		assertEquals(left, line());
		close();
	}

	/** Job 11: a GBK book whose second section starts after an ASCII byte (8191, after "\r"). */
	@Test
	public void reopensGbkAfterAnAsciiByte() throws Exception {
		// The leading CRLF shifts every later byte by two, which moves where the section edge
		// falls relative to the text.
		reopensWhereLeft("雪夜.txt", "\r\n" + text(10), "GBK", 100);
	}

	/** Job 1: an English book at the smallest font on a wide screen, lines of over 127 chars, and a selection inside one. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w720dp-h1280dp")
	public void longLatinLinesDrawWithASelectionInside() throws Exception {
		// One paragraph of 40 copies of a 53-character sentence, 2120 characters with no break,
		// which wraps into lines of over 127 characters at this font size.
		String text = "Chapter 1\n" + "It was the best of times, it was the worst of times. ".repeat(40) + "\n";
		File f = new File(Environment.getExternalStorageDirectory(), "en.txt");
		java.nio.file.Files.write(f.toPath(), text.getBytes("UTF-8"));
		// fontHeight is a static setting shared by all tests, so it is restored in finally even
		// when an assertion fails.
		int size = ReaderSettings.fontHeight;
		ReaderSettings.fontHeight = 8;
		try {
			open(f);
			// Asks for offsets 150 to 170; the test expects exactly 20 characters back, copied as
			// they stand in the file's text.
			reader.readView.selectRange(150, 170);
			String selected = reader.readView.getSelectedText();
			assertEquals(20, selected.length());
			assertTrue(text.contains(selected));
		} finally {
			ReaderSettings.fontHeight = size;
		}
	}

	/** Lines of 15 bytes in UTF-8, "一中·来客" to "十中·来客" over and over. */
	static String lines(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
			sb.append("一二三四五六七八九十".charAt(i % 10)).append("中·来客\n");
		return sb.toString();
	}

	/** Job 11: a UTF-8 book whose second section starts after "·" (8190), and a short one left on its last line. */
	@Test
	public void reopensUtf8AfterATwoByteCharacterAndOnTheLastLine() throws Exception {
		// The 7-byte "雪夜\n" before 1000 lines of 15 bytes shifts the section edge onto a different
		// character.
		reopensWhereLeft("山中.txt", "雪夜\n" + lines(1000), "UTF-8", 100);
		// Sixteen lines are 240 bytes, all in one section, so all five turns run and the book is
		// left on its last line.
		reopensWhereLeft("短.txt", lines(16), "UTF-8", 5);
	}

	void swipe(float fromX, float toX) {
		// Eight moves along the line from fromX to toX, each 10 px higher than the last;
		// swipe(300, 40) steps x by 32.5 px.
		touch(MotionEvent.ACTION_DOWN, fromX, 300);
		for (int i = 1; i <= 8; i++)
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 8, 300 - 10 * i);
		touch(MotionEvent.ACTION_UP, toX, 220);
		animate();
	}

	/** Job 2: taps with each animation, top/bottom taps, volume keys, swipes, tap-only and scroll mode. */
	@Test
	public void turnsByTapKeySwipeAndScroll() throws Exception {
		// UTF-16LE with its byte order mark, so the reader's UTF-16 path is the one used here.
		open(book("turn.txt", "UTF-16LE", 30));
		turn(1);
		String second = line();
		turn(-1);
		for (int i = 0; i < 6; i++) {
			// Each call to setting 10 selects another page animation, so the six rounds go through
			// each animation in turn.
			reader.onSettingChanged(10, 0);
			int frames = Surface.frames;
			tap(300, 100);
			animate();
			assertEquals(second, line());
			tap(20, 100);
			animate();
			assertEquals(FIRST, line());
			// A turn without animation posts few frames, while an animated one posts many, so at
			// least 20 frames are required over the two turns unless pageAnim is 0.
			assertTrue(Surface.frames - frames >= (ReaderSettings.pageAnim == 0 ? 2 : 20));
		}
		// After setting 15, a bottom tap on the left turns forward and a top tap on the right
		// turns back, so taps are read by height, not by side.
		reader.onSettingChanged(15, 0);
		tap(20, 400);
		assertEquals(second, line());
		tap(300, 30);
		assertEquals(FIRST, line());
		reader.onSettingChanged(15, 0);
		// With volumePageAction 2, volume down turns forward and volume up turns back.
		ReaderSettings.volumePageAction = 2;
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(second, line());
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(FIRST, line());
		for (int mode = 0; mode < 2; mode++) {
			ReaderSettings.readMode = mode;
			// In read modes 0 and 1, a swipe from right to left turns forward and one from left to
			// right turns back.
			swipe(300, 40);
			assertEquals(second, line());
			swipe(40, 300);
			assertEquals(FIRST, line());
		}
		for (int i = 0; i < 5; i++) {
			reader.onSettingChanged(11, 0);
			// Setting 11 is called five times; whenever it leaves readMode at 3, a swipe must not
			// turn the page.
			if (ReaderSettings.readMode == 3) {
				swipe(300, 40);
				assertEquals(FIRST, line());
			}
		}
		// The drag moves 120 px upward and has no ACTION_UP, so the line can only change through
		// scrolling while the finger is down, in the mode the fifth call left.
		touch(MotionEvent.ACTION_DOWN, 160, 400);
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, 160, 400 - 30 * i);
		assertNotEquals(FIRST, line());
	}

	/** The last three strings painted on the page shown. */
	String footer() throws Exception {
		// Robolectric's legacy canvas records each drawText call; the page shown is
		// pageCanvases[currentIndex]. With fewer than three strings drawn, the index goes negative
		// and the call throws.
		ShadowLegacyCanvas canvas = Shadow.extract(((Canvas[]) page("pageCanvases"))[(Integer) page("currentIndex")]);
		int n = canvas.getTextHistoryCount();
		return canvas.getDrawnTextEvent(n - 3).text + "|" + canvas.getDrawnTextEvent(n - 2).text + "|" + canvas.getDrawnTextEvent(n - 1).text;
	}

	/** Jobs 2, 12, 13: the footer shows the clock (set each minute), the battery level and the progress. */
	@Test
	public void footerShowsTimeBatteryAndProgress() throws Exception {
		open(book("foot.txt", "UTF-8", 30));
		turn(10);
		// Level 45 of scale 50 is 90 %, the "90" the footer must show.
		reader.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		idle(0);
		String percent = String.valueOf(reader.currentPosition().ratio);
		// Cut to two decimals without rounding: a ratio of 12.3456 gives "|90|12.34%".
		String rest = "|90|" + percent.substring(0, percent.indexOf('.') + 3) + "%";
		String shown = footer();
		// \Q and \E make the dot and percent sign match literally; the clock must be HH:MM.
		assertTrue(shown, shown.matches("\\d\\d:\\d\\d\\Q" + rest + "\\E"));
		// A minute later the footer has been redrawn with a new time, while the battery level and
		// progress stay the same.
		idle(60000);
		assertNotEquals(shown, footer());
		assertTrue(footer().endsWith(rest));
	}

	boolean barsShown() {
		int top = reader.findViewById(R.id.toptile_container).getVisibility();
		// Both bars must share one visibility; a mismatch fails here, before the caller asserts
		// anything.
		assertEquals(top, reader.findViewById(R.id.bottom_grid_container).getVisibility());
		return top == View.VISIBLE;
	}

	/** Job 3: the first centre tap shows the title bar and the tool grid; Menu and a tap hide them. */
	@Test
	public void centreTapAndMenuKeyToggleTheBars() throws Exception {
		open(book("menu.txt", "UTF-8", 10));
		// not measured yet, as on a fresh start (the host has no status bar)
		StorageManager.getInstance().statusBarHeight = 0;
		tap(160, 235);
		// The wait lets the bars' show step posted by the tap run.
		idle(500);
		assertTrue(barsShown());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(barsShown());
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(barsShown());
		// While the bars show, a tap on the right side only hides them; the page does not turn, as
		// the last check shows.
		tap(300, 100);
		assertFalse(barsShown());
		assertEquals(FIRST, line());
	}
}
