/*
 * Runs an action plugin as a started Android service. onStartCommand parses the incoming intent
 * through the subclass's factory, and runPlugin then executes the plugin on a new thread. A plugin
 * either returns its result at once from fireBase(), or it returns null and reports later through
 * the callback from createCallback. Both paths end in finishPlugin. finishPlugin signals the
 * result against the plugin's original intent and stops the service unless shouldStopSelf returns
 * false.
 */
package com.fenvolia.common.tasker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingBiFunction;
import com.fenvolia.common8.NotificationInfo;

import java.util.HashMap;

public abstract class ActionPluginService extends Service {
	protected Context context;

	public static void sendResult(Context context, final IntentTaskerActionPlugin plugin, TaskResult result) {
		sendResultSafely(context, plugin, result, false);
	}

	/**
	 * Sends nothing when plugin is null. On success, the result values come from the plugin's
	 * local variables. On failure, they carry errmsg and err, and a notification may be shown.
	 */
	public static void sendResultSafely(final Context context, final IntentTaskerActionPlugin plugin, final TaskResult result,
			final boolean retry) {
		try {
			if (plugin == null)
				return;

			TaskerPlugin.Setting.signalFinish(context, plugin.originalIntent, result.getResultCode(),
					BroadcastReceiverTasker.buildResultBundle(context, plugin, new ThrowingBiFunction<Context, Intent, HashMap<String, String>>() {
						@Override
						public HashMap<String, String> apply(Context t, Intent u) throws Exception {
							HashMap<String, String> values = new HashMap<>();
							if (!result.success) {
								// The error notification appears only when the
								// notify-action-errors preference is set.
								if (SharedPrefs.getBooleanRes(context, ResourceIds.Strings.config_notify_action_errors)) {
									showErrorNotification(context, result);
								}

								if (result.message != null)
									values.put("errmsg", result.message);
								// err holds the absolute hash of the code, not the code itself;
								// see TaskResult.getErrorCode.
								if (result.getErrorCode() != null)
									values.put("err", result.getErrorCode().toString());
							} else {
								if (plugin != null)
									plugin.fillLocalVarsAndValues(values);
							}
							return values;
						}
					}, false));
		} catch (Exception e) {
			// Only the first attempt retries, with an error result built from the exception. A
			// failure while reporting that error is dropped instead of recursing again.
			if (retry == false)
				sendResultSafely(context, plugin, new TaskResult(e), true);
		}
	}

	/**
	 * If the result carries both an action intent and a type, tapping the notification opens that
	 * intent. Otherwise the key is replaced by the message, and a Copy Error action copies the
	 * message text.
	 */
	public static void showErrorNotification(Context context, TaskResult result) {
		String title = context.getString(ResourceIds.Strings.app_name) + " action error";
		NotificationInfo notificationInfo = new NotificationInfo(context).setNotificationKey(result.code).setTitle(title)
				.setText(result.message);
		if (result.actionIntent != null && result.actionType != null) {
			notificationInfo.setContentIntent2(result.actionIntent).setContentIntentType(result.actionType);
		} else {
			notificationInfo.setNotificationKey(result.message)
					.setAction1Intent(Util.createCopyIntent(title, result.message, null, false))
					.setAction1Type(NotificationInfo.NotificationInfoActionType.Activity)
					.setAction1Label("Copy Error").setAction1IconResource(ResourceIds.Drawables.ic_content_copy);
		}

		notificationInfo.notifyInBackground();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		if (intent == null)
			return result;

		// The service is its own context. This must be set before getPluginFactory, which builds
		// the factory from context on first use.
		this.context = this;

		// The intent is parsed on the calling thread before the worker thread starts.
		final IntentTaskerActionPlugin plugin = getPluginFactory().fromIntent(intent, true, false);

		// Any exception from the plugin goes to onError and is still reported as an error result,
		// so a result is always sent.
		new Thread() {
			public void run() {
				try {
					runPlugin(plugin);
				} catch (Exception e) {
					onError(e);
					finishPlugin(plugin, new TaskResult(e));
				}
			};
		}.start();
		return result;
	}

	private PluginFactory<IntentTaskerActionPlugin> pluginFactory;

	/**
	 * Created lazily on first call and reused for the life of this service instance.
	 */
	protected PluginFactory<IntentTaskerActionPlugin> getPluginFactory() {
		if (pluginFactory == null)
			pluginFactory = createFactory(context);
		return pluginFactory;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected void finishPlugin(IntentTaskerActionPlugin plugin, TaskResult result) {
		sendResult(context, plugin, result);
		if (shouldStopSelf())
			stopSelf();
	}

	/**
	 * Subclasses return false to keep the service running after a result is sent.
	 */
	protected boolean shouldStopSelf() {
		return true;
	}

	/**
	 * fireBase() with no arguments is the synchronous attempt. A null result means the plugin
	 * finishes asynchronously through the callback, which calls finishPlugin.
	 */
	public void runPlugin(final IntentTaskerActionPlugin plugin) {
		TaskResult result = plugin.fireBase();
		if (result == null)
			plugin.fireBase(createCallback(plugin));
		else
			finishPlugin(plugin, result);
	}

	protected abstract PluginFactory<IntentTaskerActionPlugin> createFactory(Context context);

	public Callback<TaskResult> createCallback(final IntentTaskerActionPlugin plugin) {
		return new Callback<TaskResult>() {

			@Override
			public void run(TaskResult result) {
				handleResult(result);
			}

			public void handleResult(TaskResult result) {
				finishPlugin(plugin, result);
			};
		};
	}

	protected abstract void onError(Exception e);

}
