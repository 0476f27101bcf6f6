/*
 * Describes a plugin entry by a fixed key, a changeable label and a changeable value. The
 * class-taking constructor stores the class's fully qualified name as the value.
 */
package com.fenvolia.common.tasker;

public class PluginSpec {
	private String key;
	private String label;
	private String value;

	public PluginSpec(String key, String label, String value) {
		this.key = key;
		setLabel(label);
		setValue(value);
	}

	public PluginSpec(String key, String label, Class<?> pluginClass) {
		this(key, label, pluginClass.getName());
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
