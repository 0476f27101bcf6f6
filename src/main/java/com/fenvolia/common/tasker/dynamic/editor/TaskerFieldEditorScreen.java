/*
 * Editor for inputs flagged as screens: it creates a nested PreferenceScreen through the
 * activity's preference manager and carries no value, so both value hooks do nothing and reading
 * back yields null.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorScreen extends TaskerFieldEditor<Object, PreferenceScreen>  {

	public TaskerFieldEditorScreen(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(Object.class, context, inputMethod, parentObject);
	}

	@Override
	protected void setScreenPreference(Object value) {
	}

	@Override
	protected void setPreferenceValue(Object value) {
	}

	@Override
	protected Object getPreferenceValueSpecific() {
		// setInputValue therefore passes null to the input for a screen.
		return null;
	}

	@Override
	protected PreferenceScreen getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
		PreferenceManager preferenceManager = context.getPreferenceManager();
		// Nested screens are created through the activity's preference manager rather than with a
		// constructor.
		return preferenceManager.createPreferenceScreen(context);
	}
	
	@Override
	public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
		// Chosen only by the screen flag, skipping the base type check, so it matches an input of
		// any type.
		return inputMethod.getTaskerInput().IsScreen();
	}
}
