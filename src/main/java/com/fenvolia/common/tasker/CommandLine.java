/*
 * Holds a parsed command line: a name, a list of commands and a list of parameters. Each list is
 * created empty on first access, so these getters never return null.
 */
package com.fenvolia.common.tasker;

import java.util.ArrayList;

public class CommandLine {
	private ArrayList<String> commands;
	private ArrayList<String> params;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getCommandList() {
		if (commands == null) {
			commands = new ArrayList<String>();
		}
		return commands;
	}

	public void addCommand(String command) {
		if (commands == null) {
			commands = new ArrayList<String>();
		}
		commands.add(command);
	}

	/**
	 * Replaces any existing commands with a new list holding only this command.
	 */
	public void setOnlyCommand(String command) {
		commands = new ArrayList<String>();
		commands.add(command);
	}

	public ArrayList<String> getParamList() {
		if (params == null) {
			params = new ArrayList<String>();
		}
		return params;
	}

	/**
	 * Returns the same list as getParamList, so changes to it change the parameters.
	 */
	public ArrayList<String> getValues() {
		return getParamList();
	}

	public void addParam(String param) {
		getParamList().add(param);
	}
}
