/*
 * Received message whose TaskerVariable-annotated getters expose the text and its parsed parts as
 * named variables.
 */
package com.fenvolia.common.tasker;

public class ReceivedMessage {
	private String message;
	CommandLine parts;

	public CommandLine getParts() {
		return parts;
	}
	@TaskerVariable(name = "message", description = "The whole message that was received")
	public String getMessage() {
		// The field is trimmed in place on each read, so it keeps the trimmed form afterwards.
		if (message != null) {
			message = message.trim();
		}
		return message;
	}

	@TaskerVariable(name = "par", description = "Paramaters at the left of =:=", multiple = true)
	public String[] getParams() {
		return (parts != null) ? parts.getParamList().toArray(
				new String[parts.getParamList().size()]) : null;
	}

	@TaskerVariable(name = "comm", description = "Command at the right of =:=, if there's only 1 =:=")
	public String getCommand() {
		return (parts != null && parts.getCommandList().size() >= 1) ? parts.getCommandList().get(0)
				: null;
	}
	
	/**
	 * comm is a single value when there is exactly one command. It becomes an array only when
	 * there are two or more; with one command, getCommands returns null.
	 */
	@TaskerVariable(name = "comm", description = "Commands at the right of =:=, if there's more than 1 =:=", multiple = true)
	public String[] getCommands() {
		return (parts != null && parts.getCommandList().size()>1) ? parts.getCommandList().toArray(
				new String[parts.getCommandList().size()]) : null;
	}
	
	
	@Override
	public String toString() {
		return getMessage();
	}
	
	
}
