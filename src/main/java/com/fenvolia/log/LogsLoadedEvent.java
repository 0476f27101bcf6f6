/*
 * Carries the LogList that LoadLogsJob read from the LogDatabase to subscribers.
 */
package com.fenvolia.log;

public class LogsLoadedEvent {
	private final LogList logs;

	public LogsLoadedEvent(LogList logs) {
		this.logs = logs;
	}

	public LogList getLogs() {
		return logs;
	}
}
