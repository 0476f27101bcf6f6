/*
 * Stores one log message as a queued job at priority 1. The timestamp is taken in the constructor,
 * so the stored time is when the message was logged, not when the job ran. After the insert it
 * posts a NewLogEvent, which makes an open log screen reload. Failed runs are retried with
 * exponential backoff, and a cancelled job reports an error.
 */
package com.fenvolia.log;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.Util;
import com.fenvolia.common.jobs.BaseJob;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InsertLogJob extends BaseJob {
	private final String message;
	private final String tag;

	public InsertLogJob(String message, String tag) {
		super(new Params(1));
		this.message = message;
		this.tag = tag;
		this.date = new Date();
	}

	@Override
	public void onAdded() {
	}

	Date date;

	@Override
	public void onRun() throws Throwable {
		// Millisecond precision in a fixed-width, largest-unit-first format, so sorting the
		// strings puts entries in time order.
		String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
		LogDatabase.getInstance(CommonApplication.getInstance())
				.insert(formattedDate, message, tag);
		postEvent(new NewLogEvent());
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		String message;
		if (throwable != null)
			message = "Couldn't insert log: "
					+ throwable.toString();
		else
			message = "Couldn't insert log";
		Util.reportError(getApplicationContext(), message);
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		// Retries every throwable, with the delay growing with runCount from a 500 ms base.
		return RetryConstraint.createExponentialBackoff(runCount, 500);
	}
}
