/*
 * Schedules a persisted, delayed job that cancels the notification stored under a key. The job
 * queue keeps one instance per key, and any throw cancels the job rather than retrying it.
 */
package com.fenvolia.common8;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.jobs.BaseJob;

public class NotificationJob extends BaseJob {
    private String key;

    public NotificationJob(long timeMS, String key) {
        // The delay is timeMS milliseconds from when the job is added.
        super(new Params(1000001).singleInstanceBy(key).persist().delayInMs(timeMS));
        this.key = key;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return RetryConstraint.CANCEL;
    }

    @Override
    public void onRun() throws Throwable {
        NotificationInfo.cancelNotification(CommonApplication.getInstance(), key);
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {
    }
}
