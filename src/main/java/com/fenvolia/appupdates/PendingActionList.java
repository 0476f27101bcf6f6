/*
 * Ordered list of feed actions that runs only its last entry and prunes old versions.
 */
package com.fenvolia.appupdates;

import android.content.Context;

import java.util.ArrayList;

public class PendingActionList extends ArrayList<PendingAction> {
	public void runLast(Context context, int version) {
		int size = size();
		if (size>0) {
			get(size-1).execute(context);
		}
	}

	public void removeUpTo(Context context, int version) {
		// Matches are gathered first and removed afterward, because removing while iterating can
		// throw ConcurrentModificationException.
		PendingActionList toRemove = new PendingActionList();
		for (PendingAction action:this) {
			if (action.getVersion()<=version)
				toRemove.add(action);
		}
		removeAll(toRemove);
	}
}
