/*
 * Drives BillingRx.purchaseOrUnlock through the device. answer() waits for the unlock question,
 * taps a button and returns the observer for checking. Each test starts with a fresh Device with
 * StandIns and a plain activity. The static paid flag decides whether the purchase succeeds, and
 * @After resets it.
 */
package com.fenvolia.reactive.rx.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.android.vending.billing.InAppBillingService;
import com.fenvolia.common.billing.Purchase;
import com.fenvolia.reactive.rx.error.RxException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import device.StandIns;
import io.reactivex.observers.TestObserver;

/**
 * purchaseOrUnlock and purchase against Play's billing stand-in, driven as the device runs them:
 * the unlock question, the blank activity that hosts the purchase and Play's purchase screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingRxTest {
    private Device device;
    private Activity activity;

    @Before
    public void setUp() {
        device = new Device();
        StandIns.install(device);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void unpaid() {
        InAppBillingService.paid = false;
    }

    /**
     * Settles before tapping so that the question is on top, and fails when it isn't a Dialog. It
     * settles again so that the flow has finished before the observer is read.
     */
    private <T> TestObserver<T> answer(TestObserver<T> flow, String answer) throws Exception {
        device.settle();
        assertTrue(device.top() instanceof Dialog);
        device.tap(answer);
        device.settle();
        device.report();
        return flow;
    }

    @Test
    public void decliningTheUnlockEndsInCancelledWithoutAPurchaseScreen() throws Exception {
        // Declining ends in an RxException, and no activity is opened to host a purchase.
        answer(new BillingRx().purchaseOrUnlock(activity, "pro", "Unlock now?").test(), "No")
                .assertError(RxException.class);
        assertEquals(0, device.activities().size());
    }

    @Test
    public void paidPurchaseIsOwnedAndFoundWithoutAskingAgain() throws Exception {
        // Set before the call so that the purchase screen reports it as paid.
        InAppBillingService.paid = true;
        Purchase bought = answer(new BillingRx().purchaseOrUnlock(activity, "pro", "Unlock now?").test(), "Yes").values().get(0);
        assertEquals("pro", bought.getSku());

        // A new BillingRx, so only the owned purchase can explain why no question is asked.
        TestObserver<Purchase> again = new BillingRx().purchaseOrUnlock(activity, "pro", "Unlock now?").test();
        device.settle();
        // No dialog may be showing; the owned purchase is returned straight away with item type
        // inapp.
        assertFalse(device.top() instanceof Dialog && ((Dialog) device.top()).isShowing());
        assertEquals("inapp", again.values().get(0).getItemType());
    }
}
