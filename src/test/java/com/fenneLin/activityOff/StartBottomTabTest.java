/*
 * Checks BottomTab, the three-tab host, as reached on a second start: start() stores a preference,
 * runs Splash and takes the activity it starts. Tests open tab screens through the inherited tab
 * helper, pick options-menu items through a throwaway menu, and press dialog buttons. The main
 * looper is idled after each of these so posted work runs. The tests cover tab contents and
 * toolbars, the companion app entry, help, about, quitting, storage-card warnings and the
 * fullscreen setting.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenneLin.application.StorageManager;
import com.fenneLin.importer.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartBottomTabTest extends StartHost {

	/** The tabs as a user reaches them on a second start: Splash, its delay, then BottomTab. */
	private static BottomTab start() throws Exception {
		// commit() writes this synchronously before Splash reads it. With the value, Splash leads
		// straight to BottomTab, as the cast shows; without it, the launcher run in StartAppTest
		// passes through Wizard.
		AppStorage.prefs.edit().putInt("sys_newversion_func", 271).commit();
		Splash s = Robolectric.buildActivity(Splash.class).setup().get();
		idle(1000);
		return (BottomTab) next(s);
	}

	/** Picks an item of the menu the tabs inflate. */
	static void menu(BottomTab tab, int id) {
		// The PopupMenu serves only to get an empty Menu. onCreateOptionsMenu fills it, and the
		// item with that id goes to onOptionsItemSelected as Android would pass it; an id not in
		// the menu gives a null item.
		Menu m = new PopupMenu(tab, tab.getWindow().getDecorView()).getMenu();
		tab.onCreateOptionsMenu(m);
		tab.onOptionsItemSelected(m.findItem(id));
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle(0);
	}

	private static boolean fullscreen(Activity a) {
		// Bitmask test on the window's attribute flags: true only when FLAG_FULLSCREEN is set.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void threeTabsOpenOnTheBookshelfAndHideEachOthersToolbars() throws Exception {
		// The shelf tab is current at start. For each tag, the spec's content intent must name its
		// screen and its indicator's title view must show its label. Switching tabs hides a
		// toolbar opened on the tab being left.
		BottomTab tab = start();
		TabHost host = BottomTab.getTabHost();
		assertEquals("TAB_BOOKSHELF", host.getCurrentTabTag());
		String[] tags = { "TAB_FILEMAN", "TAB_BOOKSHELF", "TAB_SETTING" };
		String[] titles = { "文件浏览", "我的书架", "系统设置" };
		Class[] screens = { Fileman.class, Bookshelf.class, SystemSetting.class };
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tags[i]);
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
			assertEquals(titles[i], ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.title)).getText().toString());
		}
		assertEquals(R.drawable.bottomtabbg, shadowOf(tab.findViewById(android.R.id.tabs).getBackground()).getCreatedFromResId());
		Fileman files = tab(Fileman.class, tab);
		Bookshelf shelf = tab(Bookshelf.class, tab);
		tab(SystemSetting.class, tab);
		shelf.toggleToolbar(false);
		assertTrue(shelf.isToolbarVisible());
		host.setCurrentTabByTag("TAB_FILEMAN");
		assertFalse(shelf.isToolbarVisible());
		files.toggleToolbar(false);
		assertTrue(files.isToolbarShown());
		host.setCurrentTabByTag("TAB_SETTING");
		assertFalse(files.isToolbarShown());
	}

	@Test
	public void searchbookStartsTheCompanionOrOffersItsDownload() throws Exception {
		BottomTab tab = start();
		// Without the companion package installed, the item offers a download whose button opens
		// an https link to an .apk. Once a package of that name is installed, the same item starts
		// that package's Splash.
		menu(tab, R.id.searchbook);
		AlertDialog offer = latestDialog();
		assertEquals("立即下载", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(offer, DialogInterface.BUTTON_POSITIVE);
		Intent browse = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertTrue(browse.getData().toString().endsWith(".apk"));
		assertEquals("https", browse.getData().getScheme());
		PackageInfo companion = new PackageInfo();
		companion.packageName = "com.fenneLin.activity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
		menu(tab, R.id.searchbook);
		assertEquals("com.fenneLin.activity.Splash", shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpShowsTheHelpTextAndCloses() throws Exception {
		BottomTab tab = start();
		menu(tab, R.id.help);
		// The help screen must show the help.txt asset read as UTF-16LE, unchanged; more than 100
		// characters rules out an empty match.
		Activity help = next(tab);
		assertEquals("使用帮助", ((TextView) help.findViewById(R.id.title_tv)).getText().toString());
		InputStream in = help.getAssets().open("help.txt");
		String text = new String(in.readAllBytes(), "UTF-16LE");
		assertTrue(text.length() > 100);
		assertEquals(text, ((TextView) help.findViewById(R.id.contentTv)).getText().toString());
		help.findViewById(R.id.toolbar_left_btn).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void aboutShowsVersionAndBuild() throws Exception {
		BottomTab tab = start();
		menu(tab, R.id.about);
		AlertDialog about = latestDialog();
		assertEquals("电子书阅读器", shadowOf(about).getTitle().toString());
		assertEquals("V2.71 Build20121217 20:00", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
	}

	@Test
	public void quitAsksFirstThenCloses() throws Exception {
		// without the question the menu's quit closes at once
		AppStorage.setBoolPref("syspref_quitconfirm", false);
		BottomTab tab = start();
		// Bookshelf is opened under the tabs before quitting. With the preference off, quit
		// finishes without any dialog. With it on, a back key on a fresh start asks first and
		// finishes only on the positive button.
		tab(Bookshelf.class, tab);
		menu(tab, R.id.quit);
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(tab.isFinishing());
		AppStorage.setBoolPref("syspref_quitconfirm", true);
		tab = start();
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = latestDialog();
		assertEquals("确定要退出吗？", shadowOf(ask).getMessage().toString());
		assertFalse(tab.isFinishing());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertTrue(tab.isFinishing());
	}

	@Test
	public void unreadableStorageWarnsUntilTheCardIsBack() throws Exception {
		// The state is set and StorageManager refreshed before start, so BottomTab finds the card
		// unreadable when it starts. Its warning cannot be cancelled, and a mount broadcast
		// dismisses it and marks storage readable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		StorageManager.getInstance().updateStorageState();
		BottomTab tab = start();
		AlertDialog warning = latestDialog();
		assertTrue(warning.isShowing());
		assertEquals("警告", shadowOf(warning).getTitle().toString());
		assertFalse(shadowOf(warning).isCancelable());
		assertEquals("退出软件", warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		mediaBroadcast(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
		assertFalse(warning.isShowing());
		assertTrue(StorageManager.getInstance().readable);
		// the card goes away while the tabs show: the warning again, and its button quits
		mediaBroadcast(Environment.MEDIA_SHARED, Intent.ACTION_MEDIA_EJECT);
		warning = latestDialog();
		assertTrue(warning.isShowing());
		press(warning, DialogInterface.BUTTON_POSITIVE);
		assertTrue(tab.isFinishing());
	}

	/** The system's media broadcast after the card's state changed. */
	private static void mediaBroadcast(String state, String action) {
		// The state is set before sending so a receiver that re-reads it sees the new value. The
		// data URI is the storage root, and idling lets the queued delivery run.
		ShadowEnvironment.setExternalStorageState(state);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action,
				Uri.fromFile(Environment.getExternalStorageDirectory())));
		idle(0);
	}

	@Test
	public void fullscreenToggleReachesEveryScreen() throws Exception {
		// Fullscreen is on at start. The settings button turns it off, stores app_fullscreen as
		// false and clears the flag on BottomTab; a screen opened afterwards starts without the
		// flag.
		BottomTab tab = start();
		assertTrue(fullscreen(tab));
		SystemSetting settings = tab(SystemSetting.class, tab);
		TextView button = settings.findViewById(R.id.toolbar_btn);
		assertEquals("退出全屏", button.getText().toString());
		button.performClick();
		assertEquals("切换全屏", button.getText().toString());
		assertFalse(AppStorage.getBoolPref("app_fullscreen", true));
		assertFalse(fullscreen(tab));
		menu(tab, R.id.help);
		assertFalse(fullscreen(next(tab)));
	}
}
