/*
 * One action from the update feed, filled by Gson from JSON; execute hands it to a shared
 * NotificationActions table, keyed by its type.
 */
package com.fenvolia.appupdates;

import android.content.Context;

import java.util.HashMap;

public class PendingAction  {
	/**
	 * Static and transient, so Gson neither reads nor writes it, and one handler table serves
	 * every action.
	 */
	private static transient NotificationActions handlers = new NotificationActions();
	private String type;
	private int version;
	private String target;
	private String label;
	private HashMap<String, String> extras;

	public String getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}

	public String getTarget()
	{
		return target;
	}

	public String getLabel()
	{
		return label;
	}

	public HashMap<String, String> getExtras()
	{
		return extras;
	}

	public void execute(Context context) {
		ActionContext actionContext = new ActionContext();
		actionContext.context = context;
		actionContext.key = getType();
		actionContext.data = this;
		handlers.dispatch(actionContext);
	}
}
