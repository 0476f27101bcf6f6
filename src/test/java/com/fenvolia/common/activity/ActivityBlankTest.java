/*
 * Launches ActivityBlank with the keep-screen-on flag from a worker thread, because the launch
 * call returns the created activity, and that activity exists only once the test builds it. The
 * test polls the application for the start intent, builds the activity from that intent, runs the
 * main looper, and then expects the launcher to return the same instance with the flag set on its
 * window.
 */
package com.fenvolia.common.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityBlankTest {
    @Test
    public void theWindowFlagsAskedForAreAddedToTheBlankScreensWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        Future<ActivityBlank> launch = Executors.newSingleThreadExecutor().submit(() -> ActivityBlank.launchWithOptions(app, true, null, keepOn));
        Intent started = null;
        // Polls for up to 200 rounds of 10 ms, about 2 s, for the intent that launchWithOptions
        // starts.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(10);
            started = shadowOf(app).getNextStartedActivity();
        }
        ActivityBlank blank = Robolectric.buildActivity(ActivityBlank.class, started).setup().get();
        // Runs pending main-thread work so that the launch can complete before its future is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(blank, launch.get(5, TimeUnit.SECONDS));
        assertTrue((blank.getWindow().getAttributes().flags & keepOn) != 0);
    }
}
