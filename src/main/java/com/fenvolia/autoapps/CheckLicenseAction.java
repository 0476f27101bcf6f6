/*
 * Sends the license-check request, carrying this app's package name, to the fixed receiver
 * component and logs that it did so.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

public class CheckLicenseAction extends BroadcastReceiverAutoAppsAction<CheckLicenseArgs> {
    public CheckLicenseAction(Context context) {
        super(context);
    }

    @Override
    public void putExtras(Intent intent, CheckLicenseArgs args) {
        intent.putExtra("com.fenvolia.autoapps.EXTRA_PACKAGE_NAME", args.packageName);
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_CHECK_AUTOAPPS_LICENSE";
    }


    @Override
    protected void handleResponse(Intent intent) {

    }
    @Override
    public void send(CheckLicenseArgs args) {
        super.send(args);
        log("Checking license in AutoApps");
    }

    @Override
    protected Direction getDirection() {
        return Direction.AppToAutoApps;
    }
}
