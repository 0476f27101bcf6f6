/*
 * Base for one broadcast message type. A subclass names the action string, writes its extras, says
 * which way the message travels and handles incoming intents with that action. send builds and
 * broadcasts the intent, handleIntent matches by action for the receiver's dispatch loop, and log
 * writes to the activity log when configured.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.log.ActivityLogTabs;

public abstract class BroadcastReceiverAutoAppsAction<TArgs extends AutoAppsArgs> {

	protected Context context;
	public BroadcastReceiverAutoAppsAction(Context context) {
		this.context = context;
	}

	public abstract String getAction();

	public void send(TArgs args) {
		Intent intent = new Intent(getAction());
		putExtras(intent, args);
		// Only app-to-receiver messages are addressed to the fixed component below. The other
		// types set their own component in putExtras or go out unaddressed.
		if (getDirection() == Direction.AppToAutoApps) {
			setComponent(intent, args);
		}
		context.sendBroadcast(intent);
	}

	/**
	 * Returning true stops the receiver's search once the action string matches.
	 */
	public boolean handleIntent(Intent intent) {
		if (getAction().equals(intent.getAction())) {
			handleResponse(intent);
			return true;
		}
		return false;
	}

	public void setComponent(Intent intent, TArgs args) {
		intent.setComponent(new ComponentName("com.fenvolia.autoappshub", "com.fenvolia.autoappshub.broadcastreceiver.BroadcastReceiverAutoApps"));
	}

	public abstract void putExtras(Intent intent, TArgs args);


	protected enum Direction {
		AutoAppsToApp,
		AppToAutoApps
	}
	protected abstract Direction getDirection();

	protected abstract void handleResponse(Intent intent);
	protected void log(String message) {
		ActivityLogTabs.logIfConfigured(context, message, true, ResourceIds.Strings.config_system_logs, "AutoApps");
	}
}
