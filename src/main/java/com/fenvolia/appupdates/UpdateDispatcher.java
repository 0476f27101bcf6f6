/*
 * Gson-filled wrapper around the feed's action list; if the JSON has no list, both calls do
 * nothing.
 */
package com.fenvolia.appupdates;

import android.content.Context;

public class UpdateDispatcher{
	private PendingActionList actions;

	public void runLatest(Context context, int version) {
		if (actions!=null) {
			actions.runLast(context, version);
		}
	}
	public void removeUpTo(Context context, int version) {
		if (actions!=null) {
			actions.removeUpTo(context, version);
		}
	}
}
