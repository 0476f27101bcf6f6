package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.functions.Callback;

/**
 * Fires the actions that getFactory builds when Tasker sends FIRE_SETTING. A long-running action
 * runs in its service or activity; any other runs on a thread of its own. Either way the action
 * reports to Tasker through the completion intent (TaskerPlugin.Setting.signalFinish), so an
 * ordered FIRE_SETTING is answered as pending.
 */
public abstract class BroadcastReceiverFire extends BroadcastReceiverTasker<IntentTaskerActionPlugin> {
	protected abstract PluginFactory getFactory(Context context);

	@Override
	protected PluginFactory<IntentTaskerActionPlugin> createPluginFactory(Context context) {
		return getFactory(context);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		super.onReceive(context, intent);
		if (!TaskerPlugin.ACTION_FIRE_SETTING.equals(intent.getAction()))
			return;
		final IntentTaskerActionPlugin plugin = getPluginFactory().fromIntent(intent, true, false);
		// The setting of an action that this factory doesn't build
		if (plugin == null)
			return;
		if (isOrderedBroadcast())
			applyResultCode(TaskerPlugin.Setting.RESULT_CODE_PENDING);
		if (plugin.isLongRunning()) {
			Intent run = new Intent(intent);
			Class<?> service = plugin.getLongRunningServiceClass();
			if (service != null)
				context.startService(run.setClass(context, service));
			else
				context.startActivity(run.setClass(context, plugin.getLongRunningActivityClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		Callback<TaskResult> callback = new Callback<TaskResult>() {
			@Override
			public void run(TaskResult result) {
				ActionPluginService.sendResult(context, plugin, result);
			}
		};
		plugin.setCallback(callback);
		plugin.fireBase(callback);
	}
}
