package com.fenvolia.log;

/**
 * Posted when a LoadLogsJob is queued.
 */
public class LogsLoadingEvent {
}
