/*
 * Single-choice editor for string inputs with options, shown as a ListPreference whose selected
 * entry is the input's string value. Options are loaded on a background thread while the
 * preference is disabled, then applied and enabled on the main thread.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.ListPreference;

import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.mapping.ListFilter;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorOptions extends TaskerFieldEditorOptionsBase<ListPreference> {

	public TaskerFieldEditorOptions(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(context, inputMethod, parentObject);
	}

	@Override
	protected void setPreferenceValue(String value) {
		// The string is passed to the list as its selected value unchanged, null included.
		preference.setValue(value);
	}
	
	@Override
	protected String getPreferenceValueSpecific() {
		return preference.getValue();
	}
	
	@Override
	protected ListPreference getPreferenceSpecific(final TaskerInput taskerInput, final TaskerDynamicInput.TaskerDynamicInputMethod getMethod) {
		final ListPreference listPreference = new ListPreference(context);
		// Kept disabled until the loaded options are applied in the main-thread runnable.
		listPreference.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				 // Loading runs on the worker thread because getOptions may invoke a dynamic
				 // method on the input.
				 final Options options = getOptions(taskerInput, getMethod);		 
				 new MainThreadRunner().runOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						listPreference.setEnabled(true);
						// The first mapper supplies each option's value and the second its key, as
						// in the multiple-choice editor.
						ActivityConfigDynamic.setListPreferenceValues(listPreference,
								options,
								new ListFilter.Mapper<Option,String>() {
									@Override
									public String run(Option item) {
										return item.value;
									}
								}, new ListFilter.Mapper<Option,String>() {
								@Override
								public String run(Option item) {
									return item.key;
								}
							}
						);
					}
				});
			}
		}.start();
		return listPreference;
	}
}
