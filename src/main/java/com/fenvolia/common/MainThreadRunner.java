package com.fenvolia.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs code on the main thread: at once when called there, else posted to it. With
 * setWaitForCompletion(true) a call from another thread returns only after the code has run.
 */
public class MainThreadRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean waitForCompletion;

    public MainThreadRunner setWaitForCompletion(boolean waitForCompletion) {
        this.waitForCompletion = waitForCompletion;
        return this;
    }

    public void runOnMainThread(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        if (!waitForCompletion) {
            handler.post(runnable);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
