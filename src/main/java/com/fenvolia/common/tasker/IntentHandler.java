/*
 * handleIntent accepts an intent and takes no action with it.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;

public class IntentHandler {

	public void handleIntent(Intent intent) {
		
	}

}
