/*
 * Tests ActivityAmp by starting it with view and share intents and checking the intent it starts
 * before it finishes. Each test begins with a fresh Device that has StandIns installed and an
 * emptied AmpExceptionDB. After each test the static paid flag is reset. open() pumps the main
 * looper until the activity is finishing, then returns the recorded start, which is null when
 * nothing was started. Pro-only behaviour (exceptions, white list, Wi-Fi only) is switched on
 * through ActivityMainTest.unlockPro, so those tests also go through the launcher.
 */
package com.fenvolia.deampify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.fenvolia.deampify.exceptions.AmpException;
import com.fenvolia.deampify.exceptions.AmpExceptionDB;
import com.fenvolia.deampify.util.DeampifySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import device.StandIns;
import device.browser.Browser;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityAmpTest {
    private static final String NEWS = "http://www.google.com/amp/s/example.com/news/1";
    private Device device;

    @Before
    public void setUp() {
        device = new Device();
        StandIns.install(device);
        // The exceptions table is reached through a static helper, so rows inserted by one test
        // are cleared here before the next.
        AmpExceptionDB.getHelper().clear();
    }

    @After
    public void unpaid() {
        // paid is a static field that unlockPro sets to true, so without this reset a later test
        // would start out paid.
        InAppBillingService.paid = false;
    }

    @Test
    public void anAmpLinkOpensTheRealPage() throws Exception {
        assertEquals("https://example.com/news/1", open(view(NEWS)).getDataString());
    }

    @Test
    public void aSharedLinkThatIsNoAmpLinkGoesToTheBrowserUnchanged() throws Exception {
        // The link sits between other words; the test expects only the URL to be taken, with "see
        // " and " now" dropped, and passed to the browser as is.
        Intent opened = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see http://example.net/plain now"));
        assertEquals(Browser.ACTIVITY, opened.getComponent());
        assertEquals("http://example.net/plain", opened.getDataString());
    }

    @Test
    public void anAmpLinkThatTheServerDoesNotRedirectGoesToTheBrowser() throws Exception {
        // A bare /amp path has nothing after it to deampify, so the link is expected to reach the
        // browser unchanged.
        Intent opened = open(view("http://www.google.com/amp"));
        assertEquals(Browser.ACTIVITY, opened.getComponent());
        assertEquals("http://www.google.com/amp", opened.getDataString());
    }

    @Test
    public void aShareWithNoLinkSaysItCouldNotDeampify() throws Exception {
        // Null means no activity was started; the toast is the only result.
        assertEquals(null, open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here")));
        assertEquals("Couldn't deampify", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExceptionKeepsItsLinksUnchangedOnceProIsUnlocked() throws Exception {
        // Before pro the exception has no effect and the link is still deampified; after
        // unlocking, the same link goes to the browser unchanged.
        AmpExceptionDB.getHelper().insert(new AmpException().setName("News").setException("example.com"));
        assertEquals("https://example.com/news/1", open(view(NEWS)).getDataString());

        ActivityMainTest.unlockPro(device);
        Intent opened = open(view(NEWS));
        assertEquals(Browser.ACTIVITY, opened.getComponent());
        assertEquals(NEWS, opened.getDataString());
    }

    @Test
    public void asAWhiteListOnlyTheLinksThatMatchAreDeampified() throws Exception {
        // The regex is example\.org/.*; with the white list on, only example.org is deampified,
        // and NEWS (example.com) is left as it is.
        AmpExceptionDB.getHelper().insert(new AmpException().setName("Articles").setException("example\\.org/.*").setUseRegex(true));
        ActivityMainTest.unlockPro(device);
        DeampifySettings.setWhiteListed(true);
        assertEquals("https://example.org/a", open(view("http://www.google.com/amp/s/example.org/a")).getDataString());
        assertEquals(NEWS, open(view(NEWS)).getDataString());
    }

    @Test
    public void onlyOnWifiLeavesLinksUnchangedWithoutWifi() throws Exception {
        // The launcher must be showing so that the "Only on Wi-Fi" switch can be tapped.
        ActivityMainTest.launch(device);
        device.tap("Only on Wi-Fi");
        assertTrue(DeampifySettings.isEnabledOnWifi());
        ActivityMainTest.unlockPro(device);
        // The test expects the link unchanged, so the device it runs on counts as off Wi-Fi.
        assertEquals(NEWS, open(view(NEWS)).getDataString());
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** Starts ActivityAmp with the intent and gives back what it opened once it finished. */
    private static Intent open(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume. The activity finishes later, once its work is
        // done, so the loop below waits for it.
        Activity activity = Robolectric.buildActivity(ActivityAmp.class, intent).setup().get();
        // Up to 500 rounds of 20 ms, about 10 seconds. Each round runs due main-looper tasks, then
        // sleeps so that background work can progress.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs what was posted together with finishing, such as the start or the toast, before any
        // of it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails when the activity didn't finish within the bound.
        assertTrue(activity.isFinishing());
        // Robolectric records started activities on the application; this takes the next one, or
        // null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
