package com.fenvolia.common.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolia.common.billing.BroadcastReceiverFullVersionUnlocked;
import com.fenvolia.common.billing.LiteChecker;

/**
 * Started when a purchase check finds the full version bought: checks the stored unlock and, when
 * the app is unlocked, tells BroadcastReceiverFullVersionUnlocked, which announces it once.
 */
public class ServiceCheckLicense extends Service {

	public static void start(Context context) {
		context.startService(new Intent(context, ServiceCheckLicense.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!LiteChecker.isNotUnlocked(this)) {
			sendBroadcast(new Intent(this, BroadcastReceiverFullVersionUnlocked.class).putExtra("islicensed", getPackageName()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
