package InternetRadio.all.bean;

import android.app.Activity;
import android.view.View;

import cn.soltetro.utils.IntentLauncher;

/**
 * Welcome info from the ad server: the current ad.
 */
public class WelcomeAd {
	public String welcome_picture;
	public String welcome_click;
	public String corner_text;

	public void OnClick(View v) {
		IntentLauncher.openClickTarget((Activity) v.getContext(), welcome_click);
	}
}
