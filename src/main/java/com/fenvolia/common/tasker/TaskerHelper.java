/*
 * Static helpers for working with Tasker: pushing global variables by broadcast, launching the app
 * or offering its install page, and turning user text into command lines or lower-case variable
 * names. updateLastMessage only forwards to the shared TargetDatabase instance.
 */
package com.fenvolia.common.tasker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class TaskerHelper {
	private static Pattern lowerCasePattern = Pattern.compile("[a-z]+");
	private static Pattern upperCasePattern = Pattern.compile("[A-Z]+");

	/**
	 * All entries go into one intent, each as its own action carrying "%" plus the name, then the
	 * value. Null values are sent as empty strings, and null or empty names are dropped. If every
	 * name was dropped nothing is sent, and the broadcast is also skipped when Tasker is not
	 * installed.
	 */
	public static void sendGlobalVars(Context context, HashMap<String, String> globalVars){
		TaskerIntent globalVarsTask = new TaskerIntent("SET_GLOBAL_VARS");
		boolean hasVars=false;
		for (Map.Entry<String, String> entry : globalVars.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			if(value==null){
				value = "";
			}
			if(name==null||name.equals("")){
				continue;
			}
			hasVars=true;
			globalVarsTask.addAction(547).addStringArg("%"+name).addStringArg(value).addBooleanArg(false).addBooleanArg(false).setPriority(TaskerIntent.getMaxPriority());
		}
		if(!hasVars){
			return;
		}
		if (globalVarsTask.isTaskerInstalled(context)) {
			context.sendBroadcast(globalVarsTask);
		}
	}
	/**
	 * Splits on "=:=": the first piece is split on spaces into params, a single remaining piece
	 * becomes the only command, and two or more become a command list. For "run a b=:=x" the
	 * params are run, a and b, and x is the only command. For "a=:=x=:=y", x and y are added as
	 * commands. String.split drops trailing empty pieces, so "a=:=" gives just the param a. Input
	 * without the separator yields a line with only the name set, and null returns null.
	 */
	public static CommandLine parseCommand(String s) {
		if (s == null)
			return null;
		CommandLine line = new CommandLine();
		line.setName(s);
		if (s.contains("=:=")) {
			String[] split = s.split("=:=");
			String commandString = split.length > 0 ? split[0] : "";
			String[] commandSplit = commandString.split(" ");
			for (String command : commandSplit) {
				line.addParam(command);
			}
			if (split.length == 2) {
				line.setOnlyCommand(split[1]);
			} else if (split.length > 2) {
				for (int i = 1; i < split.length; i++) {
					line.addCommand(split[i]);
				}
			}
		}
		return line;
	}

	public static void updateLastMessage(Context context, String lastMessage, Class<?> configActivity) {
		TargetDatabase.getInstance(context).updateLastMessage(lastMessage, configActivity);
	}

	public static Intent buildLaunchIntent(boolean alt) {
		Intent launchIntent = null;
		try {
			launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			String pkg = alt ? "net.dinglisch.android.taskerm" : "net.dinglisch.android.tasker";
			launchIntent.setClassName(pkg, pkg + ".Tasker");
		}catch (Exception ex){
			return null;
		}
		return launchIntent;
	}

	/**
	 * Tries the alternate package first, then the standard one; only when both fail does it ask
	 * the user, and confirming opens the install intent.
	 */
	public static void openTasker(final Context context) {
		try {
			context.startActivity(buildLaunchIntent(true));
		} catch (ActivityNotFoundException | IllegalArgumentException e) {
			try {
				context.startActivity(buildLaunchIntent(false));
			} catch (ActivityNotFoundException | IllegalArgumentException e2) {
				ConfirmDialog.showConfirm(context, "Error",
						"Tasker doesn't seem to be installed. Get it now?", new Runnable() {
							@Override
							public void run() {
								Intent marketIntent = TaskerIntent.getInstallIntent(true);
								context.startActivity(marketIntent);
							}
						});
			}
		}

	}
	/**
	 * Util.splitNames breaks the input into individual names, and each is normalized in order,
	 * giving one entry per split name.
	 */
	public static ArrayList<String> toCleanNames(String name) {
		String[] allSplit = Util.splitNames(name);
		ArrayList<String> ret = new ArrayList<String>();
		for (String nameIndividual : allSplit) {
			ret.add(normalizeName(nameIndividual));
		}
		return ret;

	}

	public static String normalizeName(String nameIndividual) {
		if (nameIndividual == null)
			return null;
		// Example: " My.Var[2] " is trimmed, "." becomes "_", the index "[2]" is removed and the
		// result is lower-cased to "my_var". Empty brackets are removed before the numbered-index
		// regex runs, so "a[]" becomes "a".
		String nameClean = nameIndividual.trim().replace(" ", "").replace("%", "").replace(".", "_").replace("[]", "")
				.replace("-", "").replace("'","_").replaceAll("\\[[0-9]+\\]", "").toLowerCase();
		// Names shorter than 3 characters are padded with "a"
		if (nameClean.length() < 3)
			nameClean = Util.pad(nameClean, "a", 3, false);
		return nameClean;
	}


}
