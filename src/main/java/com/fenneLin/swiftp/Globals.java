/*
 * Process-wide static storage read by the FTP threads. The root directory must be set before
 * sessions start, since SessionThread canonicalises it for every path it resolves.
 */
package com.fenneLin.swiftp;

import android.content.Context;

import java.io.File;

/**
 * Static holder for what the FTP service shares with its threads: the application context and the
 * directory the sessions are confined to.
 */
public class Globals {
	private static Context context;
	private static File chrootDir;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static File getChrootDir() {
		return chrootDir;
	}

	public static void setChrootDir(File dir) {
		chrootDir = dir;
	}
}
