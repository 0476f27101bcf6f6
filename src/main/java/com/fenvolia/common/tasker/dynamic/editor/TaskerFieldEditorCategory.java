/*
 * Editor for inputs flagged as categories: it creates a PreferenceCategory that carries no value,
 * so both value hooks do nothing and reading back yields null.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.PreferenceCategory;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorCategory extends TaskerFieldEditor<Object, PreferenceCategory>  {

	public TaskerFieldEditorCategory(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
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
		// setInputValue therefore passes null to the input for a category.
		return null;
	}

	@Override
	protected PreferenceCategory getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
		return new PreferenceCategory(context);
	}
	
	@Override
	public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
		// Chosen only by the category flag, skipping the base type check, so it matches an input
		// of any type.
		return inputMethod.getTaskerInput().IsCategory();
	}
}
