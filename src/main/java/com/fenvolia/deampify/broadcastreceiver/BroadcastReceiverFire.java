/*
 * Routes fired Tasker action broadcasts through IntentAppFactory, so the base receiver builds an
 * IntentApp for each matching intent.
 */
package com.fenvolia.deampify.broadcastreceiver;

import android.content.Context;

import com.fenvolia.common.tasker.PluginFactory;
import com.fenvolia.deampify.intent.IntentAppFactory;

public class BroadcastReceiverFire extends com.fenvolia.common.tasker.BroadcastReceiverFire {
    @Override
    protected PluginFactory getFactory(Context context) {
        return createActionFactory(context);
    }

    /**
     * Builds a new factory on each call, bound to the receiving context.
     */
    protected IntentAppFactory createActionFactory(Context context) {
        return new IntentAppFactory(context);
    }
}
