/*
 * Builds one Android preference for a dynamically described input and copies values between that
 * preference and the input. getPreference must run first. It records the object key, skips absent
 * or hidden inputs, creates the typed preference and wires an optional change listener. It then
 * sets key, icon, hint, title, summary and dialog title, and pushes the stored or default value
 * into both the widget and shared preferences. setInputValue later reads the widget back into the
 * input, and subclasses supply the per-attribute hooks and the per-type value handling.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

//An editor for a tasker field of type T. Preferences found at TPreference.
@SuppressWarnings("deprecation")
public abstract class TaskerFieldEditorBase<T, TPreference extends Preference, TInput extends TaskerDynamicInput.TaskerDynamicInputBase<TTaskerInput>, TTaskerInput extends TaskerInput>  {
	/**
	 * Assigned in getPreference; while it is still null, setInputValue returns null without
	 * touching the input.
	 */
	protected TPreference preference;
	protected ActivityConfigDynamic context;
	protected TInput inputMethod;

	private Class<T> clss;
	
	protected Object parentObject;
	/**
	 * Suffix for getKey, replaced on every getPreference call; before the first call getKey
	 * returns the bare input key.
	 */
	private String objectKey;

	public TaskerFieldEditorBase(Class<T> clss, ActivityConfigDynamic context, TInput inputMethod, Object parentObject) {
		this.clss = clss;
		this.context = context;
		this.inputMethod = inputMethod;
		this.parentObject = parentObject;
	}

	/**
	 * For an input key "volume" and object key "_2" the result is "volume_2"; when objectKey fails
	 * isNotNull the input key is used alone.
	 */
	public String getKey() {
		String key = inputMethod.getKey();
		if (TaskerDynamicInput.isNotNull(objectKey)) {
			key += objectKey;
		}
		return key;
	}

	/**
	 * Matches when the editor's type equals the input's type or is a supertype of it, so an Object
	 * editor accepts a String input but a String editor rejects an Object input.
	 */
	public boolean isRightType(TInput inputMethod) {
		Class<?> clssInput = inputMethod.getType();
		return getClss().isAssignableFrom(clssInput);
	}

	/**
	 * Returns null for an input without TaskerInput metadata or one marked hidden, so callers must
	 * handle a missing preference.
	 */
	public Preference getPreference(String objectKey) {
		this.objectKey = objectKey;
		TTaskerInput taskerInput = inputMethod.getTaskerInput();
		if (taskerInput == null) return null;
		if (isHidden(taskerInput)) return null;
		preference = getPreferenceSpecific(taskerInput, inputMethod);
		final String onPrefChanged = doOnPrefChanged(taskerInput);
		// A listener is attached only when a callback name is given; it stores the new value in
		// the input before running the callback, and returning true lets the widget keep the
		// change.
		if (TaskerDynamicInput.isNotNull(onPrefChanged)) {
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					inputMethod.setValue(newValue);
					doOnPreferenceChanged(preference, newValue, onPrefChanged);
					return true;
				}
			});
		}
		
		// Using getKey here means the widget and the shared preference written by
		// setScreenPreference share one name.
		String keyPreference =getKey();
		preference.setKey(keyPreference);
		setIcon(taskerInput);
		// Edit-text extras and the hint apply only to EditTextPreference and its subclasses.
		if (EditTextPreference.class.isAssignableFrom(preference.getClass())) {
			EditTextPreference editTextPreference = (EditTextPreference)preference;
			addEditTextProperties(context, editTextPreference, taskerInput);
			String hint = getHint(taskerInput);
			if (Util.isNotEmpty(hint)) editTextPreference.getEditText().setHint(hint);
		}
		String title = getTitle(taskerInput);
		preference.setTitle(title);
		String description = getDescription(taskerInput);
		if (Util.isNotEmpty(description)) preference.setSummary(description);
		// Dialog-based preferences reuse the title as their dialog header.
		if (DialogPreference.class.isAssignableFrom(preference.getClass())) {
			DialogPreference dialogPreference = (DialogPreference)preference;		
			dialogPreference.setDialogTitle(title);
		}
		
	
		// A value already stored in the input wins; the default string is parsed with the input's
		// separator only when that value is null.
		T value = (T) inputMethod.getValue();
		String stringDefaultValue = getDefaultValue(taskerInput);
		if (value==null&&Util.isNotEmpty(stringDefaultValue)) {
			value = getValueFromString(stringDefaultValue,inputMethod.getSeparator());
		}
		// Both calls get the same value, which may still be null when there is neither a stored
		// value nor a default.
		setPreferenceValue(value);
		setScreenPreference(value);
		return preference;
	}

	protected abstract String getDescription(TTaskerInput input);
	protected abstract String getTitle(TTaskerInput input);
	protected abstract String getDefaultValue(TTaskerInput input);
	protected abstract String getHint(TTaskerInput input);
	protected abstract void addEditTextProperties(ActivityConfigDynamic context, EditTextPreference preference, TTaskerInput taskerInput);
	protected abstract void setIcon(TTaskerInput input);
	protected abstract String doOnPrefChanged(TTaskerInput taskerInput);
	protected abstract boolean isHidden(TTaskerInput input);

	protected abstract void setScreenPreference(T value);
	
	protected abstract void doOnPreferenceChanged(Preference preference, Object newValue,
			String onPrefChanged);

	protected abstract void setPreferenceValue(T value);
	
	protected T getValueFromString(String stringDefaultValue, String separator) {
		return TaskerFieldEditors.convert(getClss(), stringDefaultValue, separator);
	}
	
	protected abstract T getPreferenceValueSpecific();

	/**
	 * Copies the widget's current value into the input; an exception from setValue is reported,
	 * and the value read is still returned.
	 */
	public T setInputValue() {
		if (preference==null) return null;
		T value = getPreferenceValueSpecific();
		try {
			inputMethod.setValue(value);
		} catch (Exception e) {
			e.printStackTrace();
			Util.handleException(context, e);
		}
		return value;
	}

	protected abstract TPreference getPreferenceSpecific(TTaskerInput taskerInput, TInput inputMethod);

	public TPreference getStoredPreference() {
		return preference;
	}

	public Class<T> getClss() {
		return clss;
	}
}
