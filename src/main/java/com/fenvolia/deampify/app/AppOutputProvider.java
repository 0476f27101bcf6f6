/*
 * Supplies the output for the app-settings Tasker action. createOutput writes the enabled flag
 * derived from InputApp into DeampifySettings, then returns an AppStateOutput that reads that
 * setting back as a Tasker variable. The instance created and the class reported are both
 * AppStateOutput, so the two overrides must stay in step.
 */
package com.fenvolia.deampify.app;

import com.fenvolia.common.tasker.dynamic.ITaskerDynamicOutput;
import com.fenvolia.deampify.app.json.InputApp;
import com.fenvolia.deampify.intent.FullVersionOutputProvider;
import com.fenvolia.deampify.intent.IntentApp;
import com.fenvolia.deampify.util.DeampifySettings;

public class AppOutputProvider extends FullVersionOutputProvider<InputApp, IntentApp>{
    @Override
    protected ITaskerDynamicOutput<InputApp> createOutput(InputApp input) {
        return createAppOutput(input);
    }

    @Override
    public Class getOuputClass(InputApp input) {
        return outputClassFor(input);
    }

    /**
     * The settings write happens before the output object exists, so the variable it later reports
     * shows the new state.
     */
    protected AppStateOutput createAppOutput(InputApp input) {
        DeampifySettings.setEnabledSetting(null, input.shouldEnableDeampify());
        return new AppStateOutput();
    }

    public Class<?> outputClassFor(InputApp input) {
        return AppStateOutput.class;
    }
}
