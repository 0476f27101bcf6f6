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
		TIntent plugin = parseIntent(intent);

		return plugin;
	}

	public abstract TIntent parseIntent(Intent intent);
}
