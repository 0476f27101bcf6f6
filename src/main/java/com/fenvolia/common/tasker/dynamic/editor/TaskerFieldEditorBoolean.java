/*
 * Editor for true/false inputs shown as a two-state preference: the value moves to and from its
 * checked state and is saved as a boolean under the editor key.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.TwoStatePreference;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorBoolean<TPreference extends TwoStatePreference> extends TaskerFieldEditor<Boolean, TPreference>{

	public TaskerFieldEditorBoolean(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(Boolean.class, context, inputMethod, parentObject);
	}

	@Override
	protected void setScreenPreference(Boolean value) {
		// Null is saved as false so the shared preference always holds a boolean.
		if (value==null) value = false;
		SharedPrefs.putBoolean(context, getKey(), value);
	}

	@Override
	protected void setPreferenceValue(Boolean value) {
		// A null value leaves the checked state as the preference was created.
		if (value!=null) {
			preference.setChecked(value);
		}
	}

	@Override
	protected Boolean getPreferenceValueSpecific() {
		return preference.isChecked();
	}

}
