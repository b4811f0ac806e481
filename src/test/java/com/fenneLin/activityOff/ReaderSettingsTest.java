/*
 * Reader settings tests built on ReaderHost. They cover brightness set apart for day and night,
 * night colours, both kinds of auto-read and how taps steer them, and the orientation lock across
 * rotation and reopening. They also cover the rest and idle timers, which are driven only by
 * advancing main-looper time, and a background picture chosen in the file manager's preview. Each
 * test opens a small generated book and checks window attributes, page fields read by reflection,
 * toasts or started activities.
 */
package com.fenneLin.activityOff;

import android.app.*;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.*;

import com.fenneLin.importer.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest extends ReaderHost {
	void brightness(int level) {
		// Window brightness is a 0 to 1 float, so a level of 128 must read 128/255 ≈ 0.50196,
		// within 1e-4.
		assertEquals(level / 255f, reader.getWindow().getAttributes().screenBrightness, 1e-4);
	}

	/** Jobs 7, 10: tool 8 or a volume key opens brightness, set day and night apart; night mode swaps colours. */
	@Test
	public void brightnessAndNightModeKeepTheirOwnValues() throws Exception {
		open(book("light.txt", "UTF-8", 5));
		tool(8);
		idle(500);
		AlertDialog dialog = dialog();
		TextView label = (TextView) dialog.findViewById(R.id.text_entry);
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekbar_entry);
		// The bar stays disabled until the auto checkbox is clicked; the label's 27 % is 70/255 ≈
		// 27.45 % rounded down, matching the level checked just after.
		assertEquals("当前亮度: 27%", label.getText().toString());
		assertFalse(bar.isEnabled());
		((CheckBox) dialog.findViewById(R.id.auto_chkbtn)).performClick();
		assertTrue(bar.isEnabled());
		brightness(70);
		// 128/255 ≈ 50.2 %, shown as 50 %.
		bar.setProgress(128);
		assertEquals("当前亮度: 50%", label.getText().toString());
		// One volume-up step in the dialog adds 5, from 128 to 133.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		brightness(133);
		dialog.dismiss();
		assertTrue(page("backgroundBitmap") instanceof Bitmap);
		// Setting 13 switches to night mode. Brightness jumps to night's own level of 30, the
		// colours come from the night settings, and the background picture is dropped.
		reader.onSettingChanged(13, 0);
		brightness(30);
		assertEquals(ReaderSettings.nightTextColor, page("textColor"));
		assertEquals(ReaderSettings.nightBgColor, page("backgroundColor"));
		assertNull(page("backgroundBitmap"));
		// With no dialog open, volume up opens the brightness dialog without stepping the level,
		// so the bar still reads 30.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		dialog = dialog();
		assertEquals(30, ((SeekBar) dialog.findViewById(R.id.seekbar_entry)).getProgress());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		brightness(25);
		reader.onSettingChanged(13, 0);
		// Switching back to day restores 133, so changing night's level to 25 left day's level
		// alone.
		brightness(133);
		assertEquals(ReaderSettings.textColor, page("textColor"));
		assertTrue(page("backgroundBitmap") instanceof Bitmap);
	}

	/** Job 8: both kinds of auto-read; bottom, top, centre taps speed, slow, stop it; the tip shows three times. */
	@Test
	public void autoReadTurnsAndTapsSteerIt() throws Exception {
		open(book("auto.txt", "UTF-8", 20));
		// Four runs; before the fourth, setting 12 switches to the other kind of auto-read. The
		// tip's text is cleared each run, so only a tip shown by that run's start counts.
		for (int run = 1; run <= 4; run++) {
			String before = line();
			TextView tip = (TextView) ((LinearLayout) reader.toast.getView()).getChildAt(0);
			tip.setText("");
			if (run == 4)
				reader.onSettingChanged(12, 0);
			tool(9);
			assertEquals(run <= 3, tip.getText().toString().startsWith("【自动阅读操作提醒】"));
			// Thirty seconds of looper time are enough for auto-read to have moved the page.
			idle(30000);
			assertTrue(reader.readView.isAnimating());
			assertNotEquals(before, line());
			if (run == 1) {
				tap(160, 400);
				// The bottom tap lowers the delay to 28, and the top tap raises it by the same 2,
				// back to 30.
				assertEquals("正在加速: 当前延时28", ShadowToast.getTextOfLatestToast());
				tap(160, 30);
				assertEquals("正在减速: 当前延时30", ShadowToast.getTextOfLatestToast());
			}
			tap(160, 235);
			assertFalse(reader.readView.isAnimating());
		}
		// The tip shows on runs one to three only, and the stored count stops at 3.
		assertEquals(3, AppStorage.getIntPref("autoread_tip_count"));
	}

	/** Job 9: tool 10 locks landscape and back; rotating keeps the line, and the lock outlives the reader. */
	@Test
	public void orientationLockSurvivesRotation() throws Exception {
		File file = book("turned.txt", "UTF-8", 20);
		open(file);
		turn(3);
		String read = line();
		tool(10);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		Configuration land = new Configuration(reader.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration change is followed by a surface change to 470 × 320, as a rotated
		// surface would report, before the top line is compared.
		controller(reader).configurationChange(land);
		((ShadowSurfaceView.FakeSurfaceHolder) reader.readView.getHolder()).emitSurfaceChanged(0, 470, 320);
		assertEquals(read, line());
		close();
		open(file);
		// The lock was saved, so a new reader asks for landscape at once; tool 10 again switches
		// it back to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		tool(10);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
	}

	/** Job 12: the rest tip every N minutes; after M idle minutes (a touch restarts them) the exit toast. */
	@Test
	public void restReminderAndIdleExit() throws Exception {
		open(book("timer.txt", "UTF-8", 5));
		ReaderSettings.restTime = 2;
		ReaderSettings.idleExitMode = 3;
		String tip = GeneralTipToast.class.getName();
		// After two minutes the rest tip starts as an activity from the reader.
		idle(120000);
		assertEquals(tip, shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		idle(30000);
		// The tap at 150 s restarts the idle count, so at 240 s there is no exit toast yet, though
		// the rest tip comes again.
		tap(300, 100);
		idle(90000);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(tip, shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		idle(60000);
		// Sixty seconds later, 150 s after the tap, the exit toast shows.
		assertEquals("~空闲时间已到，即将退出书虫~", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.mainHandler.hasMessages(5));
		// message 5 leaves through MyApplication.exit, which ends the process
		reader.mainHandler.removeMessages(5);
	}

	/** Job 14: "设置阅读背景" in the file manager's picture preview puts that picture behind the text. */
	@Test
	public void backgroundFromThePicturePreview() throws Exception {
		File picture = new File(book("bg.txt", "UTF-8", 5).getParent(), "纸.png");
		// A 20 × 20 PNG beside bg.txt, so the file manager lists both in one folder.
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
		GlobalState.currentPath = picture.getParent() + "/";
		Fileman files = build(Fileman.class, null, build(BottomTab.class, null, null));
		Fileman.openItem(files, indexOf(files.items, "纸.png"));
		Dialog preview = ShadowDialog.getLatestDialog();
		preview.findViewById(R.id.set_btn).performClick();
		assertEquals("设置阅读背景成功", ShadowToast.getTextOfLatestToast());
		preview.dismiss();
		open(new File(picture.getParent(), "bg.txt"));
		// Robolectric describes a decoded bitmap by its source, so this proves the page's
		// background was decoded from the chosen picture.
		assertEquals("Bitmap for file:" + picture.getAbsolutePath(), shadowOf((Bitmap) page("backgroundBitmap")).getDescription());
	}
}
