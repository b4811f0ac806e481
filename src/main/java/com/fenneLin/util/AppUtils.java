package com.fenneLin.util;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.View;

import com.fenneLin.application.MyApplication;
import com.fenneLin.application.StorageManager;
import com.fenneLin.file.FileManager;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.PathConstants;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AppUtils {
	/**
     * Converts Density Independent Pixels to Pixels.
     * 
     * @return pixels of dp
     */
	public static int dpToPx(Context context, float dp) {
		// The cast truncates: 3dp at density 1.5 is 4.5, giving 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	/**
	 * Obtains text from clipboard.
	 * @return the text for operation, "" when the clipboard is empty or holds no text
	 */
	public static String getClipboardText() {
		ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = clipboard.getText();
		return text == null ? "" : text.toString();
	}
	/**
     * Copies a cover image into the cover cache of a book.
     * 
     * @return returns the target file path
     */
	public static String cacheCoverImage(String bookPath, String imagePath) {
		String ret = null;
		// acquire storage
		if (StorageManager.getInstance().readable) {
			// For book "/sd/b.txt" and image "x.jpg" the name ends in
			// "/bookcover//sd/b_cover_txt.jpg". Returns null if storage is unreadable or the copy
			// fails.
			String target = new StringBuilder(String.valueOf(StorageManager.getInstance().storagePath)).append(PathConstants.cacheDirName)
					.append("/bookcover/").append(PathParts.stripExtensionOf(bookPath)).append("_cover_").append(PathParts.extensionOf(bookPath))
					.append(imagePath.substring(imagePath.lastIndexOf('.'))).toString();
			try {
				FileManager.copyFile(imagePath, target, false);
				ret = target;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * Applies the horizontal scroll bar mode from the preferences.
	 * @param view
	 */
	public static void applyScrollBarMode(View view) {
		if(view==null) return;
		// Pref "1" hides the horizontal bar, "2" shows it with fading, any other number or a
		// missing pref shows it without fading; a non-numeric value makes parseInt throw.
		int type = 3;
		String t = AppStorage.getStringPref("syspref_hscrollbar_showtype", null);
		if(t!=null)type = Integer.parseInt(t);
		if(type==1) view.setHorizontalScrollBarEnabled(false);
		else if(type==2) {
			view.setHorizontalScrollBarEnabled(true);
			try {
				// The method is looked up by reflection and any failure is ignored, so views
				// without it only get the enabled flag.
				Method method = view.getClass().getMethod("setScrollbarFadingEnabled", boolean.class);
				method.invoke(view, true);
			} catch (Exception e) {}
		} else {
			view.setHorizontalScrollBarEnabled(true);
			try {
				Method method = view.getClass().getMethod("setScrollbarFadingEnabled", boolean.class);
				method.invoke(view, false);
			} catch (Exception e) {}
		}
	}
	/**
	 * Copies text to clipboard.
	 */
	public static void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	/**
	 * get a hex string from string.<br>
	 * if no data provided, return ""
	 */
	public static String sha1Hex(String data) {
		String ret = "";
		// An empty string returns "" without hashing; otherwise the result is 40 lowercase hex
		// characters. getBytes uses the platform default charset.
		if(data.length()>0) {
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return "";
			}
			md.update(data.getBytes());
			byte[] buffer = md.digest();
			StringBuffer out = new StringBuffer();
			for (int i = 0; i < buffer.length; i++) {
				int t = buffer[i] & 0xFF;
				int u = t>>>4;
				t &= 0x0F;
				// 48 is '0' and 87 + 10 is 'a': byte 0xAB gives u = 10, t = 11, and so "ab".
				out.append((char) ((u<10?48:87)+u));
				out.append((char) ((t<10?48:87)+t));
			}
			ret = out.toString();
		}
		return ret;
	}
	/**
	 * Searches the cached cover image of a book.
	 * @param path book path
	 * @return the path of cover image, or "" if none.
	 */
	public static String findCachedCover(String path) {
		String cache = "";
		// acquire storage
		if (StorageManager.getInstance().readable) {
			PathParts parts = new PathParts(path);
			String pref = new StringBuilder(String.valueOf(StorageManager.getInstance().storagePath)).append(PathConstants.cacheDirName).append("/bookcover/")
					.append(parts.getBaseName()).append("_cover_").append(parts.getExtension()).toString();
			// Extensions are tried in array order and the first existing file wins; "" if none
			// exists.
			for(String extName:imageExtensions) {
				cache = new StringBuilder().append(pref).append(extName).toString();
				if(new File(cache).exists()) break;
				else cache = "";
			}
		}
		return cache;
	}

	private static String[] imageExtensions = new String[] { ".jpeg", ".jpg", ".png", ".gif" };
}
