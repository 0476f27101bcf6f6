/*
 * Holds the shared settings for condition plugins: NSR is marked deprecated,
 * ActivityConfigCondition opens for configuration and variable names get the "da" prefix. Here
 * matches returns false and addKeysToList adds nothing, so a subclass contributes keys or a match
 * only by overriding these.
 */
package com.fenvolia.deampify.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.deampify.activity.ActivityConfigCondition;

import java.util.HashMap;

public abstract class IntentConditionBase extends IntentTaskerConditionPlugin {
    public IntentConditionBase(Context context) {
        super(context);
    }

    public IntentConditionBase(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isNsrDeprecated() {
        return true;
    }

    @Override
    protected Class<?> getConfigActivity() {
        return ActivityConfigCondition.class;
    }

    @Override
    protected void appendToStringBlurb(StringBuilder sb) {
        super.appendToStringBlurb(sb);
    }

    @Override
    protected void addKeysToList() {
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> list) {
        super.fillLocalVarsAndValues(list);
    }

    @Override
    public boolean matches() {
        return false;
    }

    /**
     * Returns the same prefix as IntentTaskerActionPluginDynamicBase, so condition and action
     * variables share one naming prefix.
     */
    @Override
    protected String getVarNamePrefix() {
        return "da";
    }
}
