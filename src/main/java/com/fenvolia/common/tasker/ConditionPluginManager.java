package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.common8.CachedValue;

public class ConditionPluginManager extends CachedValue<ReceivedMessageSender> {
	/**
	 * The cache is static, so every lookup in the process shares it. The context is not used.
	 */
	private static ConditionPluginCache cache = new ConditionPluginCache();
	public static ConditionPluginManager getForPlugin(Context context, IntentTaskerConditionPlugin plugin) {
		return cache.getLastUpdate(plugin);
	}

	/**
	 * Keeps the message as the newest received, under the id of the query that it asked Tasker for.
	 */
	public static void addMessage(Context context, ReceivedMessageSender message, int messageId) {
		ConditionPluginManager manager = new ConditionPluginManager();
		manager.context = context;
		manager.setValue(message);
		manager.setId(messageId);
		cache.addUpdate(manager);
	}

	public ReceivedMessageSender getLastMessage() {
		return getValue();
	}
}
