/*
 * Base for editors whose value is a single String, saving it unchanged under the editor key in
 * shared preferences.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorString<TPreference extends Preference> extends TaskerFieldEditor<String, TPreference> {

	public TaskerFieldEditorString(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(String.class, context, inputMethod, parentObject);
	}

	@Override
	protected void setScreenPreference(String value) {
		// The value is written even when null; getKey includes the current object suffix.
		SharedPrefs.putString(context, getKey(), value);		
	}
}
