/*
 * Tests the deAMPify action as Tasker configures and fires it. configureAndFire edits the action
 * through Tasker's screens, fires it, and returns the completion bundle that Tasker received. Each
 * test gets a fresh Device with StandIns and a new Tasker. The static paid flag is reset after
 * each test. The cases are a bundle from another plugin, a locked app, and an unlocked app running
 * each option in turn.
 */
package com.fenvolia.deampify.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.fenvolia.deampify.activity.ActivityAmp;
import com.fenvolia.deampify.util.DeampifySettings;
import com.fenvolia.reactive.rx.billing.BillingRx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import device.Device;
import device.StandIns;
import device.tasker.Tasker;

/**
 * Tasker fires the action that it configured: the fire receiver, IntentApp through the long-running
 * service, and the completion intent back to Tasker.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverFireTest {
    private Device device;
    private Tasker tasker;

    @Before
    public void setUp() {
        device = new Device();
        StandIns.install(device);
        tasker = new Tasker(device);
    }

    @After
    public void unpaid() {
        InAppBillingService.paid = false;
    }

    /**
     * The name is "test-" plus the option in lower case, so "Don't Change" becomes "test-don't
     * change". Its saved JSON is deleted first so that each edit starts fresh.
     */
    private Bundle configureAndFire(String option) throws Exception {
        String name = "test-" + option.toLowerCase();
        new File("target/tasker/" + name + ".json").delete();
        tasker.edit(name, "com.twofortyfouram.locale.intent.action.EDIT_SETTING", new ArrayList<>(Arrays.asList("--tap", "deAMPify", "--tap", option, "--back")));
        return tasker.fire(name);
    }

    @Test
    public void theSettingOfAnotherPluginIsNotFired() throws Exception {
        // The type id names another plugin, so the receiver must ignore this bundle.
        Bundle bundle = new Bundle();
        bundle.putString("config_tasker_plugin_type_id", "another.plugin.Action");
        Intent fire = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .setClass(device.app(), BroadcastReceiverFire.class).putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
        // An array, so that the anonymous receiver can write the code it sees.
        final int[] code = {0};
        // An ordered broadcast with a final receiver, which reads the result code left by
        // BroadcastReceiverFire; the initial code is 0.
        device.app().sendOrderedBroadcast(fire, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = getResultCode();
            }
        }, null, 0, null, null);
        device.settle();

        // The code stays 0 and no service is started, so the foreign setting was never run.
        assertEquals(0, code[0]);
        assertNull(shadowOf(device.app()).getNextStartedService());
    }

    @Test
    public void lockedTheActionEndsInTheUnlockErrorAndTheSettingStays() throws Exception {
        // Nothing was paid, so the action must fail.
        Bundle completion = configureAndFire("Disable");

        assertNotEquals(Activity.RESULT_OK, completion.getInt("net.dinglisch.android.tasker.extras.RESULT_CODE"));
        assertEquals("You need to unlock the full version to use this.",
                completion.getBundle("net.dinglisch.android.tasker.extras.VARIABLES").getString("%errmsg"));
        // The failed action leaves the setting enabled.
        assertTrue(DeampifySettings.getEnabledSetting());
    }

    @Test
    public void unlockedEnableDisableAndToggleSetTheSettingAndReturnIt() throws Exception {
        InAppBillingService.paid = true;
        // Unlocks from a plain activity and answers Yes to the unlock question, so that every run
        // below is made with pro.
        DeampifySettings.unlockPro(Robolectric.buildActivity(Activity.class).setup().get(), new BillingRx()).test();
        device.settle();
        device.tap("Yes");
        device.settle();

        // The runs share state, so each expected value follows from the one before: Disable gives
        // false, Enable true, Toggle flips true to false, and Don't Change keeps false.
        String[][] runs = {{"Disable", "false"}, {"Enable", "true"}, {"Toggle", "false"}, {"Don't Change", "false"}};
        for (String[] run : runs) {
            Bundle completion = configureAndFire(run[0]);
            assertEquals(run[0], Activity.RESULT_OK, completion.getInt("net.dinglisch.android.tasker.extras.RESULT_CODE"));
            assertEquals(run[0], run[1], completion.getBundle("net.dinglisch.android.tasker.extras.VARIABLES").getString("%daenabled"));
            assertEquals(run[0], Boolean.valueOf(run[1]), DeampifySettings.getEnabledSetting());
            // ActivityAmp's component state must follow the setting: enabled for true, disabled
            // for false.
            assertEquals(run[0], Boolean.parseBoolean(run[1]) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    device.app().getPackageManager().getComponentEnabledSetting(new ComponentName(device.app(), ActivityAmp.class)));
        }
    }
}
