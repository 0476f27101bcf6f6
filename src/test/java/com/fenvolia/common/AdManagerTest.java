/*
 * Checks AdManager on a Robolectric activity whose content is a LinearLayout holding one TextView,
 * so the child count and positions show whether a banner was added. Whether a full-screen ad loads
 * is judged by AdManager's interstitialAd field, read by reflection.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout root = new LinearLayout(activity);

    {
        activity.setContentView(root);
        root.addView(new TextView(activity));
    }

    @Test
    public void aLiteScreenGetsTheBannerOnTopAndAFullOneNone() {
        new AdManager(activity, false, false);
        // With the second flag false nothing is added, and the TextView stays the only child.
        assertEquals(1, root.getChildCount());

        AdManager ads = new AdManager(activity, true, false);
        assertTrue(root.getChildAt(0) instanceof AdView);
        AdView banner = (AdView) root.getChildAt(0);
        // Idling the main looper lets the banner's load finish; afterwards its first child is the
        // TextView read below.
        shadowOf(Looper.getMainLooper()).idle();
        TextView placeholder = (TextView) banner.getChildAt(0);
        assertEquals("Ad (deampify-screens)", placeholder.getText().toString());
        ads.hideBanner();
        assertEquals(ViewGroup.GONE, banner.getVisibility());
    }

    /** The full-screen ad waits 30 minutes from the first screen, and again from each one shown. */
    @Test
    public void theFullScreenAdWaitsHalfAnHourBetweenShows() {
        assertFalse(loadsFullScreenAd());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        assertFalse(loadsFullScreenAd());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        AdManager ads = new AdManager(activity, true, true);
        // At 31 minutes after the first screen, a new AdManager loads the ad. Each check builds a
        // fresh AdManager, so the timing is kept outside any one instance.
        assertTrue(ReflectionHelpers.getField(ads, "interstitialAd") != null);
        shadowOf(Looper.getMainLooper()).idle();
        ads.showInterstitial();
        // Showing the ad restarts the wait: 29 minutes later there is no load, and 31 minutes
        // later there is one.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        assertFalse(loadsFullScreenAd());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertTrue(loadsFullScreenAd());
    }

    private boolean loadsFullScreenAd() {
        AdManager ads = new AdManager(activity, true, true);
        return ReflectionHelpers.getField(ads, "interstitialAd") != null;
    }
}
