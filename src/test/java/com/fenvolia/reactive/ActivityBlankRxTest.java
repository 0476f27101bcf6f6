/*
 * Subscribes to ActivityBlankRx.launch() twice before letting the device run. It checks that each
 * subscription emits exactly one activity, that the two are different objects, and that two
 * activities are open.
 */
package com.fenvolia.reactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class ActivityBlankRxTest {
    @Test
    public void twoLaunchesBeforeEitherOpensGetAnActivityEach() throws Exception {
        Device device = new Device();
        TestObserver<ActivityBlankRx> first = ActivityBlankRx.launch().test();
        TestObserver<ActivityBlankRx> second = ActivityBlankRx.launch().test();
        // Both launches are pending before anything runs, so a shared result would show up as a
        // single activity.
        device.settle();
        assertEquals(2, device.activities().size());
        assertNotSame(first.assertValueCount(1).values().get(0), second.assertValueCount(1).values().get(0));
    }
}
