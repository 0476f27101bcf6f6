/*
 * Unchecked exception carrying a ready TaskResult, so code deep inside an action's run can stop
 * fire and have that result returned as is.
 */
package com.fenvolia.common.tasker.dynamic;

import com.fenvolia.common.tasker.TaskResult;

public class TaskerDynamicExecutionException extends RuntimeException {
	private TaskResult actionFireResult;

	public TaskerDynamicExecutionException(Exception e) {
		this.actionFireResult = new TaskResult(e);
	}

	public TaskerDynamicExecutionException(TaskResult actionFireResult) {
		this.actionFireResult = actionFireResult;
	}

	public TaskerDynamicExecutionException(String message) {
		this(new TaskResult(message));
	}

	public TaskResult getActionFireResult() {
		return actionFireResult;
	}
}
