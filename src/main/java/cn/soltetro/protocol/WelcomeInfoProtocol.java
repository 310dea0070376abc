package cn.soltetro.protocol;

import InternetRadio.all.bean.WelcomeAd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Process;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches the welcome info, the current ad, from the app's ad server on a background thread. The
 * handler gets MSG_LOADED once getWelcomeAd() holds the answer, MSG_FAILED when the server can't be
 * reached or its answer is not a JSON object.
 */
public class WelcomeInfoProtocol {
	/** Address of the welcome info; the answer's keys are WelcomeAd's field names. */
	public static String WELCOME_INFO_URL = "http://127.0.0.1:8089/welcome.json";
	public static final int MSG_LOADED = 470;
	public static final int MSG_FAILED = 471;

	private final Handler handler;
	private final Activity activity;
	private boolean showWaitDialog;
	private boolean lowThreadPriority;
	private volatile WelcomeAd welcomeAd;

	/**
	 * @param request request data; the welcome info takes none
	 * @param showWaitDialog whether a wait dialog shows on activity while fetching
	 */
	public WelcomeInfoProtocol(Object request, Handler handler, Activity activity,
			boolean showWaitDialog) {
		this.handler = handler;
		this.activity = activity;
		this.showWaitDialog = showWaitDialog;
	}

	public void setShowWaitDialogState(boolean showWaitDialog) {
		this.showWaitDialog = showWaitDialog;
	}

	public void setDownThreadPriority(boolean low) {
		this.lowThreadPriority = low;
	}

	public WelcomeAd getWelcomeAd() {
		return welcomeAd;
	}

	/**
	 * @param request request data; the welcome info takes none
	 */
	public void refresh(Object request) {
		final ProgressDialog dialog = showWaitDialog && activity != null
				? ProgressDialog.show(activity, null, null) : null;
		new Thread() {
			@Override
			public void run() {
				if (lowThreadPriority) {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				}
				int what = MSG_FAILED;
				try {
					welcomeAd = parse(read(WELCOME_INFO_URL));
					what = MSG_LOADED;
				} catch (IOException | JSONException e) {
					// the welcome ad stays as it was
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	private static String read(String url) throws IOException {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	private static WelcomeAd parse(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		WelcomeAd ad = new WelcomeAd();
		ad.welcome_picture = json.optString("welcome_picture");
		ad.welcome_click = json.optString("welcome_click");
		ad.corner_text = json.optString("corner_text");
		return ad;
	}
}
