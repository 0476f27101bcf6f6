/*
 * Receives plugin broadcasts and writes the results back onto the broadcast. processPlugin first
 * sends any extra variables as global variables, then builds a bundle of local variables and
 * stores it under the VARIABLES key of the result extras. Each result write goes through
 * pendingResult when that field is set, and otherwise through the receiver's own result methods.
 * The plugin factory is built lazily from the application context saved in onReceive, so
 * getPluginFactory relies on onReceive having run first.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.Util;
import com.fenvolia.common.functions.ThrowingBiFunction;
import com.fenvolia.common8.AndroidVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * Base receiver for plugin broadcasts; subclasses supply the plugin factory through
 * createPluginFactory and may add extra or result variables.
 */
public abstract class BroadcastReceiverTasker<TIntent extends TaskerIntentBase> extends BroadcastReceiver {
    /**
     * Cached by getPluginFactory and null until the first request.
     */
    private PluginFactory<TIntent> pluginFactory;

    protected Context applicationContext;

    @Override
    @TargetApi(11)
    public void onReceive(final Context context, final Intent intent) {
        // Kept so that getPluginFactory can build the factory later with a context that outlives
        // this broadcast.
        applicationContext = context.getApplicationContext();
        if (AndroidVersion.isAtLeast(11)) {
        }
    }

    /**
     * When non-null, finish, applyResultCode and setResultVariables act on this pending result
     * instead of the receiver's own result state.
     */
    protected PendingResult pendingResult;

    @TargetApi(11)
    public void finish() {
        if (pendingResult != null)
            pendingResult.finish();
    }

    @TargetApi(11)
    public void applyResultCode(int resultCode) {
        if (pendingResult != null)
            pendingResult.setResultCode(resultCode);
        else
            setResultCode(resultCode);
    }

    @TargetApi(11)
    public void setResultVariables(Bundle resultVariables) {
        // A null bundle leaves the result extras untouched, so nothing is written when there are
        // no variables.
        if (resultVariables != null) {
            if (pendingResult != null)
                pendingResult.getResultExtras(true).putBundle("net.dinglisch.android.tasker.extras.VARIABLES", resultVariables);
            else
                getResultExtras(true).putBundle("net.dinglisch.android.tasker.extras.VARIABLES", resultVariables);
        }
    }

    protected abstract PluginFactory<TIntent> createPluginFactory(Context context);

    protected PluginFactory<TIntent> getPluginFactory() {
        // If this runs before onReceive, applicationContext is still null and is passed to
        // createPluginFactory as null.
        if (pluginFactory == null)
            pluginFactory = createPluginFactory(applicationContext);
        return pluginFactory;
    }

    @TargetApi(11)
    public void processPlugin(Context context, TaskerIntentBase taskerIntent) {
        // Global variables are sent before the local result bundle is set.
        sendGlobalVariables(context, taskerIntent);
        setResultVariables(createResultBundle(context, taskerIntent));
    }

    /**
     * Copies the creator's map into a Bundle whose keys are the names prefixed with "%", so
     * {"count":"3"} becomes "%count" -> "3". The method returns null when the map is null or
     * empty, or when the creator throws. When allowEmptyValues is false, entries with a null value
     * or a null or empty name are skipped, but the Bundle is still returned even if every entry
     * was skipped. When it is true, every entry is copied, and a null name becomes the key
     * "%null".
     */
    public static Bundle buildResultBundle(Context context, Intent taskerIntent, ThrowingBiFunction<Context, Intent, HashMap<String,String>> creator, boolean allowEmptyValues) {
        Bundle ret = null;
        try {
            HashMap<String,String> vars = creator.apply(context, taskerIntent);
            if (vars != null && vars.size() > 0) {
                ret = new Bundle();
                for (Map.Entry<String, String> var : vars.entrySet()) {
                    String name = var.getKey();
                    String value = var.getValue();
                    if (allowEmptyValues || (value != null && name != null && !name.equals("")))
                        ret.putString("%" + name, value);
                }
            }
        } catch (Exception e) {
            // The exception is reported through Util and the caller gets null instead of a partly
            // filled bundle.
            Util.handleException(context, e);
            ret = null;
        }
        return ret;
    }

    protected Bundle createResultBundle(Context context, TaskerIntentBase taskerIntent) {
        // The lambda ignores its own arguments and uses the outer context and taskerIntent.
        return buildResultBundle(context, taskerIntent, (ctx, data) -> {
            return collectLocalVariables(context, taskerIntent);
        }, allowEmptyValues());
    }

    /**
     * Subclasses return true to keep entries whose value is null or whose name is empty.
     */
    protected boolean allowEmptyValues() {
        return false;
    }

    private void sendGlobalVariables(Context context, TaskerIntentBase taskerIntent) {
        HashMap<String, String> varsMore = getExtraVariables(context, taskerIntent);
        if (varsMore != null)
            TaskerHelper.sendGlobalVars(context, varsMore);
    }

    /**
     * Returning null, the default, means sendGlobalVariables sends nothing.
     */
    protected HashMap<String, String> getExtraVariables(Context context, TaskerIntentBase taskerIntent) {
        return null;
    }

    /**
     * The map is filled by the intent's own fillLocalVarsAndValues, so subclasses decide which
     * local variables appear.
     */
    private HashMap<String,String> collectLocalVariables(Context context, TaskerIntentBase taskerIntent) {
        HashMap<String,String> ret = new HashMap<>();
        taskerIntent.fillLocalVarsAndValues(ret);
        return ret;
    }
}
