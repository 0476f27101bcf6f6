/*
 * Reacts to a broadcast that names this app's package in its "islicensed" extra. It shows a toast
 * and a notification one time only, records that in shared preferences and then calls an
 * overridable hook.
 */
package com.fenvolia.common.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;

public class BroadcastReceiverFullVersionUnlocked extends BroadcastReceiver {
	
	/**
	 * Preference key that marks the unlock notice as already shown; once it is true, later
	 * broadcasts are ignored.
	 */
	private static String showFullNotKey="showfullnot";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.hasExtra("islicensed") && intent.getStringExtra("islicensed").equals(context.getPackageName()) && !SharedPrefs.getBoolean2(context,showFullNotKey)){
			Toast.makeText(context, "You are now running the full version!", Toast.LENGTH_LONG).show();
			Util.showNotification(context, ResourceIds.Drawables.ic_launcher, "Full version unlocked!", "You are now running the full version. Enjoy!");
			SharedPrefs.putBoolean(context,showFullNotKey,true);
			onUnlocked(context);
		}
	}

	/**
	 * Empty hook that subclasses can override to act on the unlock after the notice has been
	 * shown.
	 */
	protected void onUnlocked(Context context) {}

}
