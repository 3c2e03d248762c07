package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's native-library check: the stand-in player needs no libraries.
 */
public final class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
