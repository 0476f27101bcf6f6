/*
 * Provides the base for condition plugins. checkCondition first checks the alpha licence and then
 * defers to the subclass's matches. A CachedValue source, when a subclass provides one, supplies
 * the current value that fills local variables and the list of available Tasker variables,
 * filtered by the configured fields. The constructors add the NSR-deprecated extra when the
 * subclass asks for it, and initFromIntent keeps the pass-through data from the incoming intent.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.R;
import com.fenvolia.common8.CachedValue;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class IntentTaskerConditionPlugin extends TaskerIntentBase {

    /**
     * Pass-through data taken from the incoming intent in initFromIntent.
     */
    private Bundle taskerExtras;
    private int messageId;

    public IntentTaskerConditionPlugin(Context context, Intent intent) {
        super(context, intent);
        // Runs from the constructor, so a subclass's isNsrDeprecated must not depend on that
        // subclass's own fields, which are not yet initialised.
        markNsrDeprecated();
    }

    public IntentTaskerConditionPlugin(Context context) {
        super(context);
        markNsrDeprecated();
    }

    public void markNsrDeprecated() {
        if (isNsrDeprecated())
            putExtra("net.dinglisch.android.tasker.EXTRA_NSR_DEPRECATED", true);
    }

    protected abstract boolean isNsrDeprecated();

    public boolean checkCondition() {
        // An unlicensed alpha reports false without calling matches.
        if (isAlpha() && !isLicensedAlpha()) {
            notifyAlphaNotSubscribed();
            return false;
        }
        return matches();
    }

    @Override
    protected void initFromIntent(Intent intent) {
        super.initFromIntent(intent);
        taskerExtras = TaskerPlugin.Event.retrievePassThroughData(intent);
    }

    public boolean matchesIntent(Intent intent) {
        return false;
    }

    public abstract boolean matches();

    protected boolean isLocalVariableSupported() {
        return false;
    }


    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> localVarsValues) {
        super.fillLocalVarsAndValues(localVarsValues);
        // Without a value source, only the parent's variables are filled.
        CachedValue source = getValueSource();
        if (source != null) {
            // The value is read once and shared between the source and any VariableUpdater, so
            // both see the same snapshot.
            Object value = getCurrentValue();
            source.putLocalVarAndValues(localVarsValues, getVarNamePrefix(), value);
            TextReport properties = getProperties();
            if (properties != null) {
                Class<? extends TextReport> propertiesClass = properties.getClass();
                if (VariableUpdater.class.isAssignableFrom(propertiesClass))
                    ((VariableUpdater)properties).fillValues(localVarsValues, value);
            }
        }
    }

    protected CachedValue getValueSource() {
        return null;
    }

    @Override
    public ArrayList<String> getFieldsToGet() {
        return getTaskerValueArrayList(R.string.config_FieldsToGet);
    }

    @Override
    public void setFieldsToGet(ArrayList<String> fieldsToGet) {
        setTaskerValue(R.string.config_FieldsToGet, fieldsToGet);
    }

    private ArrayList<TaskerVariableInfo> taskerVariables;

    @Override
    public ArrayList<TaskerVariableInfo> getTaskerVariables() {
        // Computed once from the value source and then reused.
        if (taskerVariables == null)
            taskerVariables = BroadcastReceiverQuery.getTaskerVariables(this.context, getVarNamePrefix(), getValueSource(), true);
        return taskerVariables;
    }

    public Object getCurrentValue() {
        CachedValue valueSrc = getValueSource();
        if (valueSrc != null)
            return valueSrc.getValue();
        return null;
    }

    @Override
    public ArrayList<TaskerVariableInfo> getSelectedTaskerVariables() {
        ArrayList<TaskerVariableInfo> ret = new ArrayList<>();
        for (TaskerVariableInfo ti : getTaskerVariables()) {
            // Unlike action plugins, there are no default fields here, so only configured names
            // are selected.
            if (getFieldsToGet().contains(ti.getName()))
                ret.add(ti);
        }
        return ret;
    }

    @Override
    public String getFieldsToGetEntry() {
        StringBuilder sb = new StringBuilder();
        for (TaskerVariableInfo ti : getSelectedTaskerVariables()) {
            String label = ti.getLabel();
            if (sb.length() > 0) sb.append(", ");
            sb.append(label);
        }
        return sb.toString();
    }

    @Override
    protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
        ArrayList<String> fieldsToGet = getFieldsToGet();
        // An empty selection becomes null.
        return fieldsToGet.size() == 0 ? null : fieldsToGet;
    }

    @Override
    protected void appendToStringBlurb(StringBuilder sb) {
        super.appendToStringBlurb(sb);
        appendIfNotNull(sb, "Fields To Get", getFieldsToGetEntry());
    }

    @Override
    protected void addKeysToList() {
        super.addKeysToList();
        // Registered for every condition plugin, with no per-subclass switch like the one action
        // plugins have.
        addSetKey(R.string.config_FieldsToGet);
    }

    public int getMessageId() {
        return messageId;
    }

    /**
     * Stored and returned only; the shown code does not otherwise read it.
     */
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
