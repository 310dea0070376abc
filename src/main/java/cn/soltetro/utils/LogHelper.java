/*
 * Writes debug messages to logcat under one fixed tag.
 */
package cn.soltetro.utils;

import android.util.Log;

public class LogHelper {
	private static final String TAG = "LogHelper";

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
