/*
 * Keeps the app's lite-versus-unlocked status in shared preferences and refreshes it from several
 * sources. checkLite caches its verdict and rechecks AutoApps licensing, then optionally the
 * in-app purchase state and an unlock key, each consulted only while still lite. In-app checks
 * create a BillingHelper whose listeners store the purchase result under the full-unlock key and
 * report it through a callback. Trial status comes from a stored first-time timestamp plus a
 * number of days.
 */
package com.fenvolia.common.billing;

import android.content.Context;
import android.text.format.Time;

import com.fenvolia.autoapps.BroadcastReceiverAutoApps;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.log.ActivityLogTabs;

public class LiteChecker {
	public static String fullUnlockKey = "isfull";
	private static String transactionRestoredKey = "transrestored";
	public synchronized static boolean isLite(Context context) {
		return checkLite(context, false, null,null,null);
	}
	
	public synchronized static boolean checkLite(Context context,boolean checkinApp,String publicKey, String unlockKey, String unlockKeyData) {
		// Defaults to lite when nothing is cached.
		boolean isLite = SharedPrefs.getBooleanOr(context, "liteCached", true);
		// Re-check every 10 seconds while lite, otherwise once a day
		boolean mustRunCheck =SharedPrefs.isSecondsPast(context, "liteCheckingBaby", isLite?10:86400,false,false);
		if (mustRunCheck) {
			boolean isNotFreeVersion = !BroadcastReceiverAutoApps.isLicensed(context);
			isLite = isNotFreeVersion;
			ActivityLogTabs.logLicensing(context, "Lite from AutoApps: " + isLite);
			if (isLite && checkinApp) {
				isLite = refreshLiteInApp(context, publicKey);
				ActivityLogTabs.logLicensing(context, "Lite from In-App: " + isLite);
			}
			if (isLite && unlockKey != null) {
				isLite = !Util.isUnlockKeyLicensed(context, unlockKey, false, unlockKeyData); 
				ActivityLogTabs.logLicensing(context, "Lite from Unlock Key: " + isLite);
			}
			// A forced-lite setting overrides an unlocked verdict without caching it or resetting
			// the check time.
			if (!isLite && Util.isLiteForced(context))
				isLite = true;	
			else {
				SharedPrefs.putBoolean(context, "liteCached", isLite);
				SharedPrefs.setTimeToNow(context, "liteCheckingBaby");
			}			
		}
		return isLite;
	}
	
	
	static boolean isNotUnlockedStored(Context context) {
		return !SharedPrefs.getBoolean2(context,fullUnlockKey);
	}
	
	public static boolean isNotUnlocked(Context context) {
		return !SharedPrefs.getBoolean2(context,fullUnlockKey);
	}


	
	public static boolean refreshLiteInApp(Context context, String publicKey) {
		queryPurchases(context,publicKey,null);
		return isNotUnlockedStored(context);
	}	
	public static boolean refreshLiteAsync(Context context, String publicKey, Callback<Boolean> callback) {
		queryPurchases(context,publicKey,callback);
		return !SharedPrefs.getBoolean2(context,fullUnlockKey);
	}
	
	public static void queryPurchases(final Context context,String publicKey, final Callback<Boolean> callback){
		// Without a key no query starts, so the callback is never called.
		if (publicKey==null)
			return;
		final BillingHelper helper = new BillingHelper(context, publicKey);
		helper.setup(new LiteCheckCallback(helper, context, callback));
		
	}

	public static void setFullUnlocked(Context context, boolean full) {
		SharedPrefs.putBoolean(context, fullUnlockKey,full);
	}
	
	public static long getLocalFirstTime(Context context) {
		return SharedPrefs.getLong2(context,"localfirsttime", 0L);		
	}	
	
	public static void showLiteNotification(Context context) {
		
		new NotificationInfo(context).setNotificationKey("liteonaction").cancel();		
	}

	public static boolean isTrialActive(Context context, int numberOfTrialDays) {
		Time trialEnd = getTrialEndTime(context, numberOfTrialDays);
		boolean active = false;
		if (trialEnd != null){
			Time now = new Time();
			now.setToNow();
			// Active only strictly before the end time.
			active = now.before(trialEnd);
		}
		return active;
	}	
	
	public static String formatTime(Time time) {
		return time !=null ? time.format("%Y-%m-%d %H:%M:%S") : null;
	}
	
	public static Time getTrialEndTime(Context context, int numberOfTrialDays) {
		long firstInstalledTime = getLocalFirstTime(context);
		Time trialEnd = null;
		// Zero means no first-time value is stored, so there is no end and isTrialActive returns
		// false.
		if (firstInstalledTime ==0) {
			return null;
		}
		trialEnd = new Time();
		trialEnd.set(firstInstalledTime);
		// Adding days to monthDay and normalizing rolls over months, e.g. the 28th of January plus
		// 7 days becomes the 4th of February.
		trialEnd.monthDay += numberOfTrialDays;
		trialEnd.normalize(false);
		return trialEnd;
	}
}
