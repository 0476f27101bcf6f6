/*
 * Runs the full-version purchase screen on a fresh Device with StandIns installed. The static
 * InAppBillingService.paid flag decides whether a purchase succeeds. open starts the screen,
 * settles the device's pending work, and reports before the screen is returned. The flag is reset
 * after each test so that one test's purchase does not carry into the next.
 */
package com.fenvolia.common.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import device.StandIns;

/**
 * The full-version screen against Play's billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBuyFullVersionTest {
    private Device device;
    private Application app;

    @Before
    public void setUp() {
        device = new Device();
        app = device.app();
        StandIns.install(device);
    }

    @After
    public void unpaid() {
        // paid is static and shared by every test in the run, so it is set back to false after
        // each one.
        InAppBillingService.paid = false;
    }

    private Activity open() throws Exception {
        Activity screen = device.startActivity(ActivityBuyFullVersion.createIntent(app, "key", false, 7, false));
        device.settle();
        device.report();
        return screen;
    }

    @Test
    public void unpaidPurchaseEndsUnboughtAndStaysLite() throws Exception {
        Activity screen = open();
        // An unpaid purchase finishes the screen with a cancel toast and leaves the app locked.
        assertTrue(screen.isFinishing());
        assertEquals("Purchase not successful... User cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(LiteChecker.isNotUnlocked(app));
    }

    @Test
    public void paidPurchaseUnlocksAndIsFoundOwnedNextTime() throws Exception {
        InAppBillingService.paid = true;
        open();
        assertFalse(LiteChecker.isNotUnlocked(app));

        // Clears the stored unlock and makes further purchases fail, so the second open can unlock
        // only by finding the earlier purchase owned.
        LiteChecker.setFullUnlocked(app, false);
        InAppBillingService.paid = false;
        assertTrue(open().isFinishing());
        assertEquals("Full version already bought. Unlocking...", ShadowToast.getTextOfLatestToast());
        assertFalse(LiteChecker.isNotUnlocked(app));
    }
}
