/*
 * Base screen for the app: onCreate pushes the activity onto ActivityStack and applies the stored
 * fullscreen preference, onDestroy pops it, and onPause/onResume make their extra calls only while
 * statsEnabled is set. Subclasses must set applyFullscreen or statsEnabled before the super
 * lifecycle call that reads them.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fenneLin.importer.AppStorage;
import com.fenneLin.service.ActivityStack;

public class BaseActivity extends Activity {
	protected boolean applyFullscreen = true;

	protected boolean statsEnabled = true;

	private Rect touchRect;

	public void resetTouchRect() {
		this.touchRect = null;
	}

	private static boolean forwarding = false;

	// 将调用转发给栈中的上一个 Activity
	public void dispatchToTop(int type) {
		// forwarding is static and set around the nested call, so the previous activity's
		// dispatchToTop returns at this check and forwarding stops after one hop.
		if (forwarding)
			return;
		ActivityStack.getInstance();
		Activity prev = ActivityStack.peekPrevious();
		if (prev != null && !forwarding
				&& (prev instanceof BaseActivity)) {
			forwarding = true;
			((BaseActivity) prev).dispatchToTop(type);
			forwarding = false;
		}
	}

	public void onPositionChanged(int type, int previousActivityType) {
	}

	protected final boolean isTouchInside(MotionEvent event) {
		View view = getWindow().getDecorView();
		if (view == null)
			return false;
		if (touchRect == null)
			touchRect = new Rect();
		// The decor view's drawing rect is checked against the event's getX/getY truncated to int,
		// reusing one Rect across calls.
		view.getDrawingRect(touchRect);
		return touchRect.contains((int) event.getX(), (int) event.getY());
	}

	public void applyTheme() {
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ActivityStack.getInstance();
		ActivityStack.pushActivity(this);
		if (applyFullscreen) {
			boolean full = AppStorage.getBoolPref("app_fullscreen", true);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			if (full)
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			else
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
		}
		resetTouchRect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance();
		ActivityStack.popActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (statsEnabled) {
			com.umeng.a.a_2.a(this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (statsEnabled) {
			com.umeng.a.a_2.b(this);
		}
	}
}
