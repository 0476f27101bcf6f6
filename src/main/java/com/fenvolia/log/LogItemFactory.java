/*
 * Makes the LogItemView for each LogEntry an item adapter asks for, passing it the activity, the
 * entry and the adapter.
 */
package com.fenvolia.log;

import android.app.Activity;

import com.fenvolia.common.view.ItemAdapter;
import com.fenvolia.common.views.ItemViewFactory;

public class LogItemFactory implements ItemViewFactory<LogItemView, LogEntry, LogList> {
	@Override
	public LogItemView createView(Activity activity, LogEntry entry, ItemAdapter<LogList, LogEntry> adapter) {
		return new LogItemView(activity, entry, adapter);
	}
}
