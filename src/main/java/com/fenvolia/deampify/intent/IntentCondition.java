/*
 * Defines the concrete condition plugin that IntentConditionFactory builds. Its overrides keep the
 * base behaviour, and matches always returns false, so this condition never reports a match.
 * Variable names use the "da" prefix inherited from IntentConditionBase.
 */
package com.fenvolia.deampify.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.deampify.activity.ActivityConfigCondition;

import java.util.HashMap;

public class IntentCondition extends IntentConditionBase {
    public IntentCondition(Context context) {
        super(context);
    }

    public IntentCondition(Context context, Intent intent) {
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

    /**
     * Calls the base method, which in IntentConditionBase adds no keys.
     */
    @Override
    protected void addKeysToList() {
        super.addKeysToList();
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> list) {
        super.fillLocalVarsAndValues(list);
    }

    @Override
    public boolean matches() {
        return false;
    }
}
