/*
 * Shared option handling for string editors backed by a list of choices. getOptions takes
 * "key:value" strings either from the input's static list or from a named method on the input, and
 * turns each into an Option. isRightType adds the rule that one of those two sources must be
 * present. Subclasses call getOptions from their preference factory and map key and value onto the
 * list widget.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;

import com.fenvolia.common.CollectionUtils;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskerFieldEditorOptionsBase<TPreference extends Preference> extends TaskerFieldEditorString<TPreference> {

	//Built from a "key:value" string
	protected static class Option {
		public String key;
		public String value;
		public Option(String option) {
			// Example: "1:Low" gives key "1" and value "Low"; text after a second colon is
			// dropped, and a string without a colon has no second part, so indexing it throws.
			String[] optionSplit = option.split(":");
			key = optionSplit[0];
			value = optionSplit[1];
		}
	}
	
	protected static class Options extends ArrayList<Option> {
		
	}

	public TaskerFieldEditorOptionsBase(ActivityConfigDynamic context,
			TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
		super(context, inputMethod, parentObject);
	}
	
	protected Options getOptions(TaskerInput input, final TaskerDynamicInput.TaskerDynamicInputMethod getMethod) {
		String optionsMethod = input.OptionsDynamic();
		String[] stringOptions;
		// Static options are used when no method name is set; otherwise the named method on the
		// input is called and its result must be a String array.
		if (TaskerDynamicInput.isNull(optionsMethod)) {
			stringOptions = input.Options();
		} else {
			stringOptions = (String[]) getMethod.callMethod(optionsMethod);
		}
		Options options = new Options();
		// Each string becomes one Option through CollectionUtils.map, which is given the activity;
		// a null result adds nothing and leaves the list empty.
		List<Option> optionsFromStrings = CollectionUtils.map(context, stringOptions, new ThrowingFunction<String, Option>() {
			
			@Override
			public Option call(String option) throws Exception {
				return new Option(option);
			}
		});
		if (optionsFromStrings!=null) options.addAll(optionsFromStrings);
		return options;
	}
	
	@Override
	public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
		// Besides the String type check, the input needs static options or a dynamic options
		// method.
		return super.isRightType(inputMethod) && (TaskerDynamicInput.isNotNull(inputMethod.getTaskerInput().Options()) || TaskerDynamicInput.isNotNull(inputMethod.getTaskerInput().OptionsDynamic())) ;
	}

}
