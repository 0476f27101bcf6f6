/*
 * Renders one LogEntry row from the control_log layout, showing its date and message but not its
 * tag. Tapping the row shares the message, with the app name in the subject. Each bind replaces
 * the click listener, so a tap shares whichever entry was bound last.
 */
package com.fenvolia.log;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.view.ItemAdapter;
import com.fenvolia.common.views.ItemView;

public class LogItemView extends ItemView<LogEntry, LogList, LogItemView> {

	public LogItemView(Activity context, LogEntry item, ItemAdapter<LogList, LogEntry> adapter) {
		super(context, item, adapter);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.control_log;
	}

	@Override
	public void bind(LogEntry entry) {
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.shareText(activity, "Sharing Log", Util.getAppName() + " Log", entry.getMessage());
			}
		});
		TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
		TextView textViewMessage = (TextView) findViewById(R.id.textViewMessage);
		textViewDate.setText(entry.getDate());
		textViewMessage.setText(entry.getMessage());
	}

}
