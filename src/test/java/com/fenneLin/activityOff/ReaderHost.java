/*
 * Base class for the reader's Robolectric tests. The two shadows make the page view's surface hand
 * out bitmap canvases and count posted frames, and give every toast a layout holding one text
 * view. Each test starts with two preferences off and the chapter reader's instance released, and
 * ends with every activity built here destroyed. The helpers build activities through controllers
 * kept in `built`, follow started intents, and write books to external storage. They drive
 * `reader` by page turns, touches, keys, tool-grid clicks and main-looper time, so `open` or an
 * assignment from `next` must come before any helper that reads `reader`.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.util.DisplayMetrics;
import android.view.*;
import android.widget.*;

import com.fenneLin.chapter.TextChapterReader;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.util.ProgressTask;
import com.fenneLin.views.PageView;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: on a device the reader's surface gives a canvas and makeText's toast has the
 * platform's text view (targetSdk 22); Robolectric gives neither, so the shadows do.
 */
@Config(shadows = {ReaderHost.Surface.class, ReaderHost.ToastView.class})
abstract class ReaderHost {
	// FIRST is the top line the tests expect when a book opens at its start; it carries two
	// full-width spaces that text() does not write before headings. TAIL ends every paragraph, so
	// a search for "水7，" cannot match paragraph 17.
	static final String FIRST = "　　第1章 山中来客", TAIL = "，书生走在山路上，看见远处的村庄升起炊烟。";

	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * Static and never reset, so the count runs across all surface views and tests; callers
		 * compare a before and after difference, never an absolute count.
		 */
		static int frames;
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// Each lock returns a new square bitmap whose side is the longer screen side, so
				// the canvas is large enough in either orientation and nothing drawn carries over
				// to the next frame.
				DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
				int side = Math.max(m.widthPixels, m.heightPixels);
				return new Canvas(Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));
			}
			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				// Posting draws nothing; it only counts the frame.
				frames++;
			}
		};
		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			// Always the same holder for this view, so surface events emitted on it (as in the
			// rotation test) reach the callbacks the view registered.
			return holder;
		}
	}

	@Implements(Toast.class)
	public static class ToastView extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// The platform toast is kept, so ShadowToast still records its text, and the
			// LinearLayout with one TextView lets code cast getView() and take child 0.
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout view = new LinearLayout(context);
			view.addView(new TextView(context));
			toast.setView(view);
			return toast;
		}
	}

	// Controllers in build order; closeAll walks them backwards, so activities built later, such
	// as a child started from another, are destroyed first.
	final List<ActivityController<?>> built = new ArrayList<>();
	TextReader reader;

	@Before
	public void freshState() {
		// With "newerwizard" off no first-run guide covers the page; the guide test turns it back
		// on itself.
		AppStorage.setBoolPref("syspref_autoupdate", false);
		AppStorage.setBoolPref("newerwizard", false);
		TextChapterReader.releaseInstance();
	}

	@After
	public void closeAll() {
		for (int i = built.size() - 1; i >= 0; i--)
			built.get(i).destroy();
	}

	/** Chapters of a heading and twenty paragraphs; "山C水P" names paragraph P of chapter C. */
	static String text(int chapters) {
		// Every line ends in CRLF; text(2) gives 42 lines, each chapter being a heading and
		// paragraphs 0 to 19.
		StringBuilder sb = new StringBuilder();
		for (int c = 1; c <= chapters; c++) {
			sb.append("第").append(c).append("章 山中来客\r\n");
			for (int p = 0; p < 20; p++)
				sb.append("　　山").append(c).append('水').append(p).append(TAIL).append("\r\n");
		}
		return sb.toString();
	}

	static File book(String name, String charset, int chapters) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		// getBytes with "UTF-16LE" writes no byte order mark, so the little- or big-endian mark is
		// written by hand first.
		if (charset.startsWith("UTF-16"))
			out.write(charset.endsWith("LE") ? new byte[]{-1, -2} : new byte[]{-2, -1});
		out.write(text(chapters).getBytes(charset));
		out.close();
		return file;
	}

	static int indexOf(List items, String name) {
		// Rows are maps and are matched on their "name" value; a missing row throws an
		// AssertionError naming the file, so the test fails instead of clicking row -1.
		for (int i = 0; i < items.size(); i++)
			if (name.equals(((Map) items.get(i)).get("name")))
				return i;
		throw new AssertionError(name + " not listed");
	}

	<T extends Activity> T build(Class<T> cls, Intent intent, Activity parent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// The parent is set before setup, so onCreate already sees the tab host as getParent();
		// setup then runs create through resume.
		if (parent != null)
			shadowOf(c.get()).setParent(parent);
		built.add(c.setup());
		return c.get();
	}

	<T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the latest intent that `from` started. When there is none, the null check
		// short-circuits and the failure message shows "got null".
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + ", got " + intent);
		return build(cls, intent, null);
	}

	void open(File book) {
		// The reader takes the book's absolute path from the "filename" extra.
		reader = build(TextReader.class, new Intent().putExtra("filename", book.getAbsolutePath()), null);
	}

	ActivityController<?> controller(Activity activity) {
		// Compared by identity; returns null for an activity not built through build().
		for (ActivityController<?> c : built)
			if (c.get() == activity)
				return c;
		return null;
	}

	void close() {
		ActivityController<?> c = controller(reader);
		// Removed from `built` first so closeAll does not destroy it twice; pause runs before
		// destroy, which is when the reader saves its progress.
		built.remove(c);
		c.pause().stop().destroy();
	}

	String line() {
		return reader.readView.currentLine().text;
	}

	void turn(int n) {
		// The sign gives the direction and the size the number of pages: turn(-9) goes back nine
		// pages and turn(0) does nothing.
		for (int i = 0; i < Math.abs(n); i++)
			if (n > 0)
				reader.readView.turnNext(false);
			else
				reader.readView.turnPrev(false);
	}

	Object page(String field) throws Exception {
		// Reads a private PageView field by reflection from the reader's page view; a renamed
		// field throws NoSuchFieldException.
		Field f = PageView.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(reader.readView);
	}

	void touch(int action, float x, float y) {
		// The down time and event time are the same uptime, and meta state 0 means no modifier
		// keys.
		long t = SystemClock.uptimeMillis();
		reader.readView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void key(int code) {
		// Only a key down is sent, no key up; the 500 ms idle then runs anything the key posted,
		// such as a dialog being shown.
		reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle(500);
	}

	void tool(int position) {
		// The tool grid is the first child of the bottom container; the position is passed as the
		// item id too.
		GridView grid = (GridView) ((LinearLayout) reader.findViewById(R.id.bottom_grid_container)).getChildAt(0);
		grid.performItemClick(null, position, position);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void idle(long millis) {
		// Moves the paused main looper's clock forward and runs every task that falls due; idle(0)
		// runs only the tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The frames a running page animation asks for, 50 ms apart. */
	void animate() {
		// 40 rounds of 50 ms give two seconds of frames; computeScroll is called by hand because
		// nothing draws the view here.
		for (int i = 0; i < 40; i++) {
			idle(50);
			reader.readView.computeScroll();
		}
	}

	/** Lets a dialog button's click run, then waits for the task it started and its answer. */
	static void awaitTask() throws InterruptedException {
		// The first idle runs the button's click, which starts the task. The loop then polls for
		// up to 3000 × 10 ms of real time while the task works in the background, idling each
		// round so its main-thread callbacks can run. When no task is current, the loop is
		// skipped.
		idle(0);
		ProgressTask task = ProgressTask.getCurrent();
		for (int i = 0; i < 3000 && task != null && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			idle(0);
		}
		// A last idle runs whatever the finished task posted, such as moving the page or a toast.
		idle(0);
	}
}
