package com.fenvolia.common.tasker.dynamic;

import java.util.HashMap;

/**
 * What an output provider returns for one run of an action: the object whose TaskerVariable
 * getters become the action's variables, and which may add more itself.
 */
public interface ITaskerDynamicOutput<TInput extends TaskerDynamicInput> {
    void fillLocalVarsAndValues(TInput input, HashMap<String, String> localVars);
}
