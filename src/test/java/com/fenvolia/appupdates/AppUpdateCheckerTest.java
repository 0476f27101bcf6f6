/*
 * Runs AppUpdateChecker against a local WebServer that keeps each request as a line such as "GET
 * url", and reads posted notifications from Robolectric's notification shadow. The checks run on
 * another thread, so posted polls instead of idling a looper. ShadowSystemClock moves the clock
 * across the gaps between fetches.
 */
package com.fenvolia.appupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fenvolia.common.JsonHelper;

import device.web.WebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckerTest {
    private final WebServer web = WebServer.install(line -> { });
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    {
        // the checker's first-run stamp looks for 1970: the clock reads the time of day
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void stop() {
        web.stop();
    }

    /** Waits up to 5 seconds for the checker's thread to post notifications. */
    private List<Notification> posted(int count) throws InterruptedException {
        // 100 tries of 50 ms. It returns whatever was posted by then, so a size assertion catches
        // both too few and too many.
        for (int i = 0; i < 100 && notifications.size() < count; i++) Thread.sleep(50);
        return notifications.getAllNotifications();
    }

    @Test
    public void fetchesAtMostEveryThreeDaysAndNotifiesTheNewestActionOnce() throws Exception {
        AppUpdateChecker.checkForUpdates(app);
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        AppUpdateChecker.checkForUpdates(app);
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        AppUpdateChecker.checkForUpdates(app);

        Notification notice = posted(1).get(0);
        assertEquals("What's new", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Touch to read the news", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://apps.example/news.html", opens.getDataString());
        // After checks on days 0, 2 and 4, the server has seen two requests.
        assertEquals(2, web.requests().size());

        // The same version again: its actions were seen, so no notice.
        AppUpdateChecker.checkForUpdates(app);
        ShadowSystemClock.advanceBy(Duration.ofDays(4));
        AppUpdateChecker.checkForUpdates(app);
        // The check straight after adds no request and the one four days on adds the third.
        // posted(2) then waits the full 5 seconds and still finds only the earlier notice.
        assertEquals(1, posted(2).size());
        assertEquals(3, web.requests().size());
        // The third request asks for the package's version; the count of three shows no content
        // download followed it.
        assertTrue(web.requests().get(2).startsWith("GET https://apps.example/AppUpdates/com.fenvolia.deampify/version"));
    }

    @Test
    public void contentThatFailedToDownloadIsFetchedOnTheNextCheck() throws Exception {
        ProxySelector system = ProxySelector.getDefault();
        AtomicInteger requests = new AtomicInteger();
        CountDownLatch contentAsked = new CountDownLatch(1);
        // The first check's second request, its content download, goes to a proxy that isn't there.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only https requests are counted. Every one but the second goes the system's way;
                // the second also releases the latch so the test knows it was made.
                if (!uri.getScheme().equals("https") || requests.incrementAndGet() != 2) return system.select(uri);
                contentAsked.countDown();
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            AppUpdateChecker.checkForUpdates(app);
            ShadowSystemClock.advanceBy(Duration.ofDays(4));
            AppUpdateChecker.checkForUpdates(app);
            // The latch shows the content download was tried before the clock moves on.
            assertTrue(contentAsked.await(5, TimeUnit.SECONDS));
        } finally {
            // Restores the default so the retry below, and later tests in the process, connect as
            // usual.
            ProxySelector.setDefault(system);
        }
        ShadowSystemClock.advanceBy(Duration.ofDays(4));
        AppUpdateChecker.checkForUpdates(app);
        // Four more days on, the next check downloads the content again and the notice appears.
        assertEquals("What's new", posted(1).get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void anActivityNoticeOpensTheAppsScreenWithItsFragment() throws Exception {
        // The JSON is read with the app's Gson into a PendingAction and executed at once, with no
        // server involved. The activitynotification type posts a notice whose extras name the
        // activity and fragment to open.
        JsonHelper.getGson().fromJson("{\"type\": \"activitynotification\", \"version\": 3, \"target\": \"Logs\", \"label\": \"See them\","
                + " \"extras\": {\"activity\": \"com.fenvolia.log.ActivityLogTabs\", \"fragment\": \"system\"}}", PendingAction.class).execute(app);

        Notification notice = posted(1).get(0);
        assertTrue(shadowOf(notice.contentIntent).isActivityIntent());
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, "com.fenvolia.log.ActivityLogTabs"), opens.getComponent());
        // The fragment name travels in the intent under the common EXTRA_ACTIVITY_FRAGMENT extra.
        assertEquals("system", opens.getStringExtra("com.fenvolia.common.EXTRA_ACTIVITY_FRAGMENT"));
    }
}
