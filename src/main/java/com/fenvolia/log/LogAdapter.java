package com.fenvolia.log;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolia.common.view.ItemListAdapter;

/**
 * Shows a LogList in a ListView, one LogItemView per entry.
 */
public class LogAdapter extends ItemListAdapter<LogList, LogEntry, LogItemView> {
	public LogAdapter(Activity activity, LogList logs, LogItemFactory factory, ListView listView) {
		super(activity, logs, factory, listView);
	}
}
