package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

public abstract class PluginFactory<TIntent extends TaskerIntentBase>
{
	protected Context context;

	public PluginFactory(Context context) {
		this.context = context;
	}

	/**
	 * Neither flag affects the result here; the return value is always parseIntent's.
	 */
	public TIntent fromIntent(Intent intent, boolean createResult, boolean querySettings) {
		return parseIntent(intent);
	}

	/**
	 * The plugin that the intent holds, or null when it holds none of this factory's plugins.
	 */
	public TIntent parseIntent(Intent intent) {
		return (TIntent) getPlugin(intent);
	}

	public TaskerIntentBase getPlugin(Intent intent) {
		return null;
	}
}
