/*
 * Answers Tasker condition queries by giving the base receiver an IntentConditionFactory, which
 * builds the condition plugin from each query intent.
 */
package com.fenvolia.deampify.broadcastreceiver;

import android.content.Context;

import com.fenvolia.common.tasker.PluginFactory;
import com.fenvolia.deampify.intent.IntentConditionFactory;

public class BroadcastReceiverQuery extends com.fenvolia.common.tasker.BroadcastReceiverQuery  {
    @Override
    protected PluginFactory getFactory(Context context) {
        return createConditionFactory(context);
    }

    /**
     * Builds a fresh factory on each call, bound to the given context.
     */
    protected IntentConditionFactory createConditionFactory(Context context) {
        return new IntentConditionFactory(context);
    }
}
