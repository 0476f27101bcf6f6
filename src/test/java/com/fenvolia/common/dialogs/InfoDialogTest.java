/*
 * Opens InfoDialog on a plain Activity while WebServer answers its page request. The dialog loads
 * the screen's help page by URL and fetches the same page in the background. It stores the page in
 * SharedPrefs under the activity's class name. After the network is removed, a second dialog must
 * show that stored page as data instead of loading the URL.
 */
package com.fenvolia.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.SharedPrefs;

import device.web.WebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class InfoDialogTest {
    private final WebServer web = WebServer.install(line -> { });
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void stop() throws Exception {
        web.stop();
    }

    private WebView show() {
        InfoDialog dialog = new InfoDialog(activity);
        dialog.show();
        // The help page is loaded into this WebView.
        return (WebView) dialog.findViewById(ResourceIds.Ids.webViewInfo);
    }

    /** Waits for the page that the dialog fetches in the background to be kept. */
    private String cachedPage() throws InterruptedException {
        // Up to 200 rounds of running the main looper and waiting 50 ms, until the page is stored
        // under the activity's class name.
        for (int i = 0; i < 200 && SharedPrefs.getString2(activity, Activity.class.getName()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return SharedPrefs.getString2(activity, Activity.class.getName());
    }

    @Test
    public void showsTheScreensHelpPageAndKeepsItForOffline() throws Exception {
        WebView webView = show();
        // The URL is built from the app's package and the screen's full class name.
        String url = "https://apps.example/AutoApps/Help/Info/com.fenvolia.deampify/android.app.Activity.html";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        String page = cachedPage();
        assertNotNull(page);
        // The stored page has its %EXTRA_TEXT% placeholder filled; the page itself is the failure
        // message.
        assertTrue(page, page.contains("<h3>Activity</h3>") && !page.contains("%EXTRA_TEXT%"));
        // The background fetch adds a query to the page URL, and the server answered it with
        // status 200.
        assertTrue(web.requests().contains("GET https://apps.example/AutoApps/Help/Info/com.fenvolia.deampify/android.app.Activity.html?v=20140704 200"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the dialog falls back to the stored page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebView offline = show();
        // The offline page arrives as Base64 data, so it is decoded before being compared with the
        // stored page.
        assertEquals(page, new String(Base64.decode(shadowOf(offline).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8));
    }
}
