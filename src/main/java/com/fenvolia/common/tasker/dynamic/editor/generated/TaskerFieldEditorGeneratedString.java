/*
 * Binds the generated editor to String values and writes the screen-preference value under the
 * editor's key as a string.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.Preference;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorGeneratedString<TPreference extends Preference> extends TaskerFieldEditorGenerated<String, TPreference> {
    public TaskerFieldEditorGeneratedString(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput info, Object parentObject) {
        super(String.class, context, info, parentObject);
    }

    @Override
    protected void setScreenPreference(String value) {
        // The value is passed on as is, with no null default, unlike the Boolean editor, which
        // stores false.
        SharedPrefs.putString(context, getKey(), value);
    }
}
