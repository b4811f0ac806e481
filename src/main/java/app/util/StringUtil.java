/*
 * Returns true when a string is null or has zero length.
 */
package app.util;

public final class StringUtil {
	public static boolean isNullOrEmpty(final String string) {
		return string == null || string.length() == 0;
	}
}
