/*
 * Public static, non-final strings, so any code may reassign these shared names and paths.
 */
package com.fenneLin.importer;

public final class PathConstants
{
	public static String debugTag = "<iBook_debug>";
	public static String coverImageName = "umdcartoon.jpg";
	public static String cacheDirName = "/.iBookoff_cache";
	public static String contentsKey = "contents";
}
