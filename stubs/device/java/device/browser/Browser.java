package device.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the device's web browser: an app whose one activity handles the http and https VIEW
 * intents, so that the app's look-up of a browser finds it. When opened it shows the URL, and
 * show() says which.
 */
public class Browser {
    public static final ComponentName ACTIVITY = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");

    /** Registers the browser in the device's package manager. */
    public static void install(Application app) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(ACTIVITY);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(ACTIVITY, filter);
    }

    /** What the browser shows for the intent that opened it. */
    public static String show(Intent intent) {
        return "browser shows " + intent.getDataString();
    }
}
