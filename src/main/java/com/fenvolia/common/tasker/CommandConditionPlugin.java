/*
 * Factory for condition plugins. It builds an IntentCommand when the intent is of that type and
 * yields null for any other intent.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

public class CommandConditionPlugin extends ConditionPluginBase {
	public CommandConditionPlugin(Context context) {
		super(context);
	}

	@Override
	public IntentTaskerConditionPlugin parseIntent(Intent intent) {
		return createCommandPlugin(intent);
	}

	public IntentTaskerConditionPlugin createCommandPlugin(Intent intent) {
		if (IntentCommand.isOfType(context, intent, IntentCommand.class))
			return new IntentCommand(context, intent);
		return null;
	}
}
