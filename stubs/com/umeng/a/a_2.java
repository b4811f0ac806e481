package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for the usage-analytics agent (session start/end reports and online parameters). There
 * is no analytics service here, so the session calls only log, and no online parameter is ever
 * known.
 */
public final class a_2 {
	private static final String TAG = "analytics";

	/** Initialises the agent. */
	public static void a() {
		android.util.Log.d(TAG, "init");
	}

	/** A screen is paused: its session ends. */
	public static void a(Context context) {
		android.util.Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	/** A screen is resumed: its session starts. */
	public static void b(Context context) {
		android.util.Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	/** Asks for the online parameters; they stay unknown. */
	public static void c(Context context) {
		android.util.Log.d(TAG, "update online config");
	}

	/** The online parameter named key, or null when it is not known. */
	public static String a(Context context, String key) {
		return null;
	}
}
