/*
 * Tests the theme grid from tool-grid entry 4 and the ColorPicker started by its positive button.
 * Tapping a theme sets colours or a background image for the current day or night mode. The
 * neutral button saves the current scheme as a theme, and a long press deletes saved themes but
 * refuses built-in ones. Results are checked both in ReaderSettings and in the page view's private
 * paint fields, so a preview that only repaints is told apart from a stored change.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.views.UniversalColorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The theme grid ("配色") and the colour picker behind its "自定义" button. */
@RunWith(RobolectricTestRunner.class)
public class PanelsThemeTest extends PanelsReaderBase {
	/**
	 * Set by openThemes and read later in the same test.
	 */
	private GridView grid;

	private View openThemes(int position) {
		tapTool(4);
		grid = (GridView) dialog().findViewById(R.id.theme_gv);
		// Inflates a fresh item view for the position from the grid's adapter.
		return grid.getAdapter().getView(position, null, grid);
	}

	private ColorPicker openPicker() {
		tapTool(4);
		press(dialog(), BUTTON_POSITIVE);
		return startNext(ColorPicker.class);
	}

	private static void type(ColorPicker picker, int id, String value) {
		((EditText) picker.findViewById(id)).setText(value);
	}

	@Test
	public void tappingAThemeRepaintsTheCurrentModeWithItsColoursOrImage() throws Exception {
		View item = openThemes(0);
		assertEquals("阅读主题\n纯色背景", text(item, R.id.itemButton));
		grid.performItemClick(item, 0, 0);
		// Theme 0 is a plain colour theme. Its text colour must reach both the settings and the
		// page, and the page must drop any background bitmap.
		assertEquals(Color.argb(255, 14, 75, 128), ReaderSettings.textColor);
		assertFalse(ReaderSettings.useImgBg);
		assertEquals(ReaderSettings.textColor, page("textColor"));
		assertEquals(Color.argb(255, 195, 220, 230), page("backgroundColor"));
		assertNull(page("backgroundBitmap"));

		// Code 13 changes the night-mode setting. The image theme at position 7 then writes the
		// night fields nightReadBgImg and nightUseImgBg, while the text colour set by theme 0 is
		// left as it was.
		reader.onSettingChanged(13, 0);
		item = grid.getAdapter().getView(7, null, grid);
		assertEquals("阅读主题\n图片背景", text(item, R.id.itemButton));
		grid.performItemClick(item, 7, 7);
		assertEquals("read_bg2", ReaderSettings.nightReadBgImg);
		assertTrue(ReaderSettings.nightUseImgBg);
		assertNotNull(page("backgroundBitmap"));
		assertEquals(Color.argb(255, 14, 75, 128), ReaderSettings.textColor);
	}

	@Test
	public void savedThemeCanBeDeletedButBuiltInOnesCannot() {
		openThemes(0);
		ReaderSettings.useImgBg = false;
		press(dialog(), BUTTON_NEUTRAL);
		assertEquals("成功将当前配色方案保存为主题", ShadowToast.getTextOfLatestToast());
		openThemes(0);
		// Nine built-in themes plus the one just saved, which sits last at position 9.
		assertEquals(10, grid.getAdapter().getCount());
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertEquals("系统主题不能被删除", ShadowToast.getTextOfLatestToast());
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 9, 9);
		assertEquals("自定义主题被删除", ShadowToast.getTextOfLatestToast());
		assertEquals(9, grid.getAdapter().getCount());
		// Deletion must reach storage too, not just the grid's adapter.
		assertEquals(9, AppStorage.getThemes().size());
	}

	@Test
	public void pickerEditsPreviewLiveOkKeepsThemAndCancelRestores() throws Exception {
		ReaderSettings.useImgBg = false;
		int text = ReaderSettings.textColor, bg = ReaderSettings.bgColor;
		ColorPicker picker = openPicker();
		// The R field starts with the red channel of the current text colour.
		assertEquals(String.valueOf(Color.red(text)), text(picker, R.id.colorEditText_R));
		type(picker, R.id.colorEditText_R, "255");
		// Typing "255" repaints at once with the red byte set. For example, 0xff102030 becomes
		// 0xffff2030.
		assertEquals(text | 0xff0000, page("textColor"));
		picker.findViewById(R.id.cancelBtn).performClick();
		destroyFinished();
		// Cancel must restore both the stored colour and the painted one.
		assertEquals(text, ReaderSettings.textColor);
		assertEquals(text, page("textColor"));

		picker = openPicker();
		// The radio button moves editing to the background. Typing "0" in G clears the green byte,
		// hence the 0xffff00ff mask.
		picker.findViewById(R.id.bgcolor_radio).performClick();
		type(picker, R.id.colorEditText_G, "0");
		assertEquals(bg & 0xffff00ff, page("backgroundColor"));
		// a press on the hue ring straight above its centre picks green-yellow
		UniversalColorView ring = (UniversalColorView) picker.findViewById(R.id.colorview);
		// Half the measured width is used as the x position and, divided by five, as the y
		// position of the touch.
		float c = ring.getMeasuredWidth() / 2f;
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c, c / 5, 0));
		assertEquals(0xff80ff00, page("backgroundColor"));
		// Apply stores the previewed background as bgColor, and the text colour stays as it was
		// before the cancelled edit.
		picker.findViewById(R.id.applyBtn).performClick();
		destroyFinished();
		assertEquals(0xff80ff00, ReaderSettings.bgColor);
		assertEquals(text, ReaderSettings.textColor);
		assertEquals(0xff80ff00, page("backgroundColor"));
	}

	@Test
	public void pickerBackgroundImageButtonTakesAGalleryImage() throws Exception {
		openPicker().findViewById(R.id.readbgBtn).performClick();
		// The gallery request is started from the reader for result, so the picked image is
		// delivered to the reader.
		Intent pick = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File image = new File(Environment.getExternalStorageDirectory(), "bg.png");
		FileOutputStream out = new FileOutputStream(image);
		// A real 4x4 PNG is written so that the image can be loaded as a bitmap.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Returning a file URI must store that file's absolute path as readBgImg, switch on the
		// image background and give the page a bitmap.
		shadowOf(reader).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertEquals(image.getAbsolutePath(), ReaderSettings.readBgImg);
		assertTrue(ReaderSettings.useImgBg);
		assertNotNull(page("backgroundBitmap"));
	}
}
