/*
 * Defines the app-settings Tasker action plugin. It names InputApp as the input type, registers
 * AppOutputProvider to run it and opens ActivityConfigApp for configuration.
 * IntentTaskerActionPluginDynamicBase adds the long-running service and the variable prefix.
 */
package com.fenvolia.deampify.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.dynamic.TaskerDynamicOutputProviders;
import com.fenvolia.deampify.activity.ActivityConfigApp;
import com.fenvolia.deampify.app.AppOutputProvider;
import com.fenvolia.deampify.app.json.InputApp;

public class IntentApp extends IntentTaskerActionPluginDynamicBase<InputApp> {
    public IntentApp(Context context) {
        super(context);
    }
    /**
     * IntentAppFactory uses this constructor to rebuild the plugin from a fired intent.
     */
    public IntentApp(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected Class<? extends InputApp> getInputClass() {
        return InputApp.class;
    }

    @Override
    protected void addOutputProviders(TaskerDynamicOutputProviders outputProviders) {
        outputProviders.add(new AppOutputProvider());
    }

    @Override
    protected Class<?> getConfigActivity() {
        return ActivityConfigApp.class;
    }
}
