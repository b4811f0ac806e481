/*
 * Two mutable statics shared process-wide: shelf view type, default 1, and a search path.
 */
package com.fenneLin.importer;

public final class SharedState
{
	public static int shelfViewType = 1;
	public static String searchPath = null;
}
