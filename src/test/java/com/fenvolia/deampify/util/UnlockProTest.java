package com.fenvolia.deampify.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.fenvolia.common.billing.Purchase;
import com.fenvolia.reactive.rx.billing.BillingRx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import device.Device;
import device.StandIns;
import io.reactivex.observers.TestObserver;

/**
 * Unlocking pro against Play's billing stand-in: the unlock question, then Play's purchase screen.
 * isDisabled() is the stored pro flag (its name is the code's own).
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockProTest {
    private Device device;
    private Activity activity;

    @Before
    public void setUp() {
        new File("target/start").mkdirs();
        device = new Device();
        StandIns.install(device);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void unpaid() {
        InAppBillingService.paid = false;
    }

    private void answerYes() throws Exception {
        device.settle();
        device.tap("Yes");
        device.settle();
        device.report();
    }

    @Test
    public void unpaidUnlockEndsWithoutPurchaseAndStaysLocked() throws Exception {
        TestObserver<Purchase> unlock = DeampifySettings.unlockPro(activity, new BillingRx()).test();
        answerYes();
        unlock.assertError(BillingRx.UserCancelledException.class);
        assertFalse(DeampifySettings.isDisabled());
    }

    @Test
    public void paidUnlockUnlocksPro() throws Exception {
        InAppBillingService.paid = true;
        TestObserver<Purchase> unlock = DeampifySettings.unlockPro(activity, new BillingRx()).test();
        answerYes();
        assertEquals("pro", unlock.values().get(0).getSku());
        assertTrue(DeampifySettings.isDisabled());
    }

    @Test
    public void unlockWithMessageAsksTheCallersQuestionAndFinishesItsActivityUnpaid() throws Exception {
        DeampifySettings.unlockProWithMessage(activity, new BillingRx(), "Exceptions need pro. Unlock now?");
        device.settle();
        TextView message = ((AlertDialog) device.top()).findViewById(android.R.id.message);
        assertEquals("Exceptions need pro. Unlock now?", message.getText().toString());
        device.tap("Yes");
        device.settle();
        assertTrue(activity.isFinishing());
        assertFalse(DeampifySettings.isDisabled());
    }
}
