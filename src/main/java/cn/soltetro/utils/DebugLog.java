/*
 * Writes debug-level logcat lines with the prefix placed in front of the message.
 */
package cn.soltetro.utils;

import android.util.Log;

public class DebugLog {

	public static void log(String tag, String prefix, String message) {
		Log.d(tag, prefix + message);
	}
}
