/*
 * Stores the application as a static context at startup, which ScreenImageHelper uses for its
 * picture directory.
 */
package InternetRadio.all.lib;

import android.app.Application;
import android.content.Context;

public class AnyRadioApplication extends Application {
	public static int isFromWelcome;
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}
}
