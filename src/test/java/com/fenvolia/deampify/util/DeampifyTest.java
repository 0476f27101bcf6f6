package com.fenvolia.deampify.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvolia.common.CommonApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeampifyTest {
    @Test
    public void applicationStartsWithItsEventBusAndJobManager() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Deampify);
        assertSame(RuntimeEnvironment.getApplication(), CommonApplication.getInstance());
        assertNotNull(EventBus.getDefault());
        assertSame(CommonApplication.getDefaultJobManager(), CommonApplication.getInstance().getJobManager(null, "default_job_manager"));
    }
}
