/*
 * Stores a license answer received by broadcast in shared preferences and, when the answer is
 * positive, notifies the rest of the app. It can also address such an answer to another package's
 * receiver.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvolia.common.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

public class LicenseResponseAction extends BroadcastReceiverAutoAppsAction<LicenseResponseArgs> {
    public LicenseResponseAction(Context context) {
        super(context);
    }

    public static boolean isLicensed(Context context) {
        // Stays false until an answer has been stored.
        return SharedPrefs.getBooleanOr(context, "com.fenvolia.autoapps.EXTRA_IS_LICENSED", false );
    }

    public static void setLicensed(Context context, boolean licensed) {
        SharedPrefs.putBoolean(context, "com.fenvolia.autoapps.EXTRA_IS_LICENSED", licensed);
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE";
    }

    @Override
    protected void handleResponse(Intent intent) {
        // A missing extra reads as not licensed, and that false overwrites any earlier stored
        // value.
        boolean isLicensed = intent.getBooleanExtra("com.fenvolia.autoapps.EXTRA_IS_LICENSED", false);
        setLicensed(context, isLicensed);
        // Only a positive answer notifies, both to EventBus subscribers and through a local
        // broadcast with action islicensed. A negative answer is only stored and logged.
        if (isLicensed) {
            EventBus.getDefault().post(new LicenseEvent());
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("islicensed"));
        }
        log("Got License response from AutoApps. Is licensed: " + isLicensed);
    }

    @Override
    public void putExtras(Intent intent, LicenseResponseArgs args) {
        intent.setComponent(new ComponentName(args.packageName, BroadcastReceiverAutoApps.class.getName()));
        intent.putExtra("com.fenvolia.autoapps.EXTRA_IS_LICENSED", args.isLicensed);
    }


    @Override
    protected Direction getDirection() {
        return Direction.AutoAppsToApp;
    }
}
