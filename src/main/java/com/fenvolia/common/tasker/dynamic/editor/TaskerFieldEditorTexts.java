/*
 * Editor for String array inputs, shown as one EditTextPreference. The array is joined into a
 * single string with the input's separator for display and storage, and the edited text is split
 * back into an array when read.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.EditTextPreference;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorTexts extends TaskerFieldEditor<String[], EditTextPreference> {

	public TaskerFieldEditorTexts(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(String[].class, context, inputMethod, parentObject);
	}

	@Override
	protected void setScreenPreference(String[] value) {
		// Shared preferences hold the joined string, not an array.
		SharedPrefs.putString(context, getKey(), convert(value));
	}

	@Override
	protected void setPreferenceValue(String[] value) {
		// A null array leaves the text as the new preference was created.
		if (value!=null) {
			preference.setText(convert(value));
		}
	}

	private String convert(String[] value) {
		return new StringConverterStringArray().convert(value, inputMethod.getSeparator());
	}

	@Override
	protected String[] getPreferenceValueSpecific() {
		// Reads the edited text and splits it with the same separator used to join it, so what the
		// user types becomes the array stored in the input.
		return new StringConverterStringArray().convert(preference.getText(), inputMethod.getSeparator());
	}

	@Override
	protected EditTextPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
		return new EditTextPreference(context);
	}

}
