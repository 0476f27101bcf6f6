/*
 * Connects the generic editor base to TaskerInput metadata, which it reads through a
 * TaskerDynamicInputMethod. Each hook reads one attribute from the input: the hidden flag, the
 * change-callback name, the icon, the hint, the default, the title or the description. Resource
 * ids are turned into strings through the activity. The base class's getPreference calls these
 * hooks while it builds the preference, and subclasses still choose the preference type and how
 * values move in and out of it.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

//An editor for a tasker field of type T. Preferences found at TPreference.
public abstract class TaskerFieldEditor<T, TPreference extends Preference> extends TaskerFieldEditorBase<T, TPreference, TaskerDynamicInput.TaskerDynamicInputMethod, TaskerInput>{

	public TaskerFieldEditor(Class<T> clss, ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(clss, context, inputMethod, parentObject);
	}

	@Override
	protected void doOnPreferenceChanged(Preference preference, Object newValue, String onPrefChanged) {
		// Calls the named method on the input method with the preference's context and the new
		// value, so the object behind the input sees each accepted edit.
		inputMethod.callMethod(onPrefChanged, preference.getContext(), newValue);
	}

	@Override
	protected boolean isHidden(TaskerInput input) {
		return input.IsHidden();
	}

	@Override
	protected String doOnPrefChanged(TaskerInput input) {
		return input.OnPrefChanged();
	}


	@Override
	protected void setIcon(TaskerInput input) {
		int icon = input.Icon();
		// The icon id is applied only when it passes isNotNull; otherwise the preference's icon is
		// left as created.
		if (TaskerDynamicInput.isNotNull(icon))	preference.setIcon(icon);
		
	}

	@Override
	protected void addEditTextProperties(ActivityConfigDynamic context,
			EditTextPreference editTextPreference, TaskerInput input) {
		context.addEditTextProperties(editTextPreference, input);
		
	}

	@Override
	protected String getHint(TaskerInput input) {
		int hint = input.Hint();
		// Returns null when no hint id is set, which leaves the base class with no hint to apply
		// to the edit text.
		return TaskerDynamicInput.isNotNull(hint)?context.getString(hint):null;
	}

	@Override
	protected String getDefaultValue(TaskerInput input) {
		int defaultValue = input.DefaultValue();
		// A default resource id is optional; null here means getPreference uses only the value
		// stored in the input.
		return TaskerDynamicInput.isNotNull(defaultValue)?context.getString(defaultValue):null;
	}

	@Override
	protected String getTitle(TaskerInput input) {
		// Name and description are resolved without an isNotNull check, so the input must carry
		// valid string ids for both.
		return context.getString(input.Name());
	}

	@Override
	protected String getDescription(TaskerInput input) {
		return context.getString(input.Description());
	}
}
