/*
 * Clears per-process state in a fixed order (storage state, preferences, then three statics) and
 * only then hands over to MyApplication's start-up.
 */
package com.fenneLin.application;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.fenneLin.image.ImageCache;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.service.ActivityStack;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Stack;

/**
 * The host's part for every test: the device has its external storage mounted before the
 * application starts, as on a phone with a card. Each test's application is a new process: the
 * statics a process sets once (the preferences, the skin, the activity stack, the image cache)
 * start anew, as they would, instead of holding an earlier test's application and folders.
 * Everything else is MyApplication's own.
 */
public class TestMyApplication extends MyApplication {
	@Override
	public void onCreate() {
		// Set before super.onCreate so the base start-up already sees a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// before the first application AppStorage is not loaded yet and binds its prefs itself
		if (getInstance() != null)
			AppStorage.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// These statics outlive a test inside one JVM, so each is cleared here: the two instances
		// to null, and the activity list to a new empty Stack.
		ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ActivityStack.class, "activities", new Stack());
		ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
		// Called last, so the base start-up finds the fields already cleared.
		super.onCreate();
	}
}
