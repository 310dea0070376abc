package InternetRadio.all.lib;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class BaseFragmentActivity extends Activity {
}
