/*
 * Exercises the welcome screen end to end under Robolectric. It covers the default picture with
 * its fade, logo and 4.5 s close with a slide, the tutorial on first run only, and releasing the
 * manager. It also covers the ad path, where a local HTTP server answers both the welcome info and
 * the ad picture. Ad tests fetch through StartActivity and wait in real time until the picture
 * file exists, then open the main screen and the Welcome it starts. Pictures are told apart by
 * their top-left pixel colour.
 */
package cn.soltetro.openscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.*;
import InternetRadio.all.bean.WelcomeAd;
import InternetRadio.all.lib.AnyRadioApplication;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.View;
import android.view.animation.*;
import android.widget.*;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import cn.soltetro.protocol.WelcomeInfoProtocol;
import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	/**
	 * Expected top-left colours of the default picture and of the ad picture in AD_FILE.
	 */
	static final int DEFAULT_PICTURE = 0xFFB300, AD_PICTURE = 0xC62828;
	static final File AD_FILE = new File("stubs/welcome/ad.png");
	HttpServer server;
	String base, answer;

	@Before
	public void setUp() throws Exception {
		Phone.reset();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The welcome screen's picture has the given colour, give or take JPEG's rounding. */
	static void assertShows(int rgb, Activity welcome) {
		ImageView view = welcome.findViewById(R.id.ImageView01);
		assertEquals(View.VISIBLE, view.getVisibility());
		int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
		// Masking keeps the high four bits of each channel and drops alpha, so 0xFFB300 still
		// matches a pixel of 0xFCB40A.
		assertEquals(rgb & 0xF0F0F0, pixel & 0xF0F0F0);
	}

	static void assertClosedWithSlide(Activity welcome) {
		assertTrue(welcome.isFinishing());
		// The timed close slides in push_right_in and out push_left_out, while a click close uses
		// no_anim instead.
		assertEquals(R.anim.push_right_in, shadowOf(welcome).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.push_left_out, shadowOf(welcome).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void welcomeShowsDefaultPictureThenCloses() {
		// The first run is ended first, so the close is not followed by the tutorial.
		Phone.pastFirstRun();
		AnyRadioApplication.isFromWelcome = 1;
		Phone.openMain();
		long opened = SystemClock.uptimeMillis();
		Welcome welcome = Phone.follow(Welcome.class).get();
		assertShows(DEFAULT_PICTURE, welcome);
		// Picture height on the 320-pixel-wide test screen: 320 * 602 / 480 = 401.
		assertEquals(320 * 602 / 480, welcome.findViewById(R.id.ImageView01).getLayoutParams().height);
		AnimationSet fade = (AnimationSet) shadowOf((View) welcome.findViewById(R.id.ImageView01)).getAnimations().get(0);
		assertTrue(fade.getAnimations().get(0) instanceof AlphaAnimation);
		// The first animation is a 1000 ms set whose first member fades alpha.
		assertEquals(1000, fade.getDuration());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_logo_image).getVisibility());
		// With no ad the logo shows and the corner tag is hidden.
		assertEquals(View.GONE, welcome.findViewById(R.id.ader_tag_txt).getVisibility());

		// 4500 ms from the picture's display, which Robolectric's first frame delays a little
		Phone.passUntil(opened + 4450);
		// Checked 50 ms either side of 4500, which absorbs the first frame's small delay.
		assertFalse(welcome.isFinishing());
		Phone.passUntil(opened + 4550);
		assertClosedWithSlide(welcome);
		assertEquals(0, AnyRadioApplication.isFromWelcome);
	}

	@Test
	public void firstRunOpensTutorialOnce() {
		ActivityController<AnyRadioMainActivity> main = Phone.openMain();
		// On first run the welcome screen is already finishing when followed, and the tutorial is
		// the next start.
		assertClosedWithSlide(Phone.follow(Welcome.class).get());
		Phone.follow(IntroduceActivity.class);

		// Destroying main releases the manager, so the second openMain begins with a fresh
		// instance. Since the tutorial has run, no further start follows Welcome.
		main.destroy();
		Phone.openMain();
		assertShows(DEFAULT_PICTURE, Phone.follow(Welcome.class).get());
		assertNull(Phone.nextStarted());
	}

	@Test
	public void releaseDropsScreenAndInstance() {
		Phone.pastFirstRun();
		ActivityController<AnyRadioMainActivity> main = Phone.openMain();
		ActivityController<Welcome> welcome = Phone.follow(Welcome.class);
		WelcomeManager manager = WelcomeManager.getInstance();
		// Open and finish act through the manager while it still holds the welcome screen.
		manager.openActivity(IntroduceActivity.class);
		Phone.follow(IntroduceActivity.class);
		manager.finishActivity();
		assertTrue(welcome.get().isFinishing());

		welcome.destroy();
		// After destroy the picture is cleared, and the manager starts nothing more because it has
		// let go of the screen.
		assertNull(((ImageView) welcome.get().findViewById(R.id.ImageView01)).getDrawable());
		manager.openActivity(IntroduceActivity.class);
		manager.finishActivity();
		assertNull(Phone.nextStarted());

		main.destroy();
		// A new instance is built after main's destroy, and it still shows the default picture.
		assertNotSame(manager, WelcomeManager.getInstance());
		Phone.openMain();
		assertShows(DEFAULT_PICTURE, Phone.follow(Welcome.class).get());
	}

	/** Starts the ad server, answering with an ad with this corner text. */
	void serve(String cornerText) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Any path other than /ad.png gets the current answer, which a test can change between
		// fetches.
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().equals("/ad.png")
					? Files.readAllBytes(AD_FILE.toPath()) : answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Port 0 lets the system choose a free port, which is read back here.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		WelcomeInfoProtocol.WELCOME_INFO_URL = base + "welcome.json";
		// welcome_click is the server root, so a click opens base.
		answer = "{\"welcome_picture\":\"" + base + "ad.png\",\"welcome_click\":\"" + base
				+ "\",\"corner_text\":\"" + cornerText + "\"}";
	}

	/** Starts the app and waits until the ad's picture is on the device. */
	void startAndFetch() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		// Polls in real time because the fetch and the download run on background threads.
		Phone.waitFor(() -> !ScreenImageHelper.getLocalPath(base + "ad.png").isEmpty());
	}

	Welcome showAd(String cornerText) throws Exception {
		serve(cornerText);
		Phone.pastFirstRun();
		startAndFetch();
		// The splash's 500 ms delay opens main, and main opens Welcome.
		Phone.pass(500);
		Phone.follow(AnyRadioMainActivity.class);
		return Phone.follow(Welcome.class).get();
	}

	@Test
	public void fetchDownloadsAdPicture() throws Exception {
		serve("AD");
		startAndFetch();
		File local = new File(ScreenImageHelper.getLocalPath(base + "ad.png"));
		assertArrayEquals(Files.readAllBytes(AD_FILE.toPath()), Files.readAllBytes(local.toPath()));
	}

	@Test
	public void adShownWithCornerTextThenCloses() throws Exception {
		Welcome welcome = showAd("AD");
		assertShows(AD_PICTURE, welcome);
		TextView tag = welcome.findViewById(R.id.ader_tag_txt);
		assertEquals(View.VISIBLE, tag.getVisibility());
		assertEquals("AD", tag.getText().toString());
		// 4600 ms passes the 4500 ms close with some margin.
		Phone.pass(4600);
		assertClosedWithSlide(welcome);
	}

	@Test
	public void emptyCornerTextHidesTag() throws Exception {
		// An empty corner_text hides the tag.
		assertEquals(View.GONE, showAd("").findViewById(R.id.ader_tag_txt).getVisibility());
	}

	@Test
	public void adClickOpensTargetAndCloses() throws Exception {
		Welcome welcome = showAd("AD");
		// A click opens the ad target as a VIEW intent and closes the welcome screen without the
		// slide.
		welcome.findViewById(R.id.ImageView01).performClick();
		Intent click = Phone.nextStarted();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertEquals(base, click.getDataString());
		assertTrue(welcome.isFinishing());
		assertEquals(R.anim.no_anim, shadowOf(welcome).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void failedFetchKeepsLastAd() throws Exception {
		serve("AD");
		List<Integer> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(msg.what));
		// With no activity there is no wait dialog; the handler collects each message's what code
		// on the main looper.
		WelcomeInfoProtocol protocol = new WelcomeInfoProtocol(null, handler, null, false);
		protocol.refresh(null);
		Phone.waitFor(() -> got.size() == 1);
		WelcomeAd ad = protocol.getWelcomeAd();
		assertEquals(base + "ad.png", ad.welcome_picture);

		// A JSON array is not an object, so parsing fails and MSG_FAILED (471) is sent.
		answer = "[]";
		protocol.refresh(null);
		Phone.waitFor(() -> got.size() == 2);
		// With the server stopped, the third fetch fails on the connection.
		server.stop(0);
		protocol.refresh(null);
		Phone.waitFor(() -> got.size() == 3);
		assertEquals(Arrays.asList(470, 471, 471), got);
		// Neither failure replaced the WelcomeAd object from the first fetch.
		assertSame(ad, protocol.getWelcomeAd());
	}

	@Test
	public void gifPictureGoesToGifDrawable() throws Exception {
		File gif = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad.gif");
		// Only the header matters here: GIF89a starts with GIF8, so loadDrawable takes the GIF
		// branch.
		Files.write(gif.toPath(), "GIF89a".getBytes("US-ASCII"));
		try {
			ScreenImageHelper.loadDrawable(RuntimeEnvironment.getApplication(), gif.getPath());
			// Reaching this line would mean the GIF branch was not taken.
			fail();
		} catch (LinkageError e) {
			// the GIF library's native decoder has no desktop build
			assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().equals(GifDrawable.class.getName())));
		}
	}
}
