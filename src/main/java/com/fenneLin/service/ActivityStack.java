/*
 * Keeps a process-wide stack of live activities: the base activities push themselves in onCreate
 * and remove themselves in onDestroy, and the launch helpers start new screens from whatever is on
 * top. The Stack is created only by pushActivity, so the other methods expect at least one push
 * first.
 */
package com.fenneLin.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenneLin.importer.PathConstants;

import java.lang.reflect.Method;
import java.util.Stack;

public final class ActivityStack {
	private static Stack activities;

	private static ActivityStack instance;
	/**
	 * Both transition resources start at 0, meaning no animation, and nothing in this class
	 * changes them.
	 */
	private int enterAnim = 0;
	private int exitAnim = 0;

	private ActivityStack() {
	}

	public static Activity findActivity(Class activityClass) {
		Activity target = null;
		if (!activities.isEmpty()) {
			int i = 0;
			// Scans from the top down and matches the exact class, so with [A, B, A2] where A2
			// shares A's class, A2 wins; if none match, i ends at -1 and null is returned.
			for (i = activities.size() - 1; i >= 0; --i) {
				target = (Activity) activities.get(i);
				if (target.getClass().equals(activityClass))
					break;
			}
			return i < 0 ? null : target;
		} else {
			return null;
		}
	}

	public static ActivityStack getInstance() {
		if (instance == null)
			instance = new ActivityStack();
		return instance;
	}

	public static void popActivity(Activity activity) {
		// Vector.remove drops the first equal entry; a miss is only logged.
		if ((activity != null) && (!activities.remove(activity)))
			Log.d(PathConstants.debugTag, "ActivityStack popActivity fail");
	}

	public static int size() {
		return activities.size();
	}

	public static void pushActivity(Activity activity) {
		if (activities == null)
			activities = new Stack();
		activities.push(activity);
	}

	public static Activity peekTop() {
		if (activities.size() > 0)
			return (Activity) activities.lastElement();
		else
			return null;
	}

	public static Activity peekPrevious() {
		int n = activities.size();
		// Second from the top: a size of 3 gives index 1, and fewer than two entries give null.
		return n < 2 ? null : (Activity) activities.get(n - 2);
	}

	public final void launchForResult(Class activityClass, int requestCode,
			Bundle extras) {
		if (activities.size() <= 0)
			return;
		Activity current = (Activity) activities.lastElement();
		Intent intent = new Intent(current, activityClass);
		if (extras != null)
			intent.putExtras(extras);
		// The activity on top starts the target and receives its result for requestCode; an empty
		// stack returns before this.
		current.startActivityForResult(intent, requestCode);
		try {
			Method method = Activity.class.getMethod(
					"overridePendingTransition", new Class[] { Integer.TYPE,
							Integer.TYPE });
			method.invoke(current,
					Integer.valueOf(this.enterAnim),
					Integer.valueOf(this.exitAnim));
		} catch (Exception e) {
		}
	}

	public final void launchActivity(Class activityClass, Bundle extras) {
		if (activities.size() <= 0)
			return;
		Activity current = (Activity) activities.lastElement();
		Intent intent = new Intent(current, activityClass);
		if (extras != null)
			intent.putExtras(extras);
		current.startActivity(intent);
		try {
			Method method = Activity.class.getMethod(
					"overridePendingTransition", new Class[] { Integer.TYPE,
							Integer.TYPE });
			method.invoke(current, this.enterAnim, this.exitAnim);
		} catch (Exception e) {
		}
	}

	public final Activity launchAndReturnCurrent(Class activityClass) {
		if (activities.size() <= 0)
			return null;
		Activity current = (Activity) activities.lastElement();
		current.startActivity(new Intent(current, activityClass));
		try {
			Method method = Activity.class.getMethod(
					"overridePendingTransition", new Class[] { Integer.TYPE,
							Integer.TYPE });
			method.invoke(current,
					Integer.valueOf(this.enterAnim),
					Integer.valueOf(this.exitAnim));
		} catch (Exception e) {
		}
		return current;
	}

	public final void launchAndFinish(Class activityClass) {
		// The screen that was on top at launch is finished, so the new one replaces it; an empty
		// stack does nothing.
		Activity current = launchAndReturnCurrent(activityClass);
		if (current != null)
			current.finish();
	}
}
