/*
 * Exposes the current deAMPify enabled state to Tasker as the variable with suffix "enabled". The
 * value is read from DeampifySettings each time getEnabledValue is called.
 */
package com.fenvolia.deampify.app;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.TaskerVariable;
import com.fenvolia.common.tasker.dynamic.ITaskerDynamicOutput;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.deampify.app.json.InputApp;
import com.fenvolia.deampify.util.DeampifySettings;

import java.util.HashMap;

public class AppStateOutput implements ITaskerDynamicOutput {
    @Override
    public void fillLocalVarsAndValues(TaskerDynamicInput input, HashMap dynamicLocalVarsFromVarArrays) {
        // The cast assumes the input is an InputApp; any other TaskerDynamicInput raises
        // ClassCastException here.
        addOutputVars((InputApp)input, dynamicLocalVarsFromVarArrays);
    }

    public void addOutputVars(InputApp input, HashMap<String, String> list) {}


    @TaskerVariable(suffix = "enabled", label = "Enabled", description = "'true' if deAMPifying is enabled, 'false' otherwise")
    public String getEnabledValue() {
        return Util.booleanToString(DeampifySettings.getEnabledSetting());
    }
}
