/*
 * The start screen shown at launch, which opens the main activity after a short delay. onCreate
 * asks the WelcomeManager singleton to refresh welcome info, creates a desktop shortcut on first
 * run, sizes the bottom layout and shows the first-pub image. It then posts MSG_GOTO_MAIN. When
 * that message is handled, the main activity opens with clear-top and this activity finishes. Back
 * or onDestroy removes the pending message, so the jump is cancelled. Shortcut setup broadcasts
 * removal of the old Welcome entry, then an install for this activity unless the launcher2
 * favorites table already has a matching row.
 */
package cn.soltetro.openscreen;

import InternetRadio.all.AnyRadioMainActivity;
import InternetRadio.all.R;
import InternetRadio.all.Welcome;
import InternetRadio.all.lib.AnyRadioApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FirstRunChecker;
import cn.soltetro.utils.IntentLauncher;
import cn.soltetro.utils.LogHelper;

public class StartActivity extends BaseFragmentActivity {

	/**
	 * The only message code mainHandler acts on; any other what value is ignored.
	 */
	public static final int MSG_GOTO_MAIN = 12900;
	/**
	 * Read only when scheduleGotoMain runs from onCreate, so changing it later has no effect on
	 * the current jump.
	 */
	public long delayMillis = 500;

	/**
	 * Bound to the thread that builds the activity. Pending messages reach this activity until
	 * they are removed in onDestroy or on back.
	 */
	private Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GOTO_MAIN: {
				AnyRadioApplication.isFromWelcome = 0;
				Intent intent = new Intent(StartActivity.this,
						AnyRadioMainActivity.class);
				intent.putExtra(ScreenConfig.START_GOTO_MAIN_KEY, true);
				// With CLEAR_TOP, an existing main activity in the task has the activities above
				// it closed instead of a second copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				IntentLauncher.startActivity(StartActivity.this, intent);
				// Finishing here keeps back on the main screen from returning to this start
				// screen.
				finishIfNotFinishing();
			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the welcome info refresh before the layout is built; replies go to
		// WelcomeManager's handler, not to this activity.
		WelcomeManager.getInstance().refreshWelcomeInfo();
		createShortcutIfFirstRun();
		CommUtils.init(this);
		setContentView(R.layout.start);
		// Must follow setContentView, since findViewById returns null before content is set.
		adjustLayoutHeight();
		loadFirstPubImage();
		scheduleGotoMain();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mainHandler != null) {
			// Without this, a message still queued after destroy would start the main activity
			// from a dead activity.
			mainHandler.removeMessages(MSG_GOTO_MAIN);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the pending jump; super still handles the key and by default finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mainHandler != null) {
				mainHandler.removeMessages(MSG_GOTO_MAIN);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void adjustLayoutHeight() {
		View bottom = findViewById(R.id.layout1);
		if (bottom != null) {
			// The cast requires layout1's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottom
					.getLayoutParams();
			params.height = ScreenImageHelper
					.getBottomHeight(getApplicationContext());
			bottom.setLayoutParams(params);
		}
	}

	private void loadFirstPubImage() {
		ImageView iv = (ImageView) findViewById(R.id.first_pub_image);
		ScreenImageHelper.showFirstPubImage(this, iv);
	}
	
	private void scheduleGotoMain() {
		mainHandler.sendEmptyMessageDelayed(MSG_GOTO_MAIN, delayMillis);
	}

	public void finishIfNotFinishing() {
		// Skips a second finish when back has already started finishing the activity.
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * Sends a launcher broadcast to remove the app_name shortcut that targets the Welcome class;
	 * the class name is the package plus ".Welcome", so package a.b gives a.b.Welcome.
	 */
	private void removeDesktopShortcut() {
		Intent broadcast = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		broadcast.putExtra("android.intent.extra.shortcut.NAME",
				getString(R.string.app_name));
		String appclass = getPackageName() + ".Welcome";
		LogHelper.log("appclass=" + appclass);
		ComponentName comp = new ComponentName(this.getPackageName(), appclass);// componentName
																				// 获取的是要添加的入口程序，即在手机上点击图标会出发的界面。
		Intent launchIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		broadcast.putExtra("android.intent.extra.shortcut.INTENT",
				launchIntent);
		sendBroadcast(broadcast);
	}

	private void addDesktopShortcut() {
		// Only broadcasts when the launcher2 favorites table has no row with this title but the old
		// Welcome shortcut.
		if (!hasDesktopShortcut()) {
			Intent broadcast = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			broadcast.putExtra("duplicate", false);// 是否允许重复创建快捷方式
			broadcast.putExtra("android.intent.extra.shortcut.NAME",
					this.getString(R.string.app_name));
			broadcast
					.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource
					.fromContext(this, R.drawable.ic_launcher));
			// The new shortcut launches StartActivity, not Welcome. NEW_TASK lets the launcher
			// start it from outside an activity.
			Intent intent = new Intent(this, StartActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			broadcast.putExtra("android.intent.extra.shortcut.INTENT", intent);
			sendBroadcast(broadcast);
		}
	}

	/** 判读桌面是否已经存在该快捷方式 **/
	public boolean hasDesktopShortcut() {
		boolean hasShortcut = false;
		final ContentResolver cr = getContentResolver();
		final String AUTHORITY = "com.android.launcher2.settings";
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		// A null cursor, as when this provider is absent, counts as no shortcut. Nor does the old
		// Welcome shortcut: the launcher handles removeDesktopShortcut's broadcast only later.
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=? and intent not like ?", new String[] { getString(R.string.app_name),
						"%component=" + getPackageName() + "/.Welcome;%" }, null);
		// Any row matching the title filter counts, whatever its iconResource.
		if (c != null && c.getCount() > 0) {
			hasShortcut = true;
			System.out.println("已经存在快捷方式");
		}
		// The cursor is closed whether or not it had rows.
		if (c != null) {
			c.close();
		}
		return hasShortcut;
	}

	private void createShortcutIfFirstRun() {
		// The same first-run key is checked in WelcomeManager.showWelcome, so the shortcut work
		// and the intro page follow the same flag.
		boolean firstRun = FirstRunChecker.isFirstRun(this, Welcome.getFirstRunKey(), true);
		if (firstRun) {
			removeDesktopShortcut();
			addDesktopShortcut();
		}
	}
}
