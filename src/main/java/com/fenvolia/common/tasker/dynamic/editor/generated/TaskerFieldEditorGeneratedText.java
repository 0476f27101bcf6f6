package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.EditTextPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

/**
 * Edits a generated string input that has no options as free text.
 */
public class TaskerFieldEditorGeneratedText extends TaskerFieldEditorGeneratedString<EditTextPreference> {
    public TaskerFieldEditorGeneratedText(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput info, Object parentObject) {
        super(context, info, parentObject);
    }

    @Override
    protected void setPreferenceValue(String value) {
        preference.setText(value);
    }

    @Override
    protected String getPreferenceValueSpecific() {
        return preference.getText();
    }

    @Override
    protected EditTextPreference getPreferenceSpecific(TaskerInputGenerated taskerInput, TaskerDynamicInput.TaskerDynamicGeneratedInput info) {
        return new EditTextPreference(context);
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicGeneratedInput info) {
        // Inputs with options go to the options editor, which comes after this one.
        return super.isRightType(info) && TaskerDynamicInput.isNull(info.getTaskerInput().Options());
    }
}
