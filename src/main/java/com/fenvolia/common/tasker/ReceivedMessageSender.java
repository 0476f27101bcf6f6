package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.autoapps.SendCommandAction;
import com.fenvolia.autoapps.SendCommandArgs;
import com.fenvolia.common.Util;

public class ReceivedMessageSender extends ReceivedMessage{
	public static void sendMessage(Context context, String message) {
		// Returns without sending when Util.isEmpty is true for the message.
		if (Util.isEmpty(message))
			return;

		SendCommandArgs args = new SendCommandArgs(message);

		new SendCommandAction(context).send(args);

	}

	public String getText() {
		return getMessage();
	}

	/**
	 * The message read as a command line; its values are the parameters at the left of =:=.
	 */
	public CommandLine getParameters() {
		return TaskerHelper.parseCommand(getText());
	}
}
