/*
 * Hands itself to the shared WelcomeManager on creation and forwards resume and destroy to it; the
 * tests show the manager then shows the picture and closes the screen.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Bundle;

import cn.soltetro.openscreen.WelcomeManager;

/**
 * Welcome screen: the open-screen picture or ad, driven by WelcomeManager.
 */
public class Welcome extends BaseFragmentActivity {
	/**
	 * Preference key for the first-run flag; IntroduceActivity clears it through getFirstRunKey.
	 */
	private static final String FIRST_RUN_KEY = "welcome_first_run";

	public static String getFirstRunKey() {
		return FIRST_RUN_KEY;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		WelcomeManager.getInstance().attach(this);
		WelcomeManager.getInstance().adjustLayoutHeight();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WelcomeManager.getInstance().resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the views are dropped here; the instance itself lasts until the main screen's
		// onDestroy releases it.
		WelcomeManager.getInstance().releaseViews();
	}
}
