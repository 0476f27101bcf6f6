/*
 * Implements a condition plugin that checks the text of the last message held by a
 * ConditionPluginManager against a configured command filter. Each check can be exact,
 * case-insensitive or regex, and its outcome is logged. When the condition supplies variables, the
 * same message feeds two things: command variables derived from the filter match, and the message
 * parameters, mapped onto a configured list of variable names. Every setting is read through
 * getTaskerValue under the keys registered in addKeysToList.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common8.CachedValue;
import com.fenvolia.log.ActivityLogTabs;

import java.util.ArrayList;
import java.util.HashMap;

public class IntentCommand extends IntentTaskerConditionPlugin {
    @Override
    protected CachedValue getValueSource() {
        // The parent's fillLocalVarsAndValues and getCurrentValue use the same manager that
        // matching uses.
        return getCommandLookup();
    }

    public IntentCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public IntentCommand(Context context) {
        super(context);
    }

    @Override
    protected boolean isNsrDeprecated() {
        return true;
    }

    @Override
    protected boolean isLocalVariableSupported() {
        return true;
    }

    @Override
    protected String getVarNamePrefix() {
        return getString(R.string.config_Var_Prefix);
    }

    @Override
    public boolean matches() {
        boolean result = false;
        String command = null;
        ConditionPluginManager commandLookup = getCommandLookup();
        // If the manager, its last message or that message's text is missing, result stays false
        // and command stays null, but the log line is still written.
        if (commandLookup != null && commandLookup.getLastMessage() != null && commandLookup.getLastMessage().getText() != null) {
             command = commandLookup.getLastMessage().getText();
            // fillLocalVarsAndValues passes the same literal to Util.fillCommandVariables together
            // with the same three flags.
            result = Util.matchesCommand(this.context, command, getCommand(), "5!#!NIDA", isExact(), isCaseInsensitive(), isRegex());
        }
        // When no message text was found, String.format renders the command as 'null'.
        ActivityLogTabs.logIfConfigured(this.context, String.format("'%s' matches '%s': %s", command, getCommand(), result), true, R.string.config_system_logs, "Command Match");
        return result;
    }

    @Override
    protected Class<?> getConfigActivity() {
        return CommandPreferenceFragment.class;
    }

    @Override
    protected void appendToStringBlurb(StringBuilder sb) {
        super.appendToStringBlurb(sb);
        appendIfNotNull(sb, "Command Filter", getCommand());
        appendIfNotNull(sb, context.getString(R.string.filter_CaseInsensitive), isCaseInsensitive());
        appendIfNotNull(sb, context.getString(R.string.filter_Exact), isExact());
        appendIfNotNull(sb, context.getString(R.string.filter_regex), isRegex());
        appendIfNotNull(sb, getString(R.string.variablenames), getVariableNames());
        appendIfNotNull(sb, getString(R.string.variablearray), getVariableArray());
    }

    @Override
    protected void addKeysToList() {
        super.addKeysToList();
        // These keys must stay in step with the getters below, which read the same resource ids.
        addStringKey(R.string.config_Command);
        addBooleanKey(R.string.config_CommandCaseInsensitive);
        addBooleanKey(R.string.config_CommandExact);
        addBooleanKey(R.string.config_CommandRegex);
        addStringKey(R.string.config_VariableNames);
        addBooleanKey(R.string.config_VariableArray);
    }

    public Boolean getVariableArray() {
        // Every boolean setting here defaults to false when it is not configured.
        return getTaskerValue(R.string.config_VariableArray, false);
    }

    public String getVariableNames() {
        return getTaskerValue(R.string.config_VariableNames);
    }
    public String getCommand() {
        return getTaskerValue(R.string.config_Command);
    }
    protected ConditionPluginManager getCommandLookup() {
        return ConditionPluginManager.getForPlugin(this.context, this);
    }
    public Boolean isCaseInsensitive() {
        return getTaskerValue(R.string.config_CommandCaseInsensitive, false);
    }
    public Boolean isExact() {
        return getTaskerValue(R.string.config_CommandExact, false);
    }
    public Boolean isRegex() {
        return getTaskerValue(R.string.config_CommandRegex, false);
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> localVarsValues) {
        super.fillLocalVarsAndValues(localVarsValues);
        ConditionPluginManager commandLookup = getCommandLookup();
        // This is the same guard as in matches, so without message text only the parent's
        // variables are added.
        if (commandLookup == null || commandLookup.getLastMessage() == null || commandLookup.getLastMessage().getText() == null)
            return;
        ReceivedMessageSender fullMessage = commandLookup.getLastMessage();
        String command = fullMessage.getText();
        Util.fillCommandVariables(this.context, command, getCommand(), "5!#!NIDA", isExact(), isCaseInsensitive(), isRegex(), localVarsValues);
        // Parameter values are mapped onto names only when a names string is configured, and the
        // whole parameter list is passed in message order.
        if (getVariableNames() != null)
            IntentTaskerActionPlugin.setVarsAndValuesFromNamesAndValues(localVarsValues, getVariableNameList(), fullMessage.getParameters().getValues(), getVariableArray());
    }

    /**
     * The configured names string is split by Util.splitToList into the ordered list used for
     * parameter mapping.
     */
    public ArrayList<String> getVariableNameList() {
        return Util.splitToList(getVariableNames());
    }
}
