/*
 * Checks with Robolectric what ActivityTracker hands to Google Analytics. The hits the analytics
 * instance reports as sent are read back as maps of measurement parameters, so each assertion
 * reads one parameter of one hit. One test tracks a screen and an event; the other first switches
 * analytics off in the config.
 */
package com.fenvolia.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private List<Map<String, String>> sent() {
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getSentHits();
    }

    @Test
    public void screensAndEventsGoToTheAppsTracker() {
        ActivityTracker.track(activity);
        ActivityTracker.trackEvent(activity, "ExampleAds", "Clicked", "com.example.clock");
        List<Map<String, String>> hits = sent();
        assertEquals(2, hits.size());
        // &t is the hit type; the screen hit carries the screen name in &cd, the tracking id in
        // &tid and the app name in &an.
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("Activity", hits.get(0).get("&cd"));
        assertEquals("UA-00000000-0", hits.get(0).get("&tid"));
        assertTrue(hits.get(0).get("&an").startsWith("Deampify "));
        // The event hit keeps the category, action and label in &ec, &ea and &el, as they were
        // passed.
        assertEquals("event", hits.get(1).get("&t"));
        assertEquals("ExampleAds", hits.get(1).get("&ec"));
        assertEquals("Clicked", hits.get(1).get("&ea"));
        assertEquals("com.example.clock", hits.get(1).get("&el"));
    }

    @Test
    public void nothingIsSentWhenTheConfigDisablesAnalytics() {
        SharedPrefs.putBooleanRes(activity, R.string.config_google_analytics_disable, true);
        ActivityTracker.track(activity);
        ActivityTracker.trackScreen(activity, "DialogInfo");
        assertEquals(0, sent().size());
    }
}
