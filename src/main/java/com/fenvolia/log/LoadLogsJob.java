/*
 * Loads the stored log lines as a queued job. Queuing posts a LogsLoadingEvent, and running reads
 * the whole LogDatabase and posts the list in a LogsLoadedEvent. A failure ends the job and
 * reports the error.
 */
package com.fenvolia.log;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.Util;
import com.fenvolia.common.jobs.BaseJob;

/**
 * Reads every line from the LogDatabase and posts them in a LogsLoadedEvent.
 */
public class LoadLogsJob extends BaseJob {

	public LoadLogsJob() {
		super(new Params(1));
	}

	@Override
	public void onAdded() {
		postEvent(new LogsLoadingEvent());
	}

	@Override
	public void onRun() throws Throwable {
		postEvent(new LogsLoadedEvent(LogDatabase.getInstance(CommonApplication.getInstance()).getLogs()));
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		Util.reportError(getApplicationContext(), "Couldn't load logs: " + throwable);
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		// CANCEL stops retries, so one failed read goes straight to onCancel and its error report.
		return RetryConstraint.CANCEL;
	}
}
