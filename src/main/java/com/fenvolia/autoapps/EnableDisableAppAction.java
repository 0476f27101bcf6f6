/*
 * Turns this app's ActivityLaunchApp component on or off in response to an enable/disable
 * broadcast. It can also address such a broadcast to another app's receiver registered under the
 * BroadcastReceiverAutoApps class name.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class EnableDisableAppAction extends BroadcastReceiverAutoAppsAction<EnableDisableArgs> {
    public EnableDisableAppAction(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_ENABLE_DISABLE_APP";
    }
    @Override
    protected void handleResponse(Intent intent) {
        // A missing extra defaults to enabling the component.
        boolean enabled = intent.getBooleanExtra("com.fenvolia.autoapps.EXTRA_ENABLE_DISABLE", true);
        setComponentEnabled(context, new ComponentName(context.getPackageName(), ActivityLaunchApp.class.getName()), enabled);
    }

    @Override
    public void putExtras(Intent intent, EnableDisableArgs args) {
        // Targets the resolved package of the given app, which may be its lite package.
        intent.setComponent(new ComponentName(args.appInfo.getPackageName(), BroadcastReceiverAutoApps.class.getName()));
        intent.putExtra("com.fenvolia.autoapps.EXTRA_ENABLE_DISABLE", args.enabled);
    }

    public static void setComponentEnabled(Context context, ComponentName componentName, boolean enable) {
        PackageManager p = context.getPackageManager();
        int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP keeps the app's process running after the state change.
        p.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
    }

    @Override
    protected Direction getDirection() {
        return Direction.AutoAppsToApp;
    }
}
