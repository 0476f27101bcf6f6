/*
 * Binds the generated editor to Boolean values shown in a two-state preference, which is the
 * common base of both the checkbox and the switch variants.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.TwoStatePreference;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorGeneratedBoolean<TPreference extends TwoStatePreference> extends TaskerFieldEditorGenerated<Boolean, TPreference> {
    public TaskerFieldEditorGeneratedBoolean(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput info, Object parentObject) {
        super(Boolean.class, context, info, parentObject);
    }

    @Override
    protected void setScreenPreference(Boolean value) {
        // Null is stored as false, so the shared preference under this key always holds a concrete
        // boolean.
        if (value == null) {
            value = false;
        }
        SharedPrefs.putBoolean(context, getKey(), value);
    }

    @Override
    protected void setPreferenceValue(Boolean value) {
        // A null value leaves the current checked state as it is instead of forcing it off.
        if (value != null) {
            preference.setChecked(value);
        }
    }

    @Override
    protected Boolean getPreferenceValueSpecific() {
        return preference.isChecked();
    }
}
