/*
 * Helpers shared by the start tests: they turn the intent an activity started into the next
 * screen, attach tab screens to a BottomTab parent, and drive the Robolectric main looper. next
 * consumes the last started intent, so each started screen is built only once. idle moves the
 * looper clock past posted delays. await polls the looper for results posted from other threads.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start tests: screens are built from the intents the app starts, and
 * tab screens get BottomTab as their parent, as its TabHost does on a device.
 */
abstract class StartHost {
	/** Builds and shows the screen that activity from started last. */
	static Activity next(Activity from) throws Exception {
		// The intent is taken off the activity's queue, so a second call for the same start finds
		// nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	static <T extends Activity> T tab(Class<T> type, BottomTab parent) {
		ActivityController<T> c = Robolectric.buildActivity(type);
		// The parent is set before setup, so the tab's create already sees BottomTab as its
		// parent.
		shadowOf(c.get()).setParent(parent);
		return c.setup().get();
	}

	/** Lets the splash delay run out. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until cond holds; answers from other threads arrive through it. */
	static void await(BooleanSupplier cond) throws InterruptedException {
		// This polls at most 500 times, 20 ms apart, which is about ten seconds. The assert after
		// the loop reports the timeout if cond still fails.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", cond.getAsBoolean());
	}
}
