/*
 * Registers preference screens on the shared ActivityStack in onCreate and removes them in
 * onDestroy, the same bookkeeping as BaseActivity but without its fullscreen or touch handling.
 */
package com.fenneLin.activityOff;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.fenneLin.service.ActivityStack;

public class BasePreferenceActivity extends PreferenceActivity {
	public void applyTheme() {
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ActivityStack.getInstance();
		ActivityStack.pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance();
		ActivityStack.popActivity(this);
	}
}
