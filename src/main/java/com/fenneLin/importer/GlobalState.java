package com.fenneLin.importer;

/**
 * Static and unsynchronized: every reader and writer in the process shares one copy.
 */
public final class GlobalState
{
	public static int pendingCount;
	public static String currentPath = null;
	public static int selectedIndex = 0;
	public static int mode = 0;
	public static boolean enabled = true;
	public static int level = 0;
	public static boolean running = false;
	public static boolean paused = false;
}
