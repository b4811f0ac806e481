/*
 * Tracks whether external storage is available. init creates the singleton once, registers a
 * MediaReceiver for mount and eject broadcasts, and reads the current state. Each broadcast calls
 * updateStorageState again, which sets the readable and writable flags and the storage root path
 * that the rest of the app reads.
 */
package com.fenneLin.application;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.fenneLin.importer.GlobalState;

public final class StorageManager {
	public boolean readable;
	static StorageManager instance;
	public boolean writable;
	public AlertDialog dialog;
	public int statusBarHeight;
	private DisplayMetrics displayMetrics;
	public String storagePath;

	private BroadcastReceiver mediaReceiver;

	public static StorageManager getInstance() {
		return instance;
	}

	public static void init() {
		if (StorageManager.instance == null) {
			StorageManager.instance = new StorageManager();
			StorageManager.instance.displayMetrics = new DisplayMetrics();
		}
		GlobalState.running = false;
		StorageManager.instance.mediaReceiver = new MediaReceiver(
				StorageManager.instance);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file URI, and an IntentFilter with no data scheme does not
		// match intents that carry data, so the receiver needs this line to fire.
		intentFilter.addDataScheme("file");
		MyApplication.getInstance().registerReceiver(
				StorageManager.instance.mediaReceiver, intentFilter);
		StorageManager.instance.updateStorageState();
	}

	public static DisplayMetrics getDisplayMetrics() {
		// Replaces the object made in init with the live metrics from resources on every call.
		StorageManager.instance.displayMetrics = MyApplication.getInstance()
				.getResources().getDisplayMetrics();
		return StorageManager.instance.displayMetrics;
	}

	public final void updateStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			writable = true;
			readable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			readable = true;
			writable = false;
		} else {
			readable = false;
			writable = false;
		}
		// storagePath is null whenever storage is unreadable, so readers must check readable or
		// test for null first.
		if (readable)
			storagePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		else
			storagePath = null;
	}
}
