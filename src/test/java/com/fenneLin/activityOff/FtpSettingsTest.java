/*
 * Works the settings tab, the reader's stand-alone reading settings, backup/restore, the password
 * and skins through clicks. Values are checked in the ReaderSettings and GlobalState statics and
 * in AppStorage prefs. Persistence is proven by saving, overwriting the statics with other values,
 * loading again and asserting the clicked values came back. Each test builds its own BottomTab,
 * which hosts the tab activities built by child and lets the restart after a restore be observed.
 * Skin tests build .isk zips on external storage and check the active skin pref and the colours
 * SkinManager loaded.
 */
package com.fenneLin.activityOff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.*;
import android.view.View;
import android.widget.*;

import com.fenneLin.application.*;
import com.fenneLin.importer.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.*;

/** The settings tab (inside the bottom tabs), the reader's stand-alone settings and skins, by clicks. */
@RunWith(RobolectricTestRunner.class)
public class FtpSettingsTest {
	/**
	 * TitleColor has no alpha digits, yet the tests expect 0xFF112233, so the loader gives such
	 * colours full alpha.
	 */
	private static final String COLORS = "<resources><color name=\"TitleColor\">#112233</color>"
			+ "<color name=\"ButtonColor\">#FF445566</color></resources>";
	private File root;
	private BottomTab tab;

	@Before
	public void setUp() throws Exception {
		root = Environment.getExternalStorageDirectory();
		tab = Robolectric.buildActivity(BottomTab.class).setup().get();
	}

	/** A tab activity inside the bottom tabs. */
	private <T extends Activity> T child(Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type);
		shadowOf(c.get()).setParent(tab);
		return c.setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the row with this title, as a user does. */
	static Preference click(SystemSetting s, String title) {
		// Walks the preference rows through the list adapter and clicks the first one whose title
		// matches; the idle lets the dialog or change it triggers take effect.
		ListView lv = s.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Preference p = (Preference) lv.getAdapter().getItem(i);
			if (title.equals(String.valueOf(p.getTitle()))) {
				lv.performItemClick(null, i, i);
				idle();
				return p;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static Preference edit(SystemSetting s, String title, String value) {
		Preference p = click(s, title);
		((EditTextPreference) p).getEditText().setText(value);
		ok(dialog());
		return p;
	}

	private static Preference choose(SystemSetting s, String title, int index) {
		Preference p = click(s, title);
		AlertDialog d = dialog();
		d.getListView().performItemClick(null, index, index);
		// The list dismisses itself through a post to its window, which Robolectric never attaches.
		d.dismiss();
		idle();
		return p;
	}

	@Test
	public void readingGroupChangesGoToReaderSettingsAndAreSaved() {
		SystemSetting s = child(SystemSetting.class);
		click(s, "连续阅读模式");
		click(s, "阅读时屏幕常亮");
		click(s, "翻页保留一行");
		Preference anim = edit(s, "翻页动画时长[100-3000]", "800");
		// The summary still reads 800 below, so 50 was not stored.
		edit(s, "翻页动画时长[100-3000]", "50"); // outside [100-3000]: refused
		// List index 1 shows the summary 翻页 and is stored as volumePageAction 2.
		Preference volume = choose(s, "音量键功能设定", 1);
		Preference rest = edit(s, "休息提醒(分钟)", "30");
		Preference idleExit = edit(s, "阅读时空闲退出(分钟)", "5");
		assertEquals("800", anim.getSummary());
		assertEquals("翻页", volume.getSummary());
		assertEquals("30", rest.getSummary());
		assertEquals("5", idleExit.getSummary());

		AppStorage.saveSettings(); // as MyApplication.exit does
		// The chained assignment sets keepScreenOn true and the other two false, the opposite of
		// the three clicks, so the load below must restore each one.
		ReaderSettings.directToRead = ReaderSettings.reserveLine = !(ReaderSettings.keepScreenOn = true);
		ReaderSettings.pageAnimTime = ReaderSettings.volumePageAction = ReaderSettings.restTime = ReaderSettings.idleExitMode = 0;
		AppStorage.loadSettings();
		assertTrue(ReaderSettings.directToRead);
		assertFalse(ReaderSettings.keepScreenOn);
		assertTrue(ReaderSettings.reserveLine);
		assertEquals(800, ReaderSettings.pageAnimTime);
		assertEquals(2, ReaderSettings.volumePageAction);
		assertEquals(30, ReaderSettings.restTime);
		assertEquals(5, ReaderSettings.idleExitMode);
	}

	@Test
	public void clearedOrDecimalMinutesAreRefused() {
		SystemSetting s = child(SystemSetting.class);
		Preference rest = edit(s, "休息提醒(分钟)", "30");
		// Neither an empty value nor 2.5 replaces 30, in the summary or in restTime.
		edit(s, "休息提醒(分钟)", "");
		edit(s, "休息提醒(分钟)", "2.5");
		assertEquals("30", rest.getSummary());
		assertEquals(30, ReaderSettings.restTime);
	}

	@Test
	public void readerMoreTabOpensReadingGroupAloneWithReturnButton() {
		ReaderSettingTab rt = Robolectric.buildActivity(ReaderSettingTab.class).setup().get();
		TabHost th = rt.findViewById(R.id.top_setting_tab_host);
		// Clicking the indicator of TAB_3 starts the settings screen; it is built from that
		// recorded intent.
		rt.onClick(shadowOf(shadowOf(th).getSpecByTag("TAB_3")).getIndicatorAsView());
		Intent intent = shadowOf(rt).getNextStartedActivity();
		SystemSetting s = Robolectric.buildActivity(SystemSetting.class, intent).setup().get();
		assertEquals("阅读设置", ((TextView) s.findViewById(R.id.toptitle_tv)).getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.switch_imgbtn).getVisibility());
		// With only the reading group, the list has 9 rows.
		assertEquals(9, s.getListView().getAdapter().getCount()); // no system group
		Button back = s.findViewById(R.id.toolbar_btn);
		assertEquals("返回", back.getText().toString());
		back.performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void systemGroupSetsPrefsAndTheFileManagerObeys() throws Exception {
		// A name starting with a dot stays out of the list until hidden files are made visible.
		new File(root, ".secret").createNewFile();
		GlobalState.currentPath = root.getAbsolutePath() + "/";
		SystemSetting s = child(SystemSetting.class);
		Fileman fileman = child(Fileman.class);
		assertFalse(fileman.items.toString().contains(".secret"));

		click(s, "退出确认");
		click(s, "自动更新");
		click(s, "隐藏文件可见(我的资源)");
		// List index 1 shows the summary 退出软件 and is stored as backKeyAction 2.
		Preference back = choose(s, "返回键功能设定(我的资源)", 1);
		assertFalse(AppStorage.getBoolPref("syspref_quitconfirm", true));
		assertFalse(AppStorage.getBoolPref("syspref_autoupdate", true));
		// The already-running file manager relists its folder once the pref changes, without being
		// rebuilt.
		assertTrue(fileman.items.toString().contains(".secret"));
		assertEquals("退出软件", back.getSummary());

		AppStorage.saveSettings();
		GlobalState.hiddenFilesVisible = false;
		GlobalState.backKeyAction = 1;
		AppStorage.loadSettings();
		assertTrue(GlobalState.hiddenFilesVisible);
		assertEquals(2, GlobalState.backKeyAction);
	}

	@Test
	public void smartLayoutBoxesShowAndSetTheirSettings() {
		SystemSetting s = child(SystemSetting.class);
		click(s, "智能排版");
		AlertDialog d = dialog();
		CheckBox indent = d.findViewById(R.id.prgind_cb), merge = d.findViewById(R.id.err_break_cb),
				filter = d.findViewById(R.id.filtersp_cb);
		// By default only paragraph indent is ticked; each click below flips one box, and OK
		// stores all three.
		assertTrue(indent.isChecked()); // the defaults
		assertFalse(merge.isChecked() || filter.isChecked());
		indent.performClick();
		merge.performClick();
		filter.performClick();
		ok(d);
		AppStorage.saveSettings();
		ReaderSettings.paragraphIndent = true;
		ReaderSettings.removeErrBreak = ReaderSettings.filterSpLine = false;
		AppStorage.loadSettings();
		assertFalse(ReaderSettings.paragraphIndent);
		assertTrue(ReaderSettings.removeErrBreak);
		assertTrue(ReaderSettings.filterSpLine);
	}

	private void backupOrRestore(SystemSetting s, int button) {
		click(s, "备份/还原");
		dialog().findViewById(button).performClick();
		idle();
	}

	/** Restore, confirm, then "立即重启" in the restart dialog. */
	private void restoreAndRestart(SystemSetting s) {
		backupOrRestore(s, R.id.btn_sysrestore);
		assertEquals("本操作将使用您上次备份数据或软件缺省参数覆盖当前所有配置项，是否继续？",
				shadowOf(dialog()).getMessage().toString());
		ok(dialog());
		assertEquals("数据恢复成功,重启软件后生效", shadowOf(dialog()).getMessage().toString());
		ok(dialog());
		assertTrue(tab.isFinishing());
		assertEquals(BottomTab.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backupThenRestoreBringsBackTheSavedSetting() throws Exception {
		SystemSetting s = child(SystemSetting.class);
		edit(s, "翻页动画时长[100-3000]", "800");
		backupOrRestore(s, R.id.btn_sysbackup);
		assertEquals("软件数据备份成功", ShadowToast.getTextOfLatestToast());
		// The backup is a zip under .iBookoff_cache/backup holding the settings JSON.
		try (ZipFile z = new ZipFile(new File(root, ".iBookoff_cache/backup/config.zip"))) {
			assertNotNull(z.getEntry("files/ibookconfig.json"));
		}
		edit(s, "翻页动画时长[100-3000]", "900");
		AppStorage.saveSettings();
		// 900 was saved after the backup, so getting 800 back shows the restore read the backup.
		restoreAndRestart(s);
		assertEquals(800, ReaderSettings.pageAnimTime);
	}

	@Test
	public void restoreWithoutBackupResetsAndNoCardRefusesBackup() {
		SystemSetting s = child(SystemSetting.class);
		edit(s, "翻页动画时长[100-3000]", "800");
		AppStorage.saveSettings();
		restoreAndRestart(s);
		// With no backup, restoring resets the setting to 1400.
		assertEquals(1400, ReaderSettings.pageAnimTime);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// StorageManager rereads the storage state here; without that, the backup would not see
		// the card as removed.
		StorageManager.getInstance().updateStorageState();
		backupOrRestore(s, R.id.btn_sysbackup);
		assertEquals("无法进行备份：SD不存在", ShadowToast.getTextOfLatestToast());
	}

	private static void password(SystemSetting s, String current, String neu) {
		click(s, "软件使用口令设置");
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.pwd_old_et)).setText(current);
		((EditText) d.findViewById(R.id.pwd_new_et)).setText(neu);
		ok(d);
	}

	private static String sha1(String s) throws Exception {
		// The 40-digit, zero-padded lowercase hex SHA-1 of the text in the default charset; the
		// stored token is compared to this.
		byte[] h = MessageDigest.getInstance("SHA-1").digest(s.getBytes());
		return String.format("%040x", new BigInteger(1, h));
	}

	private static String token() {
		return AppStorage.getStringPref("syspref_usertoken", null);
	}

	@Test
	public void passwordIsSetChangedOnlyWithTheCurrentOneAndCleared() throws Exception {
		SystemSetting s = child(SystemSetting.class);
		password(s, "x", "abc"); // no password yet: the current one must be empty
		assertEquals("您输入的当前密码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(token());
		password(s, "", "abc");
		assertEquals("设置口令成功", ShadowToast.getTextOfLatestToast());
		assertEquals(sha1("abc"), token());
		password(s, "abd", "xyz");
		assertEquals("您输入的当前密码不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(sha1("abc"), token());
		password(s, "abc", "xyz");
		assertEquals(sha1("xyz"), token());
		// An empty new password clears it, and the pref is removed rather than left empty.
		password(s, "xyz", "");
		assertEquals("取消口令成功", ShadowToast.getTextOfLatestToast());
		assertFalse(AppStorage.containsPref("syspref_usertoken"));
	}

	/** A skin package: a zip holding the folder "name" with a thumb and, optionally, colors.xml. */
	private File isk(String name, boolean colors) throws Exception {
		// The thumbnail is a single byte, so skins are listed and switched without decoding it.
		File f = new File(root, name + ".isk");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			z.putNextEntry(new ZipEntry(name + "/thumb.png"));
			z.write(new byte[] { 1 });
			if (colors) {
				z.putNextEntry(new ZipEntry(name + "/colors.xml"));
				z.write(COLORS.getBytes("UTF-8"));
			}
		}
		return f;
	}

	private static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	private static String skin() {
		// Falls back to "reservename" when unset; restoring the default skin also yields that
		// value.
		return AppStorage.getStringPref("syspref_skin_type", "reservename");
	}

	private Fileman filemanAtRoot() {
		GlobalState.currentPath = root.getAbsolutePath() + "/";
		return child(Fileman.class);
	}

	private static int row(Fileman f, String name) {
		// Returns the position of the row with that name in the file manager's items, or fails the
		// test.
		for (int i = 0; i < f.items.size(); i++)
			if (name.equals(((Map) f.items.get(i)).get("name")))
				return i;
		throw new AssertionError(name);
	}

	private static void assertBrowserIntent(Intent i) {
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http", i.getData().getScheme());
	}

	@Test
	public void withoutSkinsTheHelpDialogLeadsToImportOrDownload() {
		// On a device the tab host has started the file manager and the bookshelf by now
		filemanAtRoot();
		child(Bookshelf.class);
		SystemSetting s = child(SystemSetting.class);
		s.findViewById(R.id.switch_imgbtn).performClick();
		assertEquals("导入皮肤操作说明", shadowOf(dialog()).getTitle().toString());
		// The positive button switches the tabs to tab 0.
		press(DialogInterface.BUTTON_POSITIVE); // 开始导入
		assertEquals(0, BottomTab.getTabHost().getCurrentTab());
		s.findViewById(R.id.switch_imgbtn).performClick();
		press(DialogInterface.BUTTON_NEUTRAL); // 下载皮肤
		assertBrowserIntent(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void gridSwitchesDeletesAndRestoresDefaultSkin() throws Exception {
		assertTrue(AppStorage.installSkin(isk("blue", true).getPath()));
		assertTrue(AppStorage.installSkin(isk("green", true).getPath()));
		SystemSetting s = child(SystemSetting.class);
		s.findViewById(R.id.switch_imgbtn).performClick();
		assertEquals("换肤看看(长按删除)", shadowOf(dialog()).getTitle().toString());
		GridView gv = dialog().findViewById(R.id.theme_gv);
		ListAdapter a = gv.getAdapter();
		assertEquals(2, a.getCount());
		// The grid order is not fixed, so blue's position is looked up by name.
		int blue = "blue".equals(((Map) a.getItem(0)).get("name")) ? 0 : 1;
		gv.performItemClick(a.getView(blue, null, gv), blue, blue);
		assertEquals("blue", skin());
		// colors[0] holds TitleColor from the skin, and the title bar of the open settings screen
		// is recoloured at once.
		assertEquals(0xFF112233, SkinManager.getInstance().colors[0]);
		assertEquals(0xFF112233, ((TextView) s.findViewById(R.id.toptitle_tv)).getCurrentTextColor());

		// A long press on the other skin deletes its folder under files/skins and shrinks the
		// adapter to one row.
		gv.getOnItemLongClickListener().onItemLongClick(gv, null, 1 - blue, 1 - blue);
		assertFalse(new File(s.getFilesDir(), "skins/green").exists());
		assertEquals(1, a.getCount());

		// The skin dialog is still open after the delete, so its neutral button is pressed
		// directly.
		press(DialogInterface.BUTTON_NEUTRAL); // 下载皮肤
		assertBrowserIntent(shadowOf(s).getNextStartedActivity());
		s.findViewById(R.id.switch_imgbtn).performClick();
		press(DialogInterface.BUTTON_NEGATIVE); // 恢复默认
		assertEquals("reservename", skin());
		// Restoring the default puts colors[0] back to the app's own TitleColor resource.
		assertEquals(s.getResources().getColor(R.color.TitleColor), SkinManager.getInstance().colors[0]);
	}

	@Test
	public void aPlainFileInTheSkinsFolderIsListedAndDeletedLikeASkin() throws Exception {
		assertTrue(AppStorage.installSkin(isk("blue", true).getPath()));
		SystemSetting s = child(SystemSetting.class);
		File stray = new File(s.getFilesDir(), "skins/readme.txt");
		// A plain file in the skins folder is listed like a skin and removed by the same long
		// press.
		assertTrue(stray.createNewFile());
		s.findViewById(R.id.switch_imgbtn).performClick();
		GridView gv = dialog().findViewById(R.id.theme_gv);
		assertEquals(2, gv.getAdapter().getCount());
		int i = "readme.txt".equals(((Map) gv.getAdapter().getItem(0)).get("name")) ? 0 : 1;
		gv.getOnItemLongClickListener().onItemLongClick(gv, null, i, i);
		assertFalse(stray.exists());
		assertEquals(1, gv.getAdapter().getCount());
	}

	@Test
	public void fileManagerTapImportsAndEnablesSkinWithOrWithoutColors() throws Exception {
		isk("blue", true);
		isk("plain", false);
		// An empty file with the .isk ending, so it is not a valid zip.
		new FileOutputStream(new File(root, "bad.isk")).close();
		Fileman f = filemanAtRoot();
		ListView list = f.findViewById(R.id.filemanListView);
		// Tapping an .isk row asks to import and enable it; confirming both installs the skin and
		// makes it active.
		list.performItemClick(null, row(f, "blue.isk"), 0);
		assertEquals("导入并启用\"blue\"皮肤包?", shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("blue", skin());
		assertEquals(0xFF112233, SkinManager.getInstance().colors[0]);

		list.performItemClick(null, row(f, "plain.isk"), 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("plain", skin());
		assertEquals(0xFF112233, SkinManager.getInstance().colors[0]); // no colour file: colours stay

		list.performItemClick(null, row(f, "bad.isk"), 0);
		press(DialogInterface.BUTTON_POSITIVE);
		// A failed import shows this toast and keeps the active skin unchanged.
		assertEquals("~导入皮肤包失败~", ShadowToast.getTextOfLatestToast());
		assertEquals("plain", skin());
	}

	@Test
	public void fileManagerLongPressMenuImportsOnly() throws Exception {
		isk("blue", true);
		Fileman f = filemanAtRoot();
		ListView list = f.findViewById(R.id.filemanListView);
		int pos = row(f, "blue.isk");
		// The long-press menu's rows are built from the adapter, and the one whose label is 导入皮肤包
		// is clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		ListView menu = dialog().getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			TextView item = menu.getAdapter().getView(i, null, menu).findViewById(R.id.fm_item1);
			if ("导入皮肤包".equals(item.getText().toString()))
				item.performClick();
		}
		assertEquals("~导入皮肤包成功~", ShadowToast.getTextOfLatestToast());
		// The menu entry installs the skin files but leaves the active skin at its default.
		assertTrue(new File(f.getFilesDir(), "skins/blue/colors.xml").exists());
		assertEquals("reservename", skin());
	}
}
