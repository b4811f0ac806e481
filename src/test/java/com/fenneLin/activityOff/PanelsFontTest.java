/*
 * Tests tool-grid entry 5, the font chooser. It lists a default entry followed by TTF files from a
 * "fonts" folder on external storage, and shows a toast when that folder or the storage itself is
 * missing. Picking an entry sets ReaderSettings.fontName and must relayout without moving the
 * page.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListAdapter;

import com.fenneLin.application.StorageManager;
import com.fenneLin.importer.ReaderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanelsFontTest extends PanelsReaderBase {

	@Test
	public void fontListOffersDefaultAndTtfFilesAndPickingOneRelayoutsInPlace() throws Exception {
		File fonts = new File(Environment.getExternalStorageDirectory(), "fonts");
		fonts.mkdirs();
		// Only kai.TTF may be listed. The upper-case extension still matches, notes.txt has
		// another extension, and the bare ".ttf" file is left out.
		for (String name : new String[]{"kai.TTF", "notes.txt", ".ttf"})
			new File(fonts, name).createNewFile();
		reader.readView.turnNext(false);
		int start = reader.readView.currentLine().start;
		tapTool(5);
		AlertDialog dialog = dialog();
		ListAdapter items = dialog.getListView().getAdapter();
		assertEquals(2, items.getCount());
		assertEquals("默认", items.getItem(0));
		assertEquals("kai.TTF", items.getItem(1));
		shadowOf(dialog).clickOnItem(1);
		assertEquals("kai.TTF", ReaderSettings.fontName);
		assertStillAt(start);

		tapTool(5);
		shadowOf(dialog()).clickOnItem(0);
		// The default entry stores an empty font name.
		assertEquals("", ReaderSettings.fontName);
		assertStillAt(start);
	}

	@Test
	public void missingFontFolderOrCardEachSayWhy() {
		tapTool(5);
		assertEquals("找不到ttf字体~\n请先将ttf字体放到/sdcard/fonts/路径下", ShadowToast.getTextOfLatestToast());
		// Marks the card as removed and has StorageManager refresh its state, so the next tap
		// reports the missing card instead of the missing folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		StorageManager.getInstance().updateStorageState();
		tapTool(5);
		assertEquals("sdcard不存在", ShadowToast.getTextOfLatestToast());
	}
}
