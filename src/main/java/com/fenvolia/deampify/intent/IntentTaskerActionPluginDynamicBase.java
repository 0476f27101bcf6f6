/*
 * Common base for this app's dynamic Tasker actions. Each subclass runs long work in
 * ServiceLongRunningTaskerActionDeampify and names its variables with the "da" prefix; IntentApp
 * is one such subclass.
 */
package com.fenvolia.deampify.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.dynamic.IntentTaskerActionPluginDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.deampify.service.ServiceLongRunningTaskerActionDeampify;

public abstract class IntentTaskerActionPluginDynamicBase<TInput extends TaskerDynamicInput> extends IntentTaskerActionPluginDynamic<TInput> {
    public IntentTaskerActionPluginDynamicBase(Context context) {
        super(context);
    }

    public IntentTaskerActionPluginDynamicBase(Context context, Intent intent) {
        super(context, intent);
    }


    @Override
    public Class<?> getLongRunningServiceClass() {
        return ServiceLongRunningTaskerActionDeampify.class;
    }

    /**
     * Returns the same "da" prefix as IntentConditionBase.
     */
    @Override
    protected String getVarNamePrefix() {
        return "da";
    }
}
