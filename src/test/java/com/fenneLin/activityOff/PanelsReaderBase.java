/*
 * Shared fixture for the panel tests. Every activity a test creates goes through start, which
 * records its controller in built. startNext turns the reader's next started intent into a live
 * activity of the expected class, and destroyFinished ends the ones that called finish. The
 * remaining helpers tap tool-grid entries, press dialog buttons and read text, and page reads the
 * page view's private paint fields.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.chapter.TextLine;
import com.fenneLin.importer.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens a TXT book in TextReader as the file list does. The activities built here are destroyed
 * after each test, so the static ActivityStack holds only this test's.
 */
abstract class PanelsReaderBase {
	/**
	 * Controllers in build order. Both closeAll and destroyFinished walk the list backwards, so
	 * later activities are destroyed before the ones that started them.
	 */
	final List<ActivityController<?>> built = new ArrayList<>();
	TextReader reader;

	@Before
	public void openBook() throws Exception {
		// Stored before the reader is built, so the reader's start-up already sees false.
		AppStorage.setBoolPref("newerwizard", false);
		reader = start(TextReader.class, new Intent().putExtra("filename", writeBook("book.txt", true)));
	}

	@After
	public void closeAll() {
		for (int i = built.size() - 1; i >= 0; i--)
			built.get(i).destroy();
	}

	/** Five parts of sixty lines, each under a "第N章" heading when asked. */
	static String writeBook(String name, boolean headings) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each chapter has 60 body lines plus an optional heading: 305 lines with headings, 300
		// without. Body lines name their chapter as "第N部分", so a position can be checked even
		// without headings.
		for (int c = 1; c <= 5; c++) {
			if (headings)
				sb.append("第").append(c).append("章 标题").append(c).append('\n');
			for (int i = 0; i < 60; i++)
				sb.append("这是第").append(c).append("部分的第").append(i).append("行文字。\n");
		}
		File book = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(book);
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
		return book.getAbsolutePath();
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible before it
		// is recorded.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		built.add(c);
		return c.get();
	}

	/** Lets the system end the activities that finished themselves. */
	void destroyFinished() {
		for (int i = built.size() - 1; i >= 0; i--)
			if (built.get(i).get().isFinishing())
				built.remove(i).destroy();
	}

	/** Builds the activity started last, from its intent. */
	<T extends Activity> T startNext(Class<T> cls) {
		Intent next = shadowOf(reader).getNextStartedActivity();
		// Fails when nothing was started or a different activity was. The started intent is
		// consumed either way, so each started activity can be taken only once.
		if (next == null || !cls.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + " started, got " + next);
		return start(cls, next);
	}

	/** Taps entry N of the reader's tool grid. */
	void tapTool(int position) {
		// The tool grid is the first child of the bottom container.
		GridView grid = (GridView) ((LinearLayout) reader.findViewById(R.id.bottom_grid_container)).getChildAt(0);
		grid.performItemClick(null, position, position);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs any work the click queued before the caller checks results.
		ShadowLooper.idleMainLooper();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The page still shows the character at start on its first line. */
	void assertStillAt(int start) {
		TextLine line = reader.readView.currentLine();
		// The offset must fall within the first line, ends included. For example, a 20-character
		// line starting at 100 accepts any start from 100 to 120.
		assertTrue("page moved to " + line.start, line.start <= start && start <= line.start + line.text.length());
	}

	/** What the page view paints with: "textColor", "backgroundColor" or "backgroundBitmap". */
	Object page(String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the page view's own class, so the name must be declared
		// there and not in a superclass.
		Field f = reader.readView.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(reader.readView);
	}
}
