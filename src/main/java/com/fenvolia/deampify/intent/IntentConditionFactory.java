package com.fenvolia.deampify.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.CommandConditionPlugin;
import com.fenvolia.common.tasker.ConditionPluginBase;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.TaskerIntentBase;

/**
 * Factory consulted by BroadcastReceiverQuery to build condition plugins from query intents.
 */
public class IntentConditionFactory extends ConditionPluginBase {
    @Override
    public TaskerIntentBase getPlugin(Intent intent) {
        return createConditionPlugin(intent);
    }

    public IntentConditionFactory(Context context) {
        super(context);
    }

    public IntentTaskerConditionPlugin createConditionPlugin(Intent intent) {
        // Else the command condition (AutoApps's commands), whose queries come to the same receiver;
        // null for any other type, and callers must handle the null.
        return IntentCondition.isOfType(context, intent, IntentCondition.class) ? new IntentCondition(context, intent) : new CommandConditionPlugin(context).createCommandPlugin(intent);
    }
}
