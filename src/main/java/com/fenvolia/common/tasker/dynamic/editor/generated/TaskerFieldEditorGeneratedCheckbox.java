/*
 * Shows a generated boolean input, one described by a TaskerInputGenerated rather than an
 * annotated method, as a checkbox. TaskerFieldEditorGeneratedBoolean does the editing; this
 * subclass only makes the preference.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.CheckBoxPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public class TaskerFieldEditorGeneratedCheckbox extends TaskerFieldEditorGeneratedBoolean<CheckBoxPreference> {
    public TaskerFieldEditorGeneratedCheckbox(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput info, Object parentObject) {
        super(context, info, parentObject);
    }

    @Override
    protected CheckBoxPreference getPreferenceSpecific(TaskerInputGenerated taskerInput, TaskerDynamicInput.TaskerDynamicGeneratedInput info) {
        // A new checkbox on each call; the generated input's description does not change how it
        // looks.
        return new CheckBoxPreference(context);
    }
}
