package com.fenvolia.reactive.rx.util;

import android.os.Handler;
import android.os.Looper;

import com.fenvolia.common.MainThreadRunner;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The threads that the Rx chains move between: Android's main thread and a background pool.
 */
public class RxUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN.post(command);
        }
    });

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }

    public static Scheduler backgroundScheduler() {
        return Schedulers.io();
    }

    /** Runs at once when called on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable runnable) {
        new MainThreadRunner().runOnMainThread(runnable);
    }

    /** A chain's start whose next steps run in the background. */
    public static Single<Boolean> startSingle() {
        return Single.just(true).observeOn(backgroundScheduler());
    }
}
