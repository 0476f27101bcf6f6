/*
 * Checks that TaskerPlugin.Setting.signalFinish returns false and sends no broadcast when its
 * intent asks for no finish signal.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskerPluginTest {
    @Test
    public void anActionThatTaskerDoesntWaitForSignalsNothing() throws Exception {
        // A bare Intent carries no request to wait for, so there is nothing to signal.
        assertFalse(TaskerPlugin.Setting.signalFinish(RuntimeEnvironment.getApplication(), new Intent(), -1, new Bundle()));
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
