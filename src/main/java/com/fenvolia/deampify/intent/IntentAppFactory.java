/*
 * Turns a fired action intent into the plugin that handles it, and BroadcastReceiverFire uses it
 * for that.
 */
package com.fenvolia.deampify.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.ActionPluginBase;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.TaskerIntentBase;

public class IntentAppFactory extends ActionPluginBase {
    @Override
    public TaskerIntentBase getPlugin(Intent intent) {
        return createActionPlugin(intent);
    }

    public IntentAppFactory(Context context) {
        super(context);
    }

    /**
     * Returns an IntentApp when the intent is of that type and null otherwise, so callers of
     * getPlugin must handle null. The context comes from ActionPluginBase.
     */
    public IntentTaskerActionPlugin createActionPlugin(Intent intent) {
        return IntentApp.isOfType(context, intent, IntentApp.class) ? new IntentApp(context, intent) : null;
    }
}
