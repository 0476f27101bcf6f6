/*
 * Base factory for action plugins that sets the plugin type to IntentTaskerActionPlugin.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

public abstract class ActionPluginBase extends PluginFactory<IntentTaskerActionPlugin> {

	public ActionPluginBase(Context context) {
		super(context);
	}

}
