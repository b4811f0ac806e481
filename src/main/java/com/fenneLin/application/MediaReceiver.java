/*
 * Reacts to media mount and eject broadcasts by re-reading storage state into the shared
 * StorageManager, then either closes the stored warning dialog or asks the bottom tab to show its
 * USB warning.
 */
package com.fenneLin.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenneLin.activityOff.BottomTab;

final class MediaReceiver extends BroadcastReceiver {
	final StorageManager manager;

	MediaReceiver(final StorageManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		manager.updateStorageState();
		if (manager.readable) {
			if (StorageManager.instance.dialog != null) {
				StorageManager.instance.dialog.dismiss();
				StorageManager.instance.dialog = null;
			}
		} else
			BottomTab.getInstance().showUsbWarning();
	}
}
