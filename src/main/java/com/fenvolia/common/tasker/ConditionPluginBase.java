/*
 * Base factory for condition plugins that sets the plugin type to IntentTaskerConditionPlugin.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

public abstract class ConditionPluginBase extends PluginFactory<IntentTaskerConditionPlugin> {

	public ConditionPluginBase(Context context) {
		super(context);
	}
}
