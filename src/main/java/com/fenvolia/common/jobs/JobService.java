package com.fenvolia.common.jobs;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.fenvolia.common.CommonApplication;

/**
 * The system's job scheduler wakes the default JobManager through this service.
 */
public class JobService extends FrameworkJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return CommonApplication.getDefaultJobManager();
    }
}
