/*
 * TaskerFieldEditorString handles the input's value, and this subclass only creates the
 * EditTextPreference and moves the text into and out of it. isRightType narrows the parent's test
 * so that an input with options is left to another editor.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.EditTextPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

/**
 * Edits a string input that has no options as free text.
 */
public class TaskerFieldEditorText extends TaskerFieldEditorString<EditTextPreference> {

	public TaskerFieldEditorText(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(context, inputMethod, parentObject);
	}

	@Override
	protected void setPreferenceValue(String value) {
		// Called by the string base class with the input's current value, so the edit box opens
		// showing it.
		preference.setText(value);
	}

	@Override
	protected String getPreferenceValueSpecific() {
		// The base class reads the typed text through this, before it turns it into the input's
		// value.
		return preference.getText();
	}

	@Override
	protected EditTextPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
		return new EditTextPreference(context);
	}

	@Override
	public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
		// Inputs with options go to the options editors, which come after this one.
		TaskerInput taskerInput = inputMethod.getTaskerInput();
		// Both the fixed Options and OptionsDynamic must be unset: for example, a string input
		// with only OptionsDynamic set passes the parent's type test but is refused here.
		return super.isRightType(inputMethod) && TaskerDynamicInput.isNull(taskerInput.Options()) && TaskerDynamicInput.isNull(taskerInput.OptionsDynamic());
	}
}
