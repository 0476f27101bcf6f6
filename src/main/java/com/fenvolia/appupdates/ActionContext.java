/*
 * Carries the Android context, handler key and action into a NotificationActions handler.
 */
package com.fenvolia.appupdates;

import android.content.Context;

public class ActionContext
{
	public Context context;
	public String key;
	public PendingAction data;
}
