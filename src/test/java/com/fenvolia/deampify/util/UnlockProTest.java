/*
 * Calls unlockProWithMessage from a plain activity while the static paid flag is left unset. It
 * checks that the dialog shows the caller's text, that answering Yes finishes the calling
 * activity, and that the pro flag stays unset.
 */
package com.fenvolia.deampify.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.fenvolia.reactive.rx.billing.BillingRx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import device.StandIns;

/**
 * Unlocking pro with the caller's message against Play's billing stand-in (the launcher's unlock is
 * ActivityMainTest). isDisabled() is the stored pro flag (its name is the code's own).
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockProTest {
    private Device device;
    private Activity activity;

    @Before
    public void setUp() {
        device = new Device();
        StandIns.install(device);
        // A bare Activity is enough, because unlockProWithMessage only needs something to finish
        // and to show its dialog over.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void unlockWithMessageAsksTheCallersQuestionAndFinishesItsActivityUnpaid() throws Exception {
        DeampifySettings.unlockProWithMessage(activity, new BillingRx(), "Exceptions need pro. Unlock now?");
        device.settle();
        // The top of the device is taken to be the question dialog; android.R.id.message is the
        // platform dialog's message view.
        TextView message = ((AlertDialog) device.top()).findViewById(android.R.id.message);
        assertEquals("Exceptions need pro. Unlock now?", message.getText().toString());
        device.tap("Yes");
        device.settle();
        // Answering Yes still finishes the caller even though the purchase isn't paid.
        assertTrue(activity.isFinishing());
        assertFalse(DeampifySettings.isDisabled());
    }
}
