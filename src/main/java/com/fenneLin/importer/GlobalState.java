/*
 * Mutable static fields shared process-wide for file browsing: path, sort, view and visibility
 * settings, with defaults.
 */
package com.fenneLin.importer;

public final class GlobalState
{
	public static int backKeyAction;
	public static String currentPath = null;
	public static int fileFolderOrder = 0;
	public static int sortType = 0;
	public static boolean sortAscending = true;
	public static int viewType = 0;
	public static boolean running = false;
	public static boolean hiddenFilesVisible = false;
}
