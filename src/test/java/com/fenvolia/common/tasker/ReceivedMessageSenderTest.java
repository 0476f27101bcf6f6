/*
 * Checks that the command service and ActivitySendAutoAppsCommand both forward their command text
 * to StandIns.autoApps, whose command field holds the last one received, and that the activity
 * sends nothing when its intent has no command.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.fenvolia.common.activity.ActivitySendAutoAppsCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import device.StandIns;

/**
 * Commands that the app sends to AutoApps (the stand-in), from its service and its activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedMessageSenderTest {
    private Device device;

    @Before
    public void setUp() {
        device = new Device();
        // Installed before any service or activity runs, so their commands reach
        // StandIns.autoApps.
        StandIns.install(device);
    }

    @Test
    public void aCommandFromTheServiceOrTheActivityReachesAutoApps() throws Exception {
        // startCommand hands the intent with the COMMAND extra to the service; device.settle()
        // then runs before each check so the command has arrived.
        Robolectric.buildService(ServiceAutoAppsCommand.class, new Intent().putExtra("com.fenvolia.common.tasker.extra.COMMAND", "lights on"))
                .create().startCommand(0, 1);
        device.settle();
        assertEquals("lights on", StandIns.autoApps.command);

        // setup() drives the activity through its lifecycle with EXTRA_AUTOAPPS_COMMAND in its
        // intent.
        Robolectric.buildActivity(ActivitySendAutoAppsCommand.class, new Intent().putExtra("EXTRA_AUTOAPPS_COMMAND", "lights off")).setup();
        device.settle();
        assertEquals("lights off", StandIns.autoApps.command);
    }

    @Test
    public void theActivityWithoutACommandSendsNothing() throws Exception {
        Robolectric.buildActivity(ActivitySendAutoAppsCommand.class, new Intent()).setup();
        device.settle();
        // Null rather than empty, since nothing reached StandIns.autoApps after this test's setUp.
        assertNull(StandIns.autoApps.command);
    }
}
