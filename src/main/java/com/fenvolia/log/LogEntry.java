package com.fenvolia.log;

import com.fenvolia.common.items.ListItem;

/**
 * One stored log line: when it was logged, the message and its tag (the category).
 */
public class LogEntry extends ListItem<LogList, LogEntry, LogItemView> {
	private long id;
	private String date;
	private String message;
	private String tag;

	/**
	 * The row's id in the LogDatabase; 0 for an entry that isn't stored.
	 */
	@Override
	public Object getItemId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
