/*
 * Drives the app from a launcher intent in simulated time. Each 50 ms step starts every activity
 * that was asked for and prints its visible view tree, then advances both real and main-looper
 * time. It stops once the Welcome screen is finishing or after 20 s of simulated time.
 */
package cn.soltetro.openscreen;

import InternetRadio.all.Welcome;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/**
 * The start: launches the app as the launcher does, lets time pass as a phone does and prints each
 * screen reached and what it shows, until the welcome screen has closed. Run by the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
		Activity welcome = null;
		for (int t = 0; t < 20000 && (welcome == null || !welcome.isFinishing()); t += 50) {
			// Drains every queued start, since a screen can start another during setup, as the
			// main screen starts Welcome.
			for (; intent != null; intent = Phone.nextStarted()) {
				Activity screen = Robolectric.buildActivity(Class.forName(
						intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				System.out.println("== " + screen.getLocalClassName() + " at " + t + " ms");
				print(screen.findViewById(android.R.id.content), "");
				welcome = screen instanceof Welcome ? screen : welcome;
			}
			// The real sleep lets background fetch and download threads keep pace with the
			// simulated clock.
			Thread.sleep(50);
			Phone.pass(50);
			intent = Phone.nextStarted();
		}
		System.out.println("== welcome screen closed");
	}

	static void print(View view, String indent) {
		// Invisible and gone views are skipped along with their whole subtree.
		if (view.getVisibility() == View.VISIBLE) {
			// View.NO_ID is -1, so only views with a real id get a name.
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			Drawable d = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
			// Pictures print as their top-left pixel in hex, which is enough to tell solid-colour
			// images apart.
			Object shows = view instanceof TextView ? "\"" + ((TextView) view).getText() + "\""
					: d instanceof BitmapDrawable ? "picture #" + Integer.toHexString(((BitmapDrawable) d).getBitmap().getPixel(0, 0))
					: d != null ? d.getClass().getSimpleName() : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + " " + shows);
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
