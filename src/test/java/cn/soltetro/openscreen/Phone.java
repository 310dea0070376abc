package cn.soltetro.openscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.*;
import android.app.Activity;
import android.content.Intent;
import android.os.*;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import cn.soltetro.protocol.WelcomeInfoProtocol;

/** The phone's part: starts the activities that the app asks for and lets time pass. */
public class Phone {

	/** A fresh manager, and the ad server's address at a port where nothing listens. */
	public static void reset() throws Exception {
		WelcomeManager.releaseInstance();
		try (ServerSocket socket = new ServerSocket(0)) {
			WelcomeInfoProtocol.WELCOME_INFO_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that the app asked for next, which must be a cls. */
	public static <T extends Activity> ActivityController<T> follow(Class<T> cls) {
		Intent intent = nextStarted();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void passUntil(long uptimeMillis) {
		pass(uptimeMillis - SystemClock.uptimeMillis());
	}

	/** Lets real time pass, for the background threads, until done holds; 10 s at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** From the launcher through the splash and the main screen; the main screen's controller. */
	public static ActivityController<AnyRadioMainActivity> openMain() {
		Robolectric.buildActivity(StartActivity.class).setup();
		pass(500);
		return follow(AnyRadioMainActivity.class);
	}

	/** Ends the first run as the app does: by opening the tutorial. */
	public static void pastFirstRun() {
		Robolectric.buildActivity(IntroduceActivity.class).setup();
	}
}
