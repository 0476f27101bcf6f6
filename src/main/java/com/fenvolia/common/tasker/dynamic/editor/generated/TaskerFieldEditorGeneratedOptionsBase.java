/*
 * Base for generated string editors that offer a fixed list of choices. An input qualifies only
 * when it has options, and getOptions turns each option string into an Option holding a key and a
 * value.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.Preference;

import com.fenvolia.common.CollectionUtils;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.util.ArrayList;

public abstract class TaskerFieldEditorGeneratedOptionsBase<TPreference extends Preference> extends TaskerFieldEditorGeneratedString<TPreference> {
    public TaskerFieldEditorGeneratedOptionsBase(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput info, Object parentObject) {
        super(context, info, parentObject);
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicGeneratedInput info) {
        // For TaskerInputGenerated, Options() returns an array holding NULL_VALUE_TASKER_INPUT
        // instead of null when none were set. Whether an input counts as having options is
        // therefore decided by TaskerDynamicInput.isNotNull.
        return super.isRightType(info) && (TaskerDynamicInput.isNotNull(info.getTaskerInput().Options()) || TaskerDynamicInput.isNotNull(info.getTaskerInput().OptionsDynamic()));
    }

    protected static class Options extends ArrayList<Option> {

    }

    /**
     * Parses "key:value". For example, "a:Alpha" gives key "a" and value "Alpha". In "a:b:c"
     * everything after the second colon is dropped. A string with no text after a colon leaves
     * split with one element, so reading index 1 throws ArrayIndexOutOfBoundsException.
     */
    protected static class Option {
        public String key;
        public String value;

        public Option(String option) {
            String[] keyPlusValue = option.split(":");
            key = keyPlusValue[0];
            value = keyPlusValue[1];
        }

    }

    /**
     * The result is built only from the static Options() strings, and each one is parsed by
     * Option.
     */
    protected Options getOptions(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicGeneratedInput getMethod) {
        String[] optionsStatic = taskerInput.Options();
        String optionsDynamic = taskerInput.OptionsDynamic();


        Options options = new Options();

        ArrayList<Option> staticOptions = CollectionUtils.map(context, optionsStatic, new ThrowingFunction<String, Option>() {
            @Override
            public Option call(String s) throws Exception {
                return new Option(s);
            }
        });

        // A null result from CollectionUtils.map leaves the list empty rather than null.
        if (staticOptions != null) {
            options.addAll(staticOptions);
        }
        return options;
    }
}
