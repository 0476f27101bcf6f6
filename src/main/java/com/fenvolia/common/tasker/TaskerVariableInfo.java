/*
 * Describes one Tasker variable, built either from a method tagged with TaskerVariable or from
 * plain strings. For tagged methods the name is settled once in the constructor. It tries in turn
 * the result of the annotation's valueMethod on the data object, then the base plus suffix or
 * name, then the base plus a name made from the getter. Values are read later by invoking the
 * stored method on a data object, and equality and hashing follow getName.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;

public class TaskerVariableInfo {
	private String name;
	private String baseName;
	private String label;
	private String description;
	private boolean enabled;
	private int minimum;
	private int maximum;

	public String getName() {
		// Enabled variables get "()" appended, so "batlevel" becomes "batlevel()"; baseName keeps
		// the form without it.
		return isEnabled() ? name + "()" : name;
	}

	public String getBaseName() {
		return baseName;
	}

	private Method method;

	public TaskerVariableInfo(Context context, TaskerVariable taskerVariable, String nameBase, Method method,
			Object data) {
		super();
		annotation = taskerVariable;
		this.method = method;
		minimum = taskerVariable.minimum();
		maximum = taskerVariable.maximum();
		// Either enabled or multiple in the annotation turns on the flag that adds "()" to the
		// name.
		setEnabled(taskerVariable.enabled() || taskerVariable.multiple());
		String valueMethod = taskerVariable.valueMethod();
		String resolvedMethodName = resolveValue(context, data, valueMethod);
		if (resolvedMethodName == null) {
			String suffix = taskerVariable.suffix().equals("") ? taskerVariable.name() : taskerVariable.suffix();
			if (suffix.equals("")) {
				resolvedMethodName = buildName(nameBase, method);
			} else {
				resolvedMethodName = nameBase + suffix;
			}
		}
		name = resolvedMethodName;
		baseName = name;
		// An empty label falls back to the resolved name, without the "()" suffix.
		label = taskerVariable.label().equals("") ? name : taskerVariable.label();
		description = taskerVariable.description();
	}

	/**
	 * Only runs when valueMethod and data are both present: it calls that public no-argument
	 * method on data and uses its String result as the name. An empty result is replaced by the
	 * string resource given by the method's TaskerInput default, if it has one. Any exception in
	 * this block is printed and turns the result into null, which sends the constructor on to the
	 * suffix rules.
	 */
	private String resolveValue(Context context, Object data, String valueMethod) {
		String resolvedMethodName = null;
		if (!Util.isEmpty(valueMethod) && data != null) {
			try {
				Method method = data.getClass().getMethod(valueMethod);
				resolvedMethodName = (String) method.invoke(data);
				if (Util.isEmpty(resolvedMethodName)) {
					TaskerInput ti = method.getAnnotation(TaskerInput.class);
					if (ti != null) {
						return context.getString(ti.DefaultValue());
					}
				}
				Util.checkText(resolvedMethodName);
			} catch (Exception e) {
				e.printStackTrace();
				resolvedMethodName = null;
			}
		}
		return resolvedMethodName;
	}

	/**
	 * The string constructors leave method null, so the value readers return null and isCalendar
	 * is false; baseName stays null and enabled stays false.
	 */
	public TaskerVariableInfo(String variable, String label, String description) {
		this.name = variable;
		this.label = label;
		this.description = description;
	}

	public TaskerVariableInfo(String variable, String description) {
		this(variable, description, description);
	}

	public TaskerVariableInfo(String variable) {
		this(variable, variable);
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	private static String buildName(String nameBase, Method method) {
		// Every occurrence of "get" is removed, not just a prefix: base "bat" with getLevel gives
		// "batlevel", and getTarget gives "tar".
		return nameBase + method.getName().replace("get", "").toLowerCase();
	}

	@Override
	public String toString() {
		return "%" + getName() + "\n" + getLabel() + "\n" + getDescription();
	}

	private TaskerVariable annotation;

	/**
	 * Only String and String[] results are turned into text, an array as "[a, b]"; any other type,
	 * a null result or a reflective failure returns null.
	 */
	public String stringValue(Object data) {
		try {
			if (method != null) {
				Object invocationResult = method.invoke(data);
				if (invocationResult != null && String.class.isAssignableFrom(invocationResult.getClass()))
					return invocationResult.toString();
				else if (invocationResult != null && String[].class.isAssignableFrom(invocationResult.getClass()))
					return Arrays.toString((String[]) invocationResult);
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return null;
	}

	public String[] stringArrayValue(Object data) {
		try {
			if (method != null) {
				return (String[]) method.invoke(data);
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return null;
	}

	public boolean isCalendar() {
		return method == null ? false : Calendar.class.isAssignableFrom(method.getReturnType());
	}

	public Calendar calendarValue(Object data) {
		try {
			if (method != null) {
				return (Calendar) method.invoke(data);
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public TaskerVariableInfo setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public int getMinimum() {
		return minimum;
	}

	public int getMaximum() {
		return maximum;
	}

	@Override
	public boolean equals(Object o) {
		// Two infos are equal when getName matches, so an enabled and a disabled info with the
		// same base name differ by the "()".
		return ((TaskerVariableInfo) o).getName().equals(getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

}
