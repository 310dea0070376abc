/*
 * Stores one boolean per key in a single private preferences file. A key reads as defValue until
 * setFirstRunOver writes false, and it stays false after that.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps first-run flags in SharedPreferences; asking does not end the first run.
 */
public class FirstRunChecker {
	private static final String PREFS_NAME = "first_run";

	public static boolean isFirstRun(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setFirstRunOver(Context context, String key) {
		// apply writes to disk later, but reads in this process see the new value at once.
		prefs(context).edit().putBoolean(key, false).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
