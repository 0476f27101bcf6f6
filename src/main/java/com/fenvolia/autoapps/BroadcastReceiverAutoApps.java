/*
 * Receives broadcasts and hands each intent to a lazily built, process-wide list of actions until
 * one of them claims it. The list is created once under the class lock and holds the three
 * built-in actions plus any a subclass adds through addActions. isLicensed sends a license check
 * and returns the stored flag.
 */
package com.fenvolia.autoapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Util;
import com.fenvolia.common.functions.ThrowingFunction;

public class BroadcastReceiverAutoApps extends BroadcastReceiver {

    private static ActionList actions = null;

    /**
     * Hook for subclasses. It runs only while the shared list is first built, so actions added
     * here stay for the life of the process.
     */
    protected void addActions(Context context, ActionList actions) {
    }

    /**
     * This only sends the check; the answer arrives later as a broadcast that
     * LicenseResponseAction stores. The returned value is therefore whatever was stored before, or
     * false if nothing was.
     */
    public static boolean isLicensed(Context context) {
        CheckLicenseArgs args = new CheckLicenseArgs(context.getPackageName());
        new CheckLicenseAction(context).send(args);
        return LicenseResponseAction.isLicensed(context);
    }

    /**
     * Builds the list only on the first call, and later calls ignore the supplied function. If
     * populating throws, the error is reported and the partly filled list is kept as the cached
     * one.
     */
    private static synchronized ActionList loadActions(Context context, ThrowingFunction<ActionList, ActionList> addActions) {
        if (actions == null) {
            actions = new ActionList();
            try {
                addActions.call(actions);
            } catch (Exception e) {
                Util.handleException(context, e);
            }
        }
        return actions;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The first action that handles the intent ends the search
        for (BroadcastReceiverAutoAppsAction action: loadActions( context, new ThrowingFunction<ActionList, ActionList>() {
            @Override
            public ActionList call(ActionList actions) throws Exception {
                actions.add(new EnableDisableAppAction(context));
                actions.add(new LicenseResponseAction(context));
                actions.add(new QueryCompatibilityAction(context));
                addActions(context, actions);
                return actions;
            }
        }
        )) {
            // Actions match on the intent's action string, so the order only matters when two
            // actions share one.
            if (action.handleIntent(intent)) {
                break;
            }
        }
    }
}
