/*
 * Answers a compatibility query by broadcasting back this app's package name and whether it is
 * unlocked, limited to receivers that hold the named permission. The unlock flag is the inverse of
 * a lite check chosen from string resources.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.ResourceIds;

public class QueryCompatibilityAction extends BroadcastReceiverAutoAppsAction<QueryCompatibilityArgs> {
    public QueryCompatibilityAction(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_QUERY_COMPATIBILITY";
    }

    @Override
    protected void handleResponse(Intent intent) {
        Intent responseIntent = new Intent("com.fenvolia.autoapps.ACTION_RESPONSE_COMPATIBILITY");
        responseIntent.putExtra("com.fenvolia.autoapps.EXTRA_PACKAGE_NAME", context.getPackageName());

        String public_key = context.getString(ResourceIds.Strings.public_key);
        String other_package = context.getString(ResourceIds.Strings.other_package);
        String other_package_public_key = context.getString(ResourceIds.Strings.other_package_public_key);
        String isLiteClass = context.getString(ResourceIds.Strings.is_lite_class);
        boolean isLite;
        // An app may name its own checker class; otherwise the billing keys decide
        if (!"".equals(isLiteClass)) {
            // Starts as lite, so a named class that cannot be found, accessed or created leaves
            // the app locked.
            isLite = true;
            try {
                Class<?> aClass = Class.forName(isLiteClass);
                // The named class needs a public no-argument constructor and must implement
                // LiteChecker.
                LiteChecker object = (LiteChecker) aClass.newInstance();
                isLite = object.isLite(context);
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {

            }
        } else {
            // Without a public key, the billing check is skipped and the app counts as lite.
            if (!"".equals(public_key)) {
                isLite = com.fenvolia.common.billing.LiteChecker.checkLite(context, true, public_key, other_package, other_package_public_key);
            } else {
                isLite = true;
            }
        }


        // Example: an isLite of true sends EXTRA_IS_UNLOCKED as false.
        responseIntent.putExtra("com.fenvolia.autoapps.EXTRA_IS_UNLOCKED", !isLite);
        // Only receivers that hold this permission get the reply.
        context.sendBroadcast(responseIntent, "com.fenvolia.permission.CHECK_FENVOLIA_LICENSE");
    }

    @Override
    public void putExtras(Intent intent, QueryCompatibilityArgs args) {

    }

    @Override
    protected Direction getDirection() {
        return Direction.AutoAppsToApp;
    }
}
