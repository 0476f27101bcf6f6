/*
 * Shows a generated boolean input, one described by a TaskerInputGenerated rather than an
 * annotated method, as a switch. TaskerFieldEditorGeneratedBoolean does the editing; this subclass
 * only makes the preference.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.SwitchPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public class TaskerFieldEditorGeneratedSwitch extends TaskerFieldEditorGeneratedBoolean<SwitchPreference> {
    public TaskerFieldEditorGeneratedSwitch(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput info, Object parentObject) {
        super(context, info, parentObject);
    }

    @Override
    protected SwitchPreference getPreferenceSpecific(TaskerInputGenerated taskerInput, TaskerDynamicInput.TaskerDynamicGeneratedInput info) {
        // A new switch on each call; the generated input's description does not change how it
        // looks.
        return new SwitchPreference(context);
    }
}
