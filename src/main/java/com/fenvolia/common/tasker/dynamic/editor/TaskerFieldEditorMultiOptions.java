/*
 * Multiple-choice editor for string inputs, shown as a MultiSelectListPreference. The input holds
 * one string: it is split into a set for the widget and for shared preferences, and the widget's
 * set is joined with commas when read back. Options load on a background thread while the
 * preference is disabled, then are applied and the preference is enabled on the main thread.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.annotation.TargetApi;
import android.preference.MultiSelectListPreference;

import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.mapping.ListFilter;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
@TargetApi(11)
public class TaskerFieldEditorMultiOptions extends TaskerFieldEditorOptionsBase<MultiSelectListPreference> {

	public TaskerFieldEditorMultiOptions(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(context, inputMethod, parentObject);
	}

	@Override
	protected void setPreferenceValue(String value) {
		ArrayList<String> values  = Util.splitToList(value);
		Set<String> set = new HashSet<String>(values);
		// Converting to a HashSet removes repeated entries, so duplicates in the stored string do
		// not survive a round trip.
		preference.setValues(set);
	}
	
	@Override
	protected String getPreferenceValueSpecific() {
		List<String> valuesList = new ArrayList<String>(preference.getValues());
		// The set's iteration order decides the joined order, so the string read back may list
		// values differently from the one written.
		return Util.join(valuesList, ",");
	}
	
	@Override
	protected MultiSelectListPreference getPreferenceSpecific(final TaskerInput taskerInput, final TaskerDynamicInput.TaskerDynamicInputMethod getMethod) {
		final MultiSelectListPreference listPreference = new MultiSelectListPreference(context);
		// Stays disabled until the background load re-enables it on the main thread.
		listPreference.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				 // getOptions may call a dynamic method on the input, so it runs on the worker
				 // thread; only the posted runnable touches the preference.
				 final Options options = getOptions(taskerInput, getMethod);		 
				 new MainThreadRunner().runOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						listPreference.setEnabled(true);
						// The first mapper supplies each option's value and the second its key.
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

	@Override
	public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
		// Needs the string type and options checks of the base class plus the input's
		// multiple-choice flag.
		return super.isRightType(inputMethod) && inputMethod.getTaskerInput().IsOptionsMultiple();
	}

	@Override
	protected void setScreenPreference(String value) {
		ArrayList<String> values  = Util.splitToList(value);
		Set<String> set = new HashSet<String>(values);
		// Saved as a string set, while the single-choice editor inherits a plain string save.
		SharedPrefs.putStringSet(context, getKey(), set);
	}
}
