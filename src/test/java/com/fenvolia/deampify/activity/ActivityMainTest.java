/*
 * Tests the launcher activity by tapping its entries by label and checking the stored settings,
 * ActivityAmp's component state and the activities it starts. Each test starts on a freshly
 * launched launcher. The package-level helpers launch and unlockPro are shared with
 * ActivityAmpTest. unlockPro sets the static paid flag, and @After clears it.
 */
package com.fenvolia.deampify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.vending.billing.InAppBillingService;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.deampify.R;
import com.fenvolia.deampify.util.DeampifySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.Device;
import device.StandIns;

/**
 * The launcher as the user taps it, on the device of the start with its stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityMainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Device device;

    @Before
    public void setUp() {
        device = new Device();
        StandIns.install(device);
        // Every test therefore starts with the launcher on top.
        launch(device);
    }

    @After
    public void unpaid() {
        InAppBillingService.paid = false;
    }

    @Test
    public void theSwitchesStoreTheSettingsAndTurnActivityAmpOnAndOff() {
        ComponentName activityAmp = new ComponentName(app, ActivityAmp.class);
        // The first tap turns the setting off, so it starts enabled. The same switch also disables
        // the ActivityAmp component, and a second tap restores both.
        device.tap("deAMPify links");
        assertFalse(DeampifySettings.getEnabledSetting());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(activityAmp));
        device.tap("deAMPify links");
        assertTrue(DeampifySettings.getEnabledSetting());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(activityAmp));

        // Both switches start off, so a single tap turns each one on.
        device.tap("Exceptions are a white list");
        assertTrue(DeampifySettings.isWhiteListed());
        device.tap("System logs");
        assertTrue(SharedPrefs.getBooleanRes(app, R.string.config_system_logs));
    }

    @Test
    public void itsEntriesOpenTheExceptionsAndTheLogsWithTheirBannerWhileLite() {
        device.tap("AMP exceptions");
        // Each tap is recorded as a started activity, read here in order.
        assertEquals(ActivityAmpExceptions.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        device.tap("Logs");
        Intent logs = shadowOf(app).getNextStartedActivity();
        assertEquals("com.fenvolia.log.ActivityLogTabs", logs.getComponent().getClassName());
        // The logs screen gets EXTRA_IS_LITE true while pro isn't unlocked.
        assertTrue(logs.getBooleanExtra("EXTRA_IS_LITE", false));
    }

    @Test
    public void unlockingProNeedsItPaid() throws Exception {
        // With paid still false, answering Yes must not set the pro flag.
        device.tap("Unlock pro");
        device.settle();
        device.tap("Yes");
        device.settle();
        // isDisabled() is the stored pro flag.
        assertFalse(DeampifySettings.isDisabled());

        unlockPro(device);
        assertTrue(DeampifySettings.isDisabled());
    }

    static void launch(Device device) {
        // Uses the package's launch intent, as tapping the app icon would.
        device.startActivity(device.app().getPackageManager().getLaunchIntentForPackage(device.app().getPackageName()));
    }

    /** Unlocks pro from the launcher's entry, paid in Play's billing stand-in. */
    static void unlockPro(Device device) throws Exception {
        // Must be set before the tap so that the purchase answers as paid. Each settle lets what
        // the tap started run before the next tap.
        InAppBillingService.paid = true;
        launch(device);
        device.tap("Unlock pro");
        device.settle();
        device.tap("Yes");
        device.settle();
    }
}
