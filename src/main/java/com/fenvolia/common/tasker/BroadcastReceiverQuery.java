package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Answers Tasker's QUERY_CONDITION for the conditions that getFactory builds: the result code
 * says whether the condition is satisfied, and a satisfied one returns its variables. Its static
 * helpers list the variables that a class's TaskerVariable getters give.
 */
public abstract class BroadcastReceiverQuery extends BroadcastReceiverTasker<IntentTaskerConditionPlugin> {
	protected abstract PluginFactory getFactory(Context context);

	@Override
	protected PluginFactory<IntentTaskerConditionPlugin> createPluginFactory(Context context) {
		return getFactory(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (!TaskerPlugin.ACTION_QUERY_CONDITION.equals(intent.getAction()))
			return;
		IntentTaskerConditionPlugin plugin = getPluginFactory().fromIntent(intent, true, false);
		// The query of a condition that this factory doesn't build
		if (plugin == null)
			return;
		plugin.setMessageId(TaskerPlugin.Event.retrievePassThroughMessageID(intent));
		if (plugin.checkCondition()) {
			applyResultCode(TaskerPlugin.RESULT_CONDITION_SATISFIED);
			processPlugin(context, plugin);
		} else {
			applyResultCode(TaskerPlugin.RESULT_CONDITION_UNSATISFIED);
		}
	}

	public static ArrayList<TaskerVariableInfo> getTaskerVariables(Context context, String prefix, Class<?> cls) {
		return getTaskerVariables(context, prefix, cls, true);
	}

	public static ArrayList<TaskerVariableInfo> getTaskerVariables(Context context, String prefix, Object classOrObject, boolean forActivity) {
		return getTaskerVariables(context, prefix, classOrObject, null, forActivity, null);
	}

	/**
	 * One variable per TaskerVariable getter of the class (or of the object's class), named from
	 * prefix, as far as onlyTheseNames lets it (null lets all). Listed for a config activity, a
	 * Calendar getter stands for the variables of its parts. data is the object whose valueMethod
	 * names a variable.
	 */
	public static ArrayList<TaskerVariableInfo> getTaskerVariables(Context context, String prefix, Object classOrObject, ArrayList<String> onlyTheseNames, boolean forActivity, Object data) {
		ArrayList<TaskerVariableInfo> variables = new ArrayList<>();
		if (classOrObject == null)
			return variables;
		Class<?> cls = classOrObject instanceof Class ? (Class<?>) classOrObject : classOrObject.getClass();
		for (Method method : cls.getMethods()) {
			TaskerVariable taskerVariable = method.getAnnotation(TaskerVariable.class);
			if (taskerVariable == null)
				continue;
			TaskerVariableInfo variable = new TaskerVariableInfo(context, taskerVariable, prefix, method, data);
			if (forActivity && variable.isCalendar())
				TaskerIntentBase.addCalendarVariablesToActivityResult(variables, variable, onlyTheseNames);
			else if (TaskerIntentBase.shouldAdd(variable.getBaseName(), onlyTheseNames, variable.isEnabled()))
				variables.add(variable);
		}
		return variables;
	}

	public static ArrayList<TaskerVariableInfo> getVariables(Context context, String prefix, Object object, boolean forActivity) {
		return getVariables(context, prefix, object, forActivity, null);
	}

	public static ArrayList<TaskerVariableInfo> getVariables(Context context, String prefix, Object object, boolean forActivity, Object data) {
		return getTaskerVariables(context, prefix, object, null, forActivity, data);
	}

	/**
	 * The variables as Tasker's relevant variable list writes them; with multiple each one is an
	 * array.
	 */
	public static ArrayList<String> getVariableNames(Context context, String prefix, Class<?> cls, ArrayList<String> onlyTheseNames, boolean multiple) {
		ArrayList<String> names = new ArrayList<>();
		for (TaskerVariableInfo variable : getTaskerVariables(context, prefix, cls, onlyTheseNames, true, null)) {
			if (multiple)
				variable.setEnabled(true);
			names.add(variable.toString());
		}
		return names;
	}
}
