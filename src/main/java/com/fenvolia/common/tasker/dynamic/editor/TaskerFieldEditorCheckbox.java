/*
 * Shows a boolean input as a checkbox preference. TaskerFieldEditorBoolean does the rest of the
 * editing, and this subclass only supplies the preference, built on the editor's context.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.CheckBoxPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorCheckbox extends TaskerFieldEditorBoolean<CheckBoxPreference> {

	public TaskerFieldEditorCheckbox(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(context, inputMethod, parentObject);
	}

	@Override
	protected CheckBoxPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
		// A new preference on each call; neither the input's annotation nor its method changes the
		// checkbox that is made.
		return new CheckBoxPreference(context);
	}
}
