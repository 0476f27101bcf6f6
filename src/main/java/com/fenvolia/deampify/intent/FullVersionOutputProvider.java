/*
 * Base output provider for actions gated on a DeampifySettings check. execute runs that check and
 * either throws TaskerDynamicExecutionException with an unlock message or delegates to the
 * subclass's createOutput.
 */
package com.fenvolia.deampify.intent;

import com.fenvolia.common.tasker.dynamic.ITaskerDynamicOutput;
import com.fenvolia.common.tasker.dynamic.IntentTaskerActionPluginDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicExecutionException;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicOutputProvider;
import com.fenvolia.deampify.util.DeampifySettings;

public abstract class FullVersionOutputProvider<TInput extends TaskerDynamicInput, TIntent extends IntentTaskerActionPluginDynamic> extends TaskerDynamicOutputProvider<TInput, TIntent> {
    /**
     * Subclasses such as AppOutputProvider build the actual output here. It is reached through
     * execute only after the check has passed.
     */
    protected abstract ITaskerDynamicOutput<TInput> createOutput(TInput input);

    @Override
    public ITaskerDynamicOutput<TInput> execute(TInput input) {
        if (DeampifySettings.isEnabled())
            throw new TaskerDynamicExecutionException("You need to unlock the full version to use this.");
        return createOutput(input);
    }
}
