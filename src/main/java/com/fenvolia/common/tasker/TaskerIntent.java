package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Random;

/**
 * Represent an Intent send to Tasker which will run a specific task.
 *
 */
public class TaskerIntent extends Intent {
	/**
	 * The status of the Tasker plugin enabled state.
	 */
	public enum Status {
		NotInstalled, NoPermission, NotEnabled, AccessBlocked, NoReceiver, OK;
	}

	private static Random r = new Random();
	/**
	 * actionIndex counts the actions added so far, so the first addAction stores its bundle under
	 * "action1". argCount is the next free argument slot of the current action.
	 */
	private int actionIndex = 0, argCount;

	public static int getMaxPriority() {
		return 10;
	}

	/**
	 * Get the intent used to install Tasker.
	 * 
	 * @param market
	 *            whether the intent should launch Android Market directly. If false, the
	 *            intent opens the Tasker download web page.
	 * @return Intent for use by (for example) {@link Context#startActivity(Intent)}
	 */
	public static Intent getInstallIntent(boolean market) {
		// The market link depends on whether the SDK level is exactly 3. When market is false, the
		// download web page is opened instead.
		return new Intent(Intent.ACTION_VIEW,
				Uri.parse(market ? (getSdkVersion() == 3 ? "market://details?id=net.dinglisch.android.taskercupcake"
						: "market://details?id=net.dinglisch.android.taskerm")
						: "http://tasker.dinglisch.net/download.html"));
	}

	/**
	 * use reflection to get the SDK version of the running phone
	 * 
	 * @return SDK version
	 */
	public static int getSdkVersion() {
		// 3 is returned whenever SDK_INT cannot be read reflectively.
		int sdk = 3;
		try {
			java.lang.reflect.Field field = Build.VERSION.class.getField("SDK_INT");
			sdk = field.getInt(null);
		} catch (Exception e) {
			// pass, always at least version 3
		}
		return sdk;
	}

	public static boolean isValidPriority(int priority) {
		// These are the same bounds as getMaxPriority: 0 to 10 inclusive.
		return priority >= 0 && priority <= 10;
	}

	/**
	 * Constructs the basic TaskerIntent with a random id, which is also used as the task name.
	 */
	public TaskerIntent() {
		super("net.dinglisch.android.tasker.ACTION_TASK");
		// Gives each intent its own random data URI. The task name below comes from a second,
		// separate random value.
		assignId();
		putNameAndVersion(generateId());
	}

	/**
	 * Constructs the basic TaskerIntent.
	 * 
	 * @param taskName
	 *            the name of the Tasker task to run
	 */
	public TaskerIntent(String taskName) {
		super("net.dinglisch.android.tasker.ACTION_TASK");
		assignId();
		putNameAndVersion(taskName);
	}

	public TaskerIntent setPriority(int priority) {
		if (isValidPriority(priority)) {
			putExtra("task_priority", priority);
		} else {
			// An out-of-range priority is only logged, and any earlier task_priority extra stays
			// as it was.
			Log.e("TaskerIntent", "priority out of range: 0:10");
		}
		return this;
	}

	/**
	 * Add an action to the TaskerIntent.
	 * 
	 * @param id
	 *            the Tasker action code
	 * @return the TaskerIntent for chaining calls
	 */
	public TaskerIntent addAction(int id) {
		actionIndex++;
		// Argument numbering restarts at 1 for each action. For example, the second action's first
		// argument is "arg:1" inside "action2".
		argCount = 1;
		Bundle b = new Bundle();
		b.putInt("action", id);
		putExtra("action" + Integer.toString(actionIndex), b);
		return this;
	}

	/**
	 * Add a String argument to the current action.
	 * 
	 * @param arg
	 *            the argument to add
	 * @return the TaskerIntent for chaining calls
	 * @see #addAction(int)
	 */
	public TaskerIntent addStringArg(String arg) {
		Bundle b = getCurrentActionBundle();
		if (b != null) {
			// The slot advances only when the argument is stored, so a rejected call leaves the
			// numbering unchanged.
			b.putString("arg:" + Integer.toString(argCount++), arg);
		}
		return this;
	}

	/**
	 * Add a boolean argument to the current action.
	 * 
	 * @param arg
	 *            the argument to add
	 * @return the TaskerIntent for chaining calls
	 * @see #addAction(int)
	 */
	public TaskerIntent addBooleanArg(boolean arg) {
		Bundle b = getCurrentActionBundle();
		if (b != null) {
			b.putBoolean("arg:" + Integer.toString(argCount++), arg);
		}
		return this;
	}

	/**
	 * Tests whether a receiver for this intent is installed.
	 * 
	 * @param context
	 *            The context to check from.
	 * @return true if at least one broadcast receiver handles this intent
	 */
	public boolean isTaskerInstalled(Context context) {
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(this, 0);
		// A receiver in any installed package counts.
		return (receivers != null && receivers.size() > 0);
	}

	private String generateId() {
		return Long.toString(r.nextLong());
	}

	private void assignId() {
		setData(Uri.parse("id:" + generateId()));
	}

	private Bundle getCurrentActionBundle() {
		// argCount reaches 11 after ten arguments, so an action accepts at most ten.
		if (argCount > 10) {
			Log.e("TaskerIntent", "maximum number of arguments exceeded (10)");
			return null;
		}
		String actionKey = "action" + Integer.toString(actionIndex);
		// Before the first addAction the key is "action0", which is never set, so arguments are
		// rejected.
		if (!hasExtra(actionKey)) {
			Log.e("TaskerIntent", "no actions added yet");
			return null;
		}
		return getBundleExtra(actionKey);
	}

	private void putNameAndVersion(String name) {
		String versionName = "1.1";
		putExtra("version_number", versionName);
		putExtra("task_name", name);
	}
}
