/*
 * Starts the app the way a launcher does. It follows each screen's next started activity until
 * none is left, printing what each shows. It then starts the current tab's screen inside BottomTab
 * and saves a PNG of the whole window. A TabHost shadow, registered through @Config, moves the tab
 * indicators into the TabWidget and keeps its selection in step, so the tab bar appears in the
 * picture drawn under Robolectric's native graphics mode.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenneLin.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the app as Android does (MyApplication from the manifest, then the
 * manifest's launcher activity), lets each screen move on, prints what each shows and saves a
 * picture of the last one as target/start-screen.png.
 * Run: mvn -B -q test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartAppTest.TabBar.class)
public class StartAppTest extends StartHost {

	/** Robolectric's TabHost keeps tab indicators out of the TabWidget; Android's puts them in. */
	@Implements(TabHost.class)
	public static class TabBar extends ShadowTabHost {
		/**
		 * The real TabHost whose calls this shadow receives.
		 */
		@RealObject
		TabHost host;

		@Implementation
		protected void addTab(TabHost.TabSpec spec) {
			super.addTab(spec);
			View indicator = shadowOf(spec).getIndicatorAsView();
			// The indicator is detached from the host first, because a view may have only one
			// parent; width 0 with weight 1 splits the bar equally among the tabs.
			host.removeView(indicator);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			host.getTabWidget().addView(indicator);
		}

		@Implementation
		protected void setCurrentTab(int index) {
			super.setCurrentTab(index);
			// Keeps the widget's selected indicator in step with the host's current tab, so the
			// right tab draws as selected.
			host.getTabWidget().setCurrentTab(index);
		}
	}

	/**
	 * Depth-first walk that collects non-empty TextView texts. Only VISIBLE children are entered,
	 * so INVISIBLE and GONE subtrees are skipped whole; the root's own visibility is not checked.
	 */
	private static void visibleTexts(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE)
				visibleTexts(((ViewGroup) v).getChildAt(i), out);
	}

	/** Prints the screen's name, title and visible texts, and answers the line. */
	private static String show(Activity screen) {
		List<String> texts = new ArrayList<>();
		visibleTexts(screen.getWindow().getDecorView(), texts);
		// The line reads, for example, Splash "title" [text1, text2]: class name, quoted title,
		// then the list's toString.
		String line = screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\" " + texts;
		System.out.println("== " + line);
		return line;
	}

	@Test
	public void startsLikeTheLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		StringBuilder seen = new StringBuilder();
		Activity screen = null;
		// Each pass builds the activity named by the last started intent, hands it that intent,
		// waits, and takes what it started next. Wizard moves on only when its go button is
		// clicked. The loop ends when a screen starts nothing, leaving screen on BottomTab.
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			seen.append(show(screen)).append('\n');
			idle(1000);
			if (screen instanceof Wizard)
				screen.findViewById(R.id.go).performClick();
			intent = shadowOf(screen).getNextStartedActivity();
		}
		// (?s) lets .* cross newlines, so the three screens must appear in this order, each on its
		// own line.
		assertTrue(seen.toString(), seen.toString().matches("(?s)Splash .*\nWizard .*V2\\.71.*\nBottomTab .*文件浏览, 我的书架, 系统设置.*"));

		// Android's TabHost starts the current tab's screen inside BottomTab and shows its window there
		TabHost host = BottomTab.getTabHost();
		Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(
				tab.getComponent().getClassName()).asSubclass(Activity.class), tab);
		// The parent is set before create so the tab screen starts as BottomTab's child. visible()
		// is left out of the chain; instead its decor view is added into tabcontent, where drawing
		// BottomTab reaches it.
		shadowOf(c.get()).setParent(screen);
		c.create().start().postCreate(null).resume();
		((FrameLayout) host.findViewById(android.R.id.tabcontent)).addView(c.get().getWindow().getDecorView());
		idle(0);
		assertTrue(show(c.get()).startsWith("Bookshelf"));

		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality value
		// 100 has no effect on it.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File png = new File("target", "start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture of BottomTab: " + png.getAbsolutePath());
		// Checks the file was written with content rather than left empty.
		assertTrue(png.length() > 1000);
	}
}
