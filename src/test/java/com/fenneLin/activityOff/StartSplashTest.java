/*
 * Drives Splash through its start paths and checks which screen follows: the version wizard on
 * first run, the password gate, reopening the last book, and a file sent by another app. Most
 * tests build Splash, let one second of looper time pass, then read the intent it started. The
 * stored sys_newversion_func code decides whether the wizard shows: 271 skips it and anything
 * lower brings it back.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartSplashTest extends StartHost {

	/**
	 * A null intent stands for a plain launch. setup runs create, start and resume, so whatever
	 * Splash posts is waiting on the looper.
	 */
	private static Splash splash(Intent intent) {
		return Robolectric.buildActivity(Splash.class, intent).setup().get();
	}

	/**
	 * One second of looper time covers the splash delay, and next then builds the screen Splash
	 * started.
	 */
	private static Activity afterDelay(Splash s) throws Exception {
		idle(1000);
		return next(s);
	}

	@Test
	public void firstRunShowsWizardOncePerVersion() throws Exception {
		Activity wizard = afterDelay(splash(null));
		assertTrue(wizard instanceof Wizard);
		assertEquals("电子书阅读器 V2.71", ((TextView) wizard.findViewById(R.id.version_title)).getText().toString());
		assertEquals("发布日期: 2012-12-17", ((TextView) wizard.findViewById(R.id.release_title)).getText().toString());
		assertEquals(2, ((LinearLayout) wizard.findViewById(R.id.desc_llayout)).getChildCount());
		wizard.findViewById(R.id.go).performClick();
		// Clicking go stores the current version code, 271, and the next start is checked against
		// it.
		assertEquals(271, AppStorage.prefs.getInt("sys_newversion_func", -1));
		assertTrue(next(wizard) instanceof BottomTab);
		assertTrue(wizard.isFinishing());
		// a second start of the same version goes straight on; an older stored version shows it again
		assertTrue(afterDelay(splash(null)) instanceof BottomTab);
		// 270 is one below the current code, so it counts as an older version.
		AppStorage.prefs.edit().putInt("sys_newversion_func", 270).commit();
		assertTrue(afterDelay(splash(null)) instanceof Wizard);
	}

	@Test
	public void passwordGateHoldsUntilTheRightPassword() throws Exception {
		// The token is stored as the SHA-1 hex of the password, so the gate compares the hash of
		// whatever is typed.
		AppStorage.setStringPref("syspref_usertoken", AppUtils.sha1Hex("open sesame"));
		Splash s = splash(null);
		assertEquals(View.VISIBLE, s.findViewById(R.id.pwd_parent_layout).getVisibility());
		// Five seconds, far past the normal delay, still start nothing while the gate is shown.
		idle(5000);
		assertNull(shadowOf(s).getNextStartedActivity());
		EditText pwd = s.findViewById(R.id.edit_pwd);
		// Both an empty entry and one that differs only in letter case are refused with the same
		// toast.
		for (String wrong : new String[] { "", "open sesamE" }) {
			pwd.setText(wrong);
			s.findViewById(R.id.btn_enter).performClick();
			assertEquals("您输入的用户口令不正确", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(s).getNextStartedActivity());
		}
		pwd.setText("open sesame");
		s.findViewById(R.id.btn_enter).performClick();
		// The wizard follows because this test's fresh application has no stored version code.
		assertTrue(next(s) instanceof Wizard);
	}

	@Test
	public void continuousReadingOpensTheLastBook() throws Exception {
		// The wizard is marked as seen, so the splash goes on to the reader and not to the wizard.
		AppStorage.prefs.edit().putInt("sys_newversion_func", 271).commit();
		ReaderSettings.directToRead = true;
		File book = new File(Environment.getExternalStorageDirectory(), "books/last.txt");
		book.getParentFile().mkdirs();
		FileWriter w = new FileWriter(book);
		w.write("第一章\n天色已晚。\n");
		w.close();
		// This records the file as the last read book. The splash shows its name without the .txt
		// extension.
		AppStorage.addReadRecord(book.getAbsolutePath(), 1, 0, "1K", null, true);
		Splash s = splash(null);
		assertEquals("last", ((TextView) s.findViewById(R.id.lastbookname_tv)).getText().toString());
		idle(1000);
		Intent read = shadowOf(s).getNextStartedActivity();
		assertEquals(TextReader.class.getName(), read.getComponent().getClassName());
		assertEquals(book.getAbsolutePath(), read.getStringExtra("filename"));
		// The reader opened from this intent does not finish, so the filename extra is all it
		// needs.
		assertFalse(Robolectric.buildActivity(TextReader.class, read).setup().get().isFinishing());
		// the book is gone: a toast, then the tabs
		book.delete();
		Activity tabs = afterDelay(splash(null));
		assertEquals("最后阅读书籍已被移除", ShadowToast.getTextOfLatestToast());
		assertTrue(tabs instanceof BottomTab);
	}

	@Test
	public void bookFromAnotherAppOpensInTheReader() throws Exception {
		AppStorage.prefs.edit().putInt("sys_newversion_func", 271).commit();
		File book = new File(Environment.getExternalStorageDirectory(), "Download/other.txt");
		book.getParentFile().mkdirs();
		new FileWriter(book).append("一段文字").close();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain");
		// the manifest's filter routes the file to Splash
		view.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		// Splash receives the file as a file Uri and passes its absolute path on to the reader as
		// the filename extra.
		Splash s = splash(view);
		idle(1000);
		Intent read = shadowOf(s).getNextStartedActivity();
		assertEquals(TextReader.class.getName(), read.getComponent().getClassName());
		assertEquals(book.getAbsolutePath(), read.getStringExtra("filename"));
	}
}
