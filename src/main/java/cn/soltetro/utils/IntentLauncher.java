/*
 * Routes all starts through one startActivity method. Class launches use an explicit intent, and
 * ad targets open as a VIEW intent on the parsed URL, so the system picks the app.
 */
package cn.soltetro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentLauncher {

	public static void startActivity(Context context, Intent intent) {
		context.startActivity(intent);
	}

	public static void startActivityByClass(Activity activity, Class<?> cls) {
		startActivity(activity, new Intent(activity, cls));
	}

	public static void launchActivity(Activity activity, Intent intent) {
		startActivity(activity, intent);
	}

	/** Opens an ad's click target, a URL. */
	public static void openClickTarget(Activity activity, String url) {
		startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
