/*
 * Exercises LiteChecker's in-app step on a fresh Device for each test. The first two tests install
 * StandIns so that purchases can be queried. The third runs without them, so only the stored
 * unlock flag can answer. refreshLite collects every answer the async refresh gives once the
 * device has settled, and the count of answers shows how often it called back.
 */
package com.fenvolia.common.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.android.vending.billing.InAppBillingService;
import com.fenvolia.common.functions.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;
import device.StandIns;

/**
 * The in-app step of the lite check against Play's billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteCheckerTest {
    private Device device;
    private Application app;

    @Before
    public void setUp() {
        device = new Device();
        app = device.app();
    }

    @After
    public void unpaid() {
        // paid is static, so it is cleared after each test.
        InAppBillingService.paid = false;
    }

    @Test
    public void inAppStepAnswersLiteAndLocksAnEarlierUnlock() throws Exception {
        // StandIns is installed in each test that needs it rather than in setUp, because the last
        // test must run without it.
        StandIns.install(device);
        // an unlock stored earlier answers at once; Play owns nothing, so the query locks it again
        LiteChecker.setFullUnlocked(app, true);
        // checkLite answers "not lite" at once from the stored unlock; the query that locks it
        // again runs only when the device settles.
        assertFalse(LiteChecker.checkLite(app, true, "key", null, null));
        device.settle();
        assertTrue(LiteChecker.isNotUnlocked(app));
        // the next check, a day later, answers lite
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 86401000L);
        assertTrue(LiteChecker.checkLite(app, true, "key", null, null));
    }

    @Test
    public void anOwnedFullVersionUnlocksAndIsAnnouncedOnce() throws Exception {
        StandIns.install(device);
        InAppBillingService.paid = true;
        // Buys while paid is true, so the purchase is recorded as owned; the next two lines then
        // remove every other way to unlock.
        device.startActivity(ActivityBuyFullVersion.createIntent(app, "key", false, 7, false));
        device.settle();
        InAppBillingService.paid = false;
        LiteChecker.setFullUnlocked(app, false);
        List<Boolean> answers = refreshLite();
        // Exactly one answer, and it says the app is not lite.
        assertEquals(Arrays.asList(false), answers);
        assertFalse(LiteChecker.isNotUnlocked(app));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // A single notification shows the unlock was announced only once.
        assertEquals(1, posted.size());
        assertEquals("Full version unlocked!", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void withoutPlaysBillingTheStoredFlagIsReported() throws Exception {
        // Without StandIns installed, the answer can come only from this stored flag.
        LiteChecker.setFullUnlocked(app, true);
        List<Boolean> answers = refreshLite();
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));
        assertFalse(LiteChecker.isNotUnlocked(app));
    }

    /** What refreshLiteAsync answers, once the app's background work is done. */
    private List<Boolean> refreshLite() throws InterruptedException {
        final List<Boolean> answers = new ArrayList<>();
        LiteChecker.refreshLiteAsync(app, "key", new Callback<Boolean>() {
            @Override
            public void run(Boolean isLite) {
                answers.add(isLite);
            }
        });
        device.settle();
        return answers;
    }
}
