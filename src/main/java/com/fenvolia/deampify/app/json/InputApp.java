/*
 * Holds the single enable-deAMPify choice a user configures for the app action. It turns that
 * choice into either a SettingAction or the boolean that AppOutputProvider stores.
 */
package com.fenvolia.deampify.app.json;

import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.dynamic.IntentTaskerActionPluginDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.fenvolia.deampify.R;

public class InputApp extends TaskerDynamicInput {
    /**
     * Stores the option key as text, one of "0" to "3" from the Options list: don't change,
     * enable, disable or toggle.
     */
    private String enableDeampify;

    public InputApp(IntentTaskerActionPluginDynamic intent, TaskerDynamicInput baseInput) {
        super(intent, baseInput);
    }

    @TaskerInput(
            Description = R.string.enable_deampify_description,
            Name = R.string.enable_deampify,
            Options = {"0:Don't Change", "1:Enable", "2:Disable", "3:Toggle"},
            OptionsBlurb = "getSettingActionBlurb",
            Order = 10
    )
    public String getEnableDeampify()
    {
        return enableDeampify;
    }

    public void setEnableDeampify(String enableDeampify) {
        this.enableDeampify = enableDeampify;
    }
    /**
     * Maps the stored key to the shared SettingAction type through the base class helper.
     */
    public IntentTaskerActionPlugin.SettingAction getEnableDeampifyEnum() {
        return getSettingsToggleEnum(getEnableDeampify());
    }

    /**
     * Resolves the chosen option against the preference named by
     * R.string.setting_deampify_enabled, with true passed as the default. The result is what
     * createAppOutput writes to DeampifySettings.
     */
    public boolean shouldEnableDeampify() {
        return getSettingsTogglePreferenceStateToPutIn(getEnableDeampify(), R.string.setting_deampify_enabled, true);
    }

}
