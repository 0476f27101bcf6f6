/*
 * Configures the deAMPify condition through Tasker's command and checks what Tasker's query of it
 * returns.
 */
package com.fenvolia.deampify.broadcastreceiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenvolia.deampify.activity.ActivityConfigCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import device.Device;
import device.StandIns;
import device.tasker.Tasker;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverQueryTest {
    /** Tasker configures the condition (closing the lite screen's ads and its unlock question) and queries it: IntentCondition doesn't match. */
    @Test
    public void theConfiguredConditionIsUnsatisfied() throws Exception {
        Device device = new Device();
        StandIns.install(device);
        Tasker tasker = new Tasker(device);
        // Deletes any saved result from an earlier run so the query reads only this configuration.
        new File("target/tasker/test-condition.json").delete();
        // After "condition" and the name come the steps: back, tap Cancel, back.
        tasker.command(new Intent().setClassName(device.app(), ActivityConfigCondition.class.getName()),
                new ArrayList<>(Arrays.asList("condition", "test-condition", "--back", "--tap", "Cancel", "--back")));

        assertEquals(17, tasker.query("test-condition"));
    }
}
