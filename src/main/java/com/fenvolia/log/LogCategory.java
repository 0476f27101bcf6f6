/*
 * Groups log entries under one name, taken from the tag of the entry it is built with. addEntry
 * appends without checking the tag.
 */
package com.fenvolia.log;

/**
 * The entries of one tag.
 */
public class LogCategory {
	private final String name;
	private final LogList logs = new LogList();

	public LogCategory(LogEntry entry) {
		this.name = entry.getTag();
		addEntry(entry);
	}

	public String getName() {
		return name;
	}

	public void addEntry(LogEntry entry) {
		logs.add(entry);
	}

	public LogList getLogs() {
		return logs;
	}
}
