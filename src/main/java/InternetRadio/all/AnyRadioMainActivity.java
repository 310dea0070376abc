/*
 * Main screen. When launched with ScreenConfig.START_GOTO_MAIN_KEY set, as the splash does, it
 * starts the Welcome screen on top of itself.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Bundle;

import cn.soltetro.openscreen.ScreenConfig;
import cn.soltetro.openscreen.WelcomeManager;
import cn.soltetro.utils.IntentLauncher;

/**
 * The app's main screen; the radio player itself is outside this part.
 */
public class AnyRadioMainActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if (getIntent().getBooleanExtra(ScreenConfig.START_GOTO_MAIN_KEY, false)) {
			IntentLauncher.startActivityByClass(this, Welcome.class);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared WelcomeManager lives as long as this screen, and a later getInstance builds a
		// fresh one.
		WelcomeManager.releaseInstance();
	}
}
