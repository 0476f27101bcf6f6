package com.fenvolia.deampify.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import device.amp.AmpServer;
import device.browser.Browser;

@RunWith(RobolectricTestRunner.class)
public class ActivityAmpTest {
    private AmpServer amp;

    @Before
    public void setUp() {
        amp = AmpServer.install();
        Browser.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        amp.stop();
    }

    @Test
    public void anAmpLinkOpensTheRealPage() throws Exception {
        Intent opened = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/amp/s/example.com/news/1")));
        assertEquals("https://example.com/news/1", opened.getDataString());
    }

    @Test
    public void aSharedLinkThatIsNoAmpLinkGoesToTheBrowserUnchanged() throws Exception {
        Intent opened = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see http://example.net/plain now"));
        assertEquals(Browser.ACTIVITY, opened.getComponent());
        assertEquals("http://example.net/plain", opened.getDataString());
    }

    @Test
    public void anAmpLinkThatTheServerDoesNotRedirectGoesToTheBrowser() throws Exception {
        Intent opened = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/amp")));
        assertEquals(Browser.ACTIVITY, opened.getComponent());
        assertEquals("http://www.google.com/amp", opened.getDataString());
    }

    @Test
    public void aShareWithNoLinkSaysItCouldNotDeampify() throws Exception {
        Intent opened = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here"));
        assertEquals(null, opened);
        assertEquals("Couldn't deampify", ShadowToast.getTextOfLatestToast());
    }

    /** Starts ActivityAmp with the intent and gives back what it opened once it finished. */
    private Intent open(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ActivityAmp.class, intent).setup().get();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, activity.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
