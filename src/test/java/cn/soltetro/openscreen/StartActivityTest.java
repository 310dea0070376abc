/*
 * Checks the splash screen, StartActivity. After exactly 500 ms it opens the main screen with the
 * go-to-main extra and CLEAR_TOP, then finishes itself, and back or destroy before then stops that
 * start. On first run it replaces the old Welcome launcher shortcut with one to StartActivity,
 * unless the launcher's favorites already hold it. Each test begins from Phone.reset, which points
 * the ad server address at a closed port.
 */
package cn.soltetro.openscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.*;
import InternetRadio.all.lib.AnyRadioApplication;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageView;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.BaseCursor;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * Read after each launch, so the asserts rely on it reflecting broadcasts sent after the test
	 * object was built.
	 */
	List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);

	@Before
	public void setUp() throws Exception {
		Phone.reset();
	}

	@Test
	public void splashOpensMainAfterHalfASecond() {
		// Set to 1 so the test can see the splash reset it to 0.
		AnyRadioApplication.isFromWelcome = 1;
		long created = SystemClock.uptimeMillis();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNotNull(((ImageView) start.findViewById(R.id.first_pub_image)).getDrawable());
		// 320x470 screen: 470 - 320 * 602 / 480
		assertEquals(69, start.findViewById(R.id.layout1).getLayoutParams().height);

		// At 499 ms after creation nothing has started yet, and one more millisecond crosses the
		// 500 ms delay.
		Phone.passUntil(created + 499);
		assertNull(Phone.nextStarted());
		Phone.pass(1);
		Intent main = Phone.nextStarted();
		assertEquals(AnyRadioMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra(ScreenConfig.START_GOTO_MAIN_KEY, false));
		// Exact equality means CLEAR_TOP is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		assertEquals(0, AnyRadioApplication.isFromWelcome);
		assertTrue(start.isFinishing());
	}

	@Test
	public void backOrDestroyBeforeHalfASecondOpensNothing() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Back on one splash and destroy on a second; over a full second neither may still open
		// the main screen.
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Robolectric.buildActivity(StartActivity.class).setup().destroy();
		Phone.pass(1000);
		assertNull(Phone.nextStarted());
	}

	@Test
	public void firstRunReplacesShortcutOnce() {
		Robolectric.buildActivity(StartActivity.class).setup();
		// First run sends exactly two broadcasts, uninstall first and install second.
		assertEquals(2, sent.size());
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals(appName, sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent old = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The old shortcut is recognised by its target, the Welcome class.
		assertEquals("InternetRadio.all.Welcome", old.getComponent().getClassName());

		Intent install = sent.get(1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals(appName, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("InternetRadio.all:drawable/ic_launcher", icon.resourceName);
		Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		// Exactly NEW_TASK with RESET_TASK_IF_NEEDED, and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, launch.getFlags());

		// After the tutorial has ended the first run, a new launch sends no more broadcasts.
		Phone.pastFirstRun();
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(2, sent.size());
	}

	@Test
	public void shortcutInLauncherFavoritesIsNotInstalledAgain() {
		Uri favorites = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
		// A cursor reporting one row makes the favorites query find the shortcut; close is
		// overridden to do nothing.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(favorites, new BaseCursor() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public void close() {
			}
		});
		Robolectric.buildActivity(StartActivity.class).setup();
		// The old shortcut is still removed, but no install follows.
		assertEquals(1, sent.size());
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(0).getAction());
	}
}
