package com.fenvolia.common.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

/**
 * A job of the app's JobManager that tells the app about its outcome through the default EventBus.
 */
public abstract class BaseJob extends Job {
    protected BaseJob(Params params) {
        super(params);
    }

    protected void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
