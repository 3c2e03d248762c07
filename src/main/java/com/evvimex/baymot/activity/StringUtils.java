/*
 * Null-safe emptiness test used to decide whether the clear icon is shown.
 */
package com.evvimex.baymot.activity;

public final class StringUtils {
	public static boolean isNotEmpty(CharSequence str) {
		return (str != null) && (str.length() != 0);
	}
}
