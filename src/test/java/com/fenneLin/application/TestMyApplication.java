package com.fenneLin.application;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part for every test: the device has its external storage mounted before the
 * application starts, as on a phone with a card. Everything else is MyApplication's own.
 */
public class TestMyApplication extends MyApplication {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
