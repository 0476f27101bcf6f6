/*
 * Holds a plugin class together with a flag for whether it is enabled.
 */
package com.fenvolia.common.tasker;

public class PluginClassInfo {
	private boolean enabled;
	private Class<?> pluginClass;

	public Class<?> getPluginClass() {
		return pluginClass;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
