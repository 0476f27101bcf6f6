/*
 * Provides the base for action plugins. fire performs the action, and by default it returns null.
 * fireBase first checks the alpha licence, and the asynchronous fire runs the synchronous fire on
 * a new thread. Helpers turn stored codes "1"/"2"/"3", or a SettingAction value, into enable,
 * disable or toggle operations. A fields-to-get list, either configured or collected from the
 * subclass's default hook, selects which Tasker variables are discovered, reported in the blurb
 * and filled from the last received update.
 */
package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.Callback;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class IntentTaskerActionPlugin extends TaskerIntentBase {
    /**
     * Parsed from the stored setting by getSelectedSettingAction. DontChange has no case in
     * handleSettingAction, so choosing it runs nothing.
     */
    public enum SettingAction {
        DontChange,
        Enable,
        Disable,
        Toggle
    }

    /**
     * Handed to getDefaultFieldsToGet(FieldCollector) so that subclasses can add default field
     * names to the list that getFields returns.
     */
    protected class FieldCollector {
        private ArrayList<String> fields = new ArrayList<>();

        public ArrayList<String> getFields() {
            return fields;
        }


    }

    public IntentTaskerActionPlugin(Context context) {
        super(context);
    }

    public IntentTaskerActionPlugin(Context context, boolean loadFromPreferences) {
        super(context, loadFromPreferences);
    }

    /**
     * Assigns values to the normalised names in order. When varsArray is true, the last name also
     * gets numbered copies of its value and of every value after it. For names [a,b] and values
     * [x,y,z], the result is a=x, b=y, b1=y, b2=z. With varsArray false, surplus values are
     * ignored.
     */
    public static void setVarsAndValuesFromNamesAndValues(HashMap<String, String> localVarsValues, ArrayList<String> varNames, ArrayList<String> varsAndValues, Boolean varsArray) {
        if (varNames == null || varNames.size() == 0 || varsAndValues == null || varsAndValues.size() == 0 || localVarsValues == null)
            return;
        int size = varNames.size();
        int currentIndex = 0;
        int arraySize = 1;
        for (String rawVarName : varNames) {
            // Once the values run out, the remaining names are left unset.
            if (currentIndex >= varsAndValues.size())
                break;
            String varName = TaskerHelper.normalizeName(rawVarName);
            localVarsValues.put(varName, varsAndValues.get(currentIndex));
            if (varsArray) {
                // the last name also receives all remaining values as an array
                if (currentIndex == size - 1)
                    for (; currentIndex<varsAndValues.size(); currentIndex++, arraySize++)
                        localVarsValues.put(varName + arraySize, varsAndValues.get(currentIndex));
            }
            currentIndex++;
        }
    }

    /**
     * An action counts as long-running when the subclass names a service class or an activity
     * class for it.
     */
    boolean isLongRunning() {
        return getLongRunningServiceClass() != null || getLongRunningActivityClass() != null;
    }

    /**
     * The plugin must have been built with an Activity context, or this cast throws
     * ClassCastException.
     */
    public Activity getActivityContext() {
        return (Activity) context;
    }

    protected Callback<TaskResult> getCallback() {
        return callback;
    }

    void setCallback(Callback<TaskResult> callback) {
        this.callback = callback;
    }

    private Callback<TaskResult> callback;

    public IntentTaskerActionPlugin(Context context, Intent intent, boolean loadFromPreferences, boolean addProOnlyPermissions, boolean addFire) {
        super(context, intent, loadFromPreferences, addProOnlyPermissions, addFire);
    }

    public IntentTaskerActionPlugin(Context context, Intent intent) {
        super(context, intent);
    }

    public IntentTaskerActionPlugin(Context context, Intent intent, boolean loadFromPreferences) {
        super(context, intent, loadFromPreferences);
    }

    public IntentTaskerActionPlugin(Context context, String data) {
        super(context, data);
    }

    public IntentTaskerActionPlugin(Intent intent) {
        super(intent);
    }

    protected TaskResult getResultLiteVersion() {
        return new TaskResult(false, "lite", "Action not ran because you're running the lite version.");
    }

    /**
     * For an unlicensed alpha, the callback receives the "asub" result at once on the calling
     * thread. Otherwise fire runs on a background thread.
     */
    public void fireBase(Callback<TaskResult> callback) {
        if (isAlpha() && !isLicensedAlpha()) {
            notifyAlphaNotSubscribed();
            callback.run(getAlphaNotSubbedResult());
        } else {
            fire(callback);
        }
    }

    /**
     * This synchronous variant returns the same "asub" result, or returns whatever fire() gives,
     * which can be null.
     */
    public TaskResult fireBase() {
        if (isAlpha() && !isLicensedAlpha()) {
            notifyAlphaNotSubscribed();
            return getAlphaNotSubbedResult();
        } else {
            return fire();
        }
    }

    private TaskResult getAlphaNotSubbedResult() {
        return new TaskResult(false, "asub", "Alpha - not subscribed");
    }

    /**
     * The callback runs on the new thread, not on the caller's thread, and a null result from
     * fire() reaches it as TaskResult(false).
     */
    public void fire(final Callback<TaskResult> callback) {
        new Thread() {
            @Override
            public void run() {
                TaskResult result = fire();
                if (result == null) result = new TaskResult(false);
                callback.run(result);
            }
        }.start();
    }

    /**
     * Subclasses override this to perform the action. The null default makes the asynchronous fire
     * report a failed TaskResult.
     */
    public TaskResult fire() {
        return null;
    }

    public Class<?> getLongRunningServiceClass() {
        return null;
    }

    public Class<?> getLongRunningActivityClass() {
        return null;
    }

    /**
     * "1" stores true, "2" stores false and "3" inverts the stored preference, which is read as
     * false when absent. Any other string, or null, leaves the preference unchanged.
     */
    protected void changeBooleanSetting(String booleanSetting, int prefKey) {
        if (booleanSetting != null) {
            if (booleanSetting.equals("1"))
                SharedPrefs.putBooleanRes(this.context, prefKey, true);
            else if (booleanSetting.equals("2"))
                SharedPrefs.putBooleanRes(this.context, prefKey, false);
            else if (booleanSetting.equals("3"))
                SharedPrefs.putBooleanRes(this.context, prefKey, !SharedPrefs.getBooleanResOr(this.context, prefKey, false));
        }
    }

    /**
     * Uses the same codes as changeBooleanSetting but only computes a value: "3" inverts the given
     * currentValue, and null means leave the setting unchanged.
     */
    protected Boolean getBooleanSetting(String booleanSetting, boolean currentValue) {
        if (booleanSetting != null) {
            if (booleanSetting.equals("1"))
                return true;
            if (booleanSetting.equals("2"))
                return false;
            if (booleanSetting.equals("3"))
                return !currentValue;
        }
        return null;
    }

    protected Boolean getBooleanSetting(int booleanSettingResId, boolean currentValue) {
        return getBooleanSetting(getTaskerValue(booleanSettingResId), currentValue);
    }

    /**
     * Finds the stored value in the values array and returns the label at the matching position of
     * the parallel entries array.
     */
    protected String getSelectedBooleanSetting(int resId) {
        String settingFromValue = getTaskerValue(resId);
        return getEntryFromListValue(R.array.config_unchangedenabledisable_values, R.array.config_unchangedenabledisable_entries, settingFromValue);
    }

    protected SettingAction getSelectedSettingAction(int resId) {
        String settingFromValue = getTaskerValue(resId);
        return Util.getEnumFromString(settingFromValue, SettingAction.class);
    }

    //used upon resuming the activity
    public void onActivityResume() {

    }

    public void getDefaultFieldsToGet(FieldCollector collector) {

    }

    /**
     * The current preference value is read first so that Toggle can invert it, with true going to
     * the disable runnable.
     */
    protected void handleCheckboxPreferenceSettingAction(int settingActionResId, final int prefKey) {
        boolean currentValue = SharedPrefs.getBooleanRes(this.context, prefKey);
        handleSettingAction(getSelectedSettingAction(settingActionResId), currentValue, new Runnable() {
            @Override
            public void run() {
                SharedPrefs.putBooleanRes(context, prefKey, true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                SharedPrefs.putBooleanRes(context, prefKey, false);
            }
        });
    }

    protected void handleSettingAction(int settingActionResId, boolean currentValue, Runnable run, Runnable stop) {
        handleSettingAction(getSelectedSettingAction(settingActionResId), currentValue, run, stop);

    }

    protected void handleSettingAction(SettingAction action, boolean currentValue, Runnable run, Runnable stop) {
        // A missing setting, like DontChange, runs neither runnable.
        if (action == null) return;
        switch (action) {
            case Enable:
                run.run();
                break;
            case Disable:
                stop.run();
                break;
            case Toggle:
                if (currentValue)
                    stop.run();
                else
                    run.run();
                break;

        }

    }

    protected void changeBooleanSetting(int booleanSettingResId, int prefKey) {
        changeBooleanSetting(getTaskerValue(booleanSettingResId), prefKey);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public int isOrderedBroadcastRequired() {
        return -1000;
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> localVarsValues) {
        super.fillLocalVarsAndValues(localVarsValues);
        // Extra variables are added only when the subclass supplies a last update, and the default
        // supplies none.
        Object lastReceivedUpdate = getLastReceivedUpdate();
        if (lastReceivedUpdate != null) {
            // Passes the selected field names, which are null when no field is selected.
            HashMap<String, String> varsAndValues = getLocalVarAndValues(context, getVarNamePrefix(), lastReceivedUpdate, getOnlyAddTheseTaskerVariables());
            localVarsValues.putAll(varsAndValues);
            TextReport properties = getProperties();
            if (properties != null) {
                Class<? extends TextReport> propertiesClass = properties.getClass();
                // A properties object that implements VariableUpdater is applied after the
                // standard values, so it can add or overwrite entries.
                if (VariableUpdater.class.isAssignableFrom(propertiesClass)) {
                    ((VariableUpdater) properties).fillValues(localVarsValues, lastReceivedUpdate);
                }
            }


        }
    }

    protected Object getLastReceivedUpdate() {
        return null;
    }

    @Override
    public ArrayList<String> getFieldsToGet() {
        ArrayList<String> fieldsToGet = getTaskerValueArrayList(R.string.config_FieldsToGet);
        // A missing or empty configured list falls back to the subclass defaults, so the result is
        // never null.
        return fieldsToGet == null || fieldsToGet.size() == 0 ? getDefaultFieldsToGet() : fieldsToGet;
    }

    public ArrayList<String> getFieldsToGet(int fieldsResid) {
        ArrayList<String> fieldsToGet = getTaskerValueArrayList(fieldsResid);
        // Unlike the no-argument version, this one returns an empty list instead of defaults when
        // nothing is configured.
        return fieldsToGet == null || fieldsToGet.size() == 0 ? new ArrayList<String>() : fieldsToGet;
    }

    private ArrayList<String> getDefaultFieldsToGet() {
        FieldCollector fields = new FieldCollector();
        getDefaultFieldsToGet(fields);
        return fields.getFields();
    }

    @Override
    protected void fillDefaultValues(ArrayList<DefaultValue> values) {
        super.fillDefaultValues(values);
        ArrayList<String> fields = getDefaultFieldsToGet();
        // Records a default only when the subclass provides at least one default field.
        if (fields.size() > 0)
            values.add(new DefaultValue(getString(R.string.config_FieldsToGet), fields.toArray(new String[fields.size()])));
    }

    @Override
    public void setFieldsToGet(ArrayList<String> fieldsToGet) {
        setTaskerValue(R.string.config_FieldsToGet, fieldsToGet);
    }

    private ArrayList<TaskerVariableInfo> taskerVariables;

    @Override
    public ArrayList<TaskerVariableInfo> getTaskerVariables() {
        // Built once from the last update at the time of the first call and then reused.
        if (taskerVariables == null)
            taskerVariables = BroadcastReceiverQuery.getTaskerVariables(this.context, getVarNamePrefix(), getLastReceivedUpdate(), true);
        return taskerVariables;
    }

    @Override
    public ArrayList<TaskerVariableInfo> getSelectedTaskerVariables() {
        return getSelectedTaskerVariables(getFieldsToGet());
    }

    public ArrayList<TaskerVariableInfo> getSelectedTaskerVariables(final int fieldsResId) {
        return getSelectedTaskerVariables(getFieldsToGet(fieldsResId));
    }

    public ArrayList<TaskerVariableInfo> getSelectedTaskerVariables(final ArrayList<String> fieldsToGet) {
        ArrayList<TaskerVariableInfo> ret = new ArrayList<>();
        for (TaskerVariableInfo ti : getTaskerVariables()) {
            // Filters by name, keeping the order of getTaskerVariables rather than the order of
            // fieldsToGet.
            if (fieldsToGet.contains(ti.getName()))
                ret.add(ti);
        }
        return ret;
    }

    public String getFieldsToGetEntry(final int fieldsResId) {
        return getFieldsToGetEntry(getSelectedTaskerVariables(fieldsResId));
    }

    public String getFieldsToGetEntry(ArrayList<TaskerVariableInfo> fields) {
        // Labels are joined with ", ".
        StringBuilder sb = new StringBuilder();
        for (TaskerVariableInfo ti : fields) {
            String label = ti.getLabel();
            if (sb.length() > 0) sb.append(", ");
            sb.append(label);
        }
        return sb.toString();
    }

    @Override
    public String getFieldsToGetEntry() {
        return getFieldsToGetEntry(getSelectedTaskerVariables());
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
        // Subclasses can return false from hasFieldsToGet so that the fields key is never
        // registered.
        if (hasFieldsToGet())
            addSetKey(R.string.config_FieldsToGet);
    }

    protected boolean hasFieldsToGet() {
        return true;
    }
}
