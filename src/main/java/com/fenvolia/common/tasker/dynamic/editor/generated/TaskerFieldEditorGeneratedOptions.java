/*
 * Shows a generated options input as a ListPreference whose entries load off the main thread. The
 * preference is returned disabled and empty at once. A background thread then builds the options,
 * and a main-thread task enables the preference and fills it.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.ListPreference;

import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.mapping.ListFilter;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public class TaskerFieldEditorGeneratedOptions extends TaskerFieldEditorGeneratedOptionsBase<ListPreference> {
    public TaskerFieldEditorGeneratedOptions(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput info, Object parentObject) {
        super(context, info, parentObject);
    }

    @Override
    protected void setPreferenceValue(String value) {
        // The string must match one of the option keys or values loaded later. Which of the two it
        // must match depends on how setListPreferenceValues uses the mappers.
        preference.setValue(value);
    }

    @Override
    protected String getPreferenceValueSpecific() {
        return preference.getValue();
    }

    @Override
    protected ListPreference getPreferenceSpecific(final TaskerInputGenerated taskerInput, final TaskerDynamicInput.TaskerDynamicGeneratedInput getMethod) {
        // Disabled so the user cannot open an empty list before the options arrive.
        final ListPreference listPreference = new ListPreference(context);
        listPreference.setEnabled(false);
        // A new thread per call keeps getOptions off the calling thread. The method returns before
        // loading finishes.
        new Thread() {
            @Override
            public void run() {
                final Options options = getOptions(taskerInput, getMethod);
                // Preference changes are made on the main thread, as Android view updates require.
                new MainThreadRunner().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listPreference.setEnabled(true);
                        // Each Option's value is passed through the first mapper and its key
                        // through the second; swapping the two would swap what
                        // setListPreferenceValues receives in each role.
                        ActivityConfigDynamic.setListPreferenceValues(listPreference, options, new ListFilter.Mapper<Option, String>() {
                            @Override
                            public String run(Option option) {
                                return option.value;
                            }
                        }, new ListFilter.Mapper<Option, String>() {
                            @Override
                            public String run(Option option) {
                                return option.key;
                            }
                        });
                    }
                });
            }
        }.start();


        return listPreference;
    }
}
