/*
 * Plugs this app's IntentAppFactory into the ActionPluginService base class and sends any error
 * that base reports to DeampifySettings.logError.
 */
package com.fenvolia.deampify.service;

import android.content.Context;

import com.fenvolia.common.tasker.ActionPluginService;
import com.fenvolia.common.tasker.PluginFactory;
import com.fenvolia.deampify.intent.IntentAppFactory;
import com.fenvolia.deampify.util.DeampifySettings;

public class ServiceLongRunningTaskerActionDeampify extends ActionPluginService {
    @Override
    protected PluginFactory createFactory(Context context) {
        return createActionFactory(context);
    }

    @Override
    protected void onError(Exception e) {
        DeampifySettings.logError(context,e);
    }

    /**
     * createFactory delegates here, so a subclass that overrides this method changes the factory
     * the service uses.
     */
    protected IntentAppFactory createActionFactory(Context context) {
        return new IntentAppFactory(context);
    }
}
