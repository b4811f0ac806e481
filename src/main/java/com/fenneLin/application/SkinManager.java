/*
 * Resolves the look of the active skin. The built-in skin named "reservename" comes from app
 * resources, and any other skin from a folder of the same name under the app's files/skins
 * directory. init needs MyApplication's instance; it loads the shared slide and fade animations,
 * picks the saved skin and calls setSkin. setSkin fills the color table and stores the name as a
 * preference, after which getDrawable, getBitmap and getCoverPath look assets up by index into two
 * parallel tables.
 */
package com.fenneLin.application;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Xml;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenneLin.activityOff.R;
import com.fenneLin.importer.AppStorage;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;

public final class SkinManager {
	/**
	 * Indexed by the same id as defaultFileNames: entry i is the built-in resource used in place
	 * of skin file i, so both arrays must keep the same length and order.
	 */
	private static final int[] defaultResIds = { R.drawable.titlebg,
			R.drawable.clientbg, R.drawable.bottomtabbg,
			R.drawable.bookshelf_bg, R.drawable.mode_list, R.drawable.mode_grid,
			R.drawable.cover_default, R.drawable.cover_bg,
			R.drawable.tabselector, R.drawable.toolbarbtnselector,
			R.drawable.skinbtnselector };
	/**
	 * Skin-folder file names, one per id in defaultResIds; getDrawable builds ids 8 to 10 from
	 * fixed file names instead of this table.
	 */
	private static final String[] defaultFileNames = { "titlebg.png",
			"clientbg.png", "bottomtabbg.png", "bookshelf_bg.png",
			"mode_list.png", "mode_grid.png", "cover_default.png",
			"cover_bg.png", "", "", "" };
	private static SkinManager instance;

	/**
	 * Absolute path of the skins folder, ending in a slash so a skin name can be appended
	 * directly; set once in init.
	 */
	private static String skinDir;

	public static SkinManager getInstance() {
		return instance;
	}

	public static void init() {
		if (instance == null) {
			instance = new SkinManager();
			instance.alphaInFromUp = AnimationUtils.loadAnimation(MyApplication
					.getInstance().getApplicationContext(),
					R.anim.translate_alpha_in_fromup_anim);
			instance.alphaInFromBottom = AnimationUtils.loadAnimation(
					MyApplication.getInstance().getApplicationContext(),
					R.anim.translate_alpha_in_frombottom_anim);
			instance.alphaOutToBottom = AnimationUtils.loadAnimation(
					MyApplication.getInstance().getApplicationContext(),
					R.anim.translate_alpha_out_tobottom_anim);
			instance.slideInFromLeft = AnimationUtils.loadAnimation(
					MyApplication.getInstance().getApplicationContext(),
					R.anim.translate_in_fromleft_anim);
			instance.slideOutFromLeft = AnimationUtils.loadAnimation(
					MyApplication.getInstance().getApplicationContext(),
					R.anim.translate_out_fromleft_anim);
			instance.slideInFromRight = AnimationUtils.loadAnimation(
					MyApplication.getInstance().getApplicationContext(),
					R.anim.translate_in_fromright_anim);
			instance.slideOutFromRight = AnimationUtils.loadAnimation(
					MyApplication.getInstance().getApplicationContext(),
					R.anim.translate_out_fromright_anim);
			skinDir = MyApplication.getInstance().getFilesDir()
					.getAbsolutePath() + "/skins/";
			// Falls back to the built-in skin when no preference is stored; setSkin below writes
			// the chosen name back, so a fallback from a missing folder is saved too.
			String skinName = AppStorage.getStringPref("syspref_skin_type",
					"reservename");
			// fall back to the built-in skin when the skin folder is gone
			if (!skinName.equalsIgnoreCase("reservename")
					&& !new File(skinDir + skinName).exists()) {
				skinName = "reservename";
			}
			instance.setSkin(skinName);
		}
	}

	/**
	 * Name of the active skin; every lookup compares it case-insensitively with "reservename" to
	 * choose between resources and files.
	 */
	private String skinName;
	public int gridTipTextColor;
	public int toolbarTextColor;
	public int[] colors = new int[10]; // 0 .Title,1 .Button,2 .ListitemText,3
										// .subText,4 .Focus,5 .GridText
	public Animation alphaInFromUp;
	public Animation alphaInFromBottom;
	public Animation alphaOutToBottom;
	public Animation slideInFromLeft;
	public Animation slideOutFromLeft;
	public Animation slideInFromRight;
	public Animation slideOutFromRight;

	/**
	 * Builds a fresh drawable on each call; ids index defaultResIds and defaultFileNames, so valid
	 * ids run from 0 to 10.
	 */
	public final Drawable getDrawable(final int id) {
		Drawable drawable;
		Resources resources = MyApplication.getInstance().getResources();
		int density = resources.getDisplayMetrics().densityDpi;
		if (skinName.equalsIgnoreCase("reservename"))
			drawable = resources.getDrawable(defaultResIds[id]);
		else if (id == 8) {
			Bitmap bitmap;
			drawable = new StateListDrawable();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Skin images are treated as 240 dpi art and scaled to the screen: on a 160 dpi
			// screen, a file 480 pixels wide decodes to 320 pixels.
			options.inDensity = 240;
			options.inTargetDensity = density;
			bitmap = BitmapFactory.decodeFile(skinDir + skinName
					+ "/active_round_whitebg.png", options);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(resources,
					bitmap);
			((StateListDrawable) drawable).addState(
					new int[] { android.R.attr.state_pressed }, bitmapDrawable);
			// A StateListDrawable uses the first state set that matches, so pressed wins; this
			// image shows only when the tab is selected and not pressed, and other states get no
			// image.
			bitmap = BitmapFactory.decodeFile(skinDir + skinName
					+ "/tab_selected.png", options);
			bitmapDrawable = new BitmapDrawable(resources, bitmap);
			((StateListDrawable) drawable).addState(new int[] {
					-android.R.attr.state_pressed, android.R.attr.state_selected }, bitmapDrawable);
		} else if (id == 9) {
			// The not-pressed and pressed sets are disjoint, so every state gets exactly one of
			// the two toolbar button images.
			drawable = new StateListDrawable();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = 240;
			options.inTargetDensity = density;
			BitmapDrawable bitmapDrawable = new BitmapDrawable(resources,
					BitmapFactory.decodeFile(skinDir + skinName
							+ "/tool_btn_bg.png", options));
			((StateListDrawable) drawable).addState(new int[] { -android.R.attr.state_pressed },
					bitmapDrawable);
			bitmapDrawable = new BitmapDrawable(resources,
					BitmapFactory.decodeFile(skinDir + skinName
							+ "/tool_btn_pressed.png", options));
			((StateListDrawable) drawable).addState(new int[] { android.R.attr.state_pressed },
					bitmapDrawable);
		} else if (id == 10) {
			// Same two-state pattern as id 9, for the skin switch button.
			drawable = new StateListDrawable();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = 240;
			options.inTargetDensity = density;
			BitmapDrawable bitmapDrawable = new BitmapDrawable(resources,
					BitmapFactory.decodeFile(skinDir + skinName
							+ "/switchskin.png", options));
			((StateListDrawable) drawable).addState(new int[] { -android.R.attr.state_pressed },
					bitmapDrawable);
			bitmapDrawable = new BitmapDrawable(resources,
					BitmapFactory.decodeFile(skinDir + skinName
							+ "/switchskin_press.png", options));
			((StateListDrawable) drawable).addState(new int[] { android.R.attr.state_pressed },
					bitmapDrawable);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = 240;
			options.inTargetDensity = density;
			// decodeFile returns null when the file is absent or unreadable, and that result is
			// wrapped as is.
			Bitmap bitmap = BitmapFactory.decodeFile(skinDir + skinName + "/"
					+ defaultFileNames[id], options);
			drawable = new BitmapDrawable(resources, bitmap);
		}
		return drawable;
	}

	/**
	 * Stores the name and reloads the two fixed colors from app resources. It then fills
	 * colors[0..5] either from resources or from the skin's colors.xml, and finally saves the name
	 * under syspref_skin_type.
	 */
	public final void setSkin(final String skinName) {
		this.skinName = skinName;
		gridTipTextColor = MyApplication.getInstance().getResources().getColor(
				R.color.grid_tiptext_color);
		toolbarTextColor = MyApplication.getInstance().getResources().getColor(
				R.color.ToolbarTextColor);
		if (this.skinName.equalsIgnoreCase("reservename")) {
			Resources resources = MyApplication.getInstance().getResources();
			colors[0] = resources.getColor(R.color.TitleColor);
			colors[1] = resources.getColor(R.color.ButtonColor);
			colors[2] = resources.getColor(R.color.listitem_text_color);
			colors[3] = resources.getColor(R.color.listitem_subtext_color);
			colors[4] = resources.getColor(R.color.listitem_focus_color);
			colors[5] = resources.getColor(R.color.tabcolor);
		} else {
			XmlPullParser parser = Xml.newPullParser();
			FileInputStream in = null;
			// Any exception, such as a missing file or a malformed number, ends parsing; slots
			// already read keep their new values and the rest keep what they held before.
			try {
				parser.setInput(
						in = new FileInputStream(skinDir + this.skinName
								+ "/colors.xml"), "UTF-8");
				// Walks the XML events and reads only color start tags; their name attribute,
				// matched case-insensitively, chooses the slot, and unknown names are skipped.
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
						.next()) {
					switch (eventType) {
					default:
						continue;
					case XmlPullParser.START_TAG:
						if (!parser.getName().equals("color"))
							continue;
						String str = parser.getAttributeValue(null, "name");
						if (str.equalsIgnoreCase("TitleColor")) {
							// Values are parsed after dropping the first character, so "#FF336699"
							// gives 0xFF336699 as an ARGB int; only this title entry is forced
							// fully opaque by the OR.
							str = parser.nextText();
							colors[0] = Long.valueOf(str.substring(1), 16)
									.intValue()
									| 0xFF000000;
							continue;
						}
						if (str.equalsIgnoreCase("ButtonColor")) {
							str = parser.nextText();
							colors[1] = Long.valueOf(str.substring(1), 16)
									.intValue();
							continue;
						}
						if (str.equalsIgnoreCase("listitem_text_color")) {
							str = parser.nextText();
							colors[2] = Long.valueOf(str.substring(1), 16)
									.intValue();
							continue;
						}
						if (str.equalsIgnoreCase("listitem_subtext_color")) {
							str = parser.nextText();
							colors[3] = Long.valueOf(str.substring(1), 16)
									.intValue();
							continue;
						}
						if (str.equalsIgnoreCase("listitem_focus_color")) {
							str = parser.nextText();
							colors[4] = Long.valueOf(str.substring(1), 16)
									.intValue();
							continue;
						}
						if (!str.equalsIgnoreCase("griditem_text_color"))
							continue;
						str = parser.nextText();
						colors[5] = Long.valueOf(str.substring(1), 16)
								.intValue();
						// This break leaves only the switch; the for loop still advances with
						// next().
						break;
					}
				}
			} catch (Exception ex) {
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception ex) {
				}
			}
		}
		// Saved on every call, so the choice made through changeSkin survives a restart.
		AppStorage.setStringPref("syspref_skin_type", this.skinName);
	}

	/**
	 * For the built-in skin, returns "res_" followed by the decimal id of the default cover
	 * resource; otherwise, the absolute path of the skin's cover file.
	 */
	public final String getCoverPath() {
		if (skinName.equalsIgnoreCase("reservename"))
			return "res_" + String.valueOf(defaultResIds[6]);
		else
			return skinDir + skinName + "/" + defaultFileNames[6];
	}

	/**
	 * Unlike getDrawable, replaces a skin file that fails to decode with the matching built-in
	 * resource at the same 240-to-screen scale.
	 */
	public final Bitmap getBitmap(final int id) {
		Bitmap bitmap;
		Resources resources = MyApplication.getInstance().getResources();
		if (skinName.equalsIgnoreCase("reservename")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = 240;
			options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
			bitmap = BitmapFactory.decodeResource(resources,
					defaultResIds[id], options);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = 240;
			options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
			bitmap = BitmapFactory.decodeFile(skinDir + skinName + "/"
					+ defaultFileNames[id], options);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(resources,
						defaultResIds[id], options);
			}
		}
		return bitmap;
	}
}
