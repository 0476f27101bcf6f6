/*
 * Drives BroadcastReceiverAutoApps on a Device, with StandIns.autoApps answering and sending as
 * AutoApps. The tests cover a licence check, a licence answer sent by a shell-style broadcast
 * command, and the enable, disable and compatibility commands. Each test starts from a fresh
 * Device and a cleared receiver.
 */
package com.fenvolia.autoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.billing.LiteChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;
import device.StandIns;

/**
 * The licence from AutoApps and AutoApps's requests, against the AutoApps stand-in, which refuses
 * every licence.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverAutoAppsTest {
    private Device device;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The receiver keeps its actions, with the context they were made with, for the process: a new test is a new process.
        Field actions = BroadcastReceiverAutoApps.class.getDeclaredField("actions");
        actions.setAccessible(true);
        actions.set(null, null);
        device = new Device();
        app = device.app();
        // StandIns.install hooks the AutoApps side into this device; the tests then reach it as
        // StandIns.autoApps.
        StandIns.install(device);
    }

    @Test
    public void aLicenceCheckEndsNotLicensedAndUnlocksNothing() throws Exception {
        // With system logs switched on, the receiver's licence line reaches ShadowLog, where the
        // loop at the end looks for it.
        SharedPrefs.putBooleanRes(app, R.string.config_system_logs, true);
        final List<String> unlocks = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unlocks.add(intent.getAction());
            }
        }, new IntentFilter("islicensed"));

        // The app reads as lite before any answer; device.settle then runs the pending broadcasts,
        // the refusal among them.
        assertTrue(LiteChecker.isLite(app));
        device.settle();

        // The answer is stored under the licence extra's key even though it is false, and no
        // islicensed broadcast goes out.
        assertTrue(SharedPrefs.getPrefs(app).contains("com.fenvolia.autoapps.EXTRA_IS_LICENSED"));
        assertFalse(LicenseResponseAction.isLicensed(app));
        assertTrue(unlocks.isEmpty());
        boolean logged = false;
        // One matching entry is enough; |= keeps the flag set once it is found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APPLOG"))
            logged |= item.type == Log.VERBOSE && item.msg.equals("AutoApps-Got License response from AutoApps. Is licensed: false");
        assertTrue(logged);
    }

    @Test
    public void aLicenceAnswerFromASenderWithoutThePermissionLeavesTheAppLite() throws Exception {
        // Sends a licence response of true straight to the receiver from a sender without the
        // permission. The app stays lite, so that answer is ignored.
        device.run(new ArrayList<>(Arrays.asList("broadcast", "-n", app.getPackageName() + "/" + BroadcastReceiverAutoApps.class.getName(),
                "-a", "com.fenvolia.autoapps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE", "--ez", "com.fenvolia.autoapps.EXTRA_IS_LICENSED", "true")));
        assertTrue(LiteChecker.isLite(app));
    }

    @Test
    public void anEnableOrDisableRequestSwitchesTheAppsEntry() throws Exception {
        ComponentName entry = new ComponentName(app, ActivityLaunchApp.class);
        // The disable and enable commands switch the launcher entry ActivityLaunchApp between
        // disabled and enabled in the PackageManager.
        StandIns.autoApps.command(new ArrayList<>(Arrays.asList("disable")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(entry));
        StandIns.autoApps.command(new ArrayList<>(Arrays.asList("enable")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(entry));
    }

    @Test
    public void theCompatibilityQueryIsAnsweredWithTheLockedState() throws Exception {
        StandIns.autoApps.command(new ArrayList<>(Arrays.asList("compatibility")));
        // The compatibility answer carries the locked state, so unlocked comes back false while no
        // licence is held.
        assertEquals(Boolean.FALSE, StandIns.autoApps.unlocked);
    }
}
