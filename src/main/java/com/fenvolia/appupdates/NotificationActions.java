/*
 * Maps a pending action's type string to a handler that posts a notification, using the action's
 * target as the title and its label as the text. One handler opens a URL taken from the extras;
 * the other launches an activity of this app named in the extras. dispatch ignores types that have
 * no handler.
 */
package com.fenvolia.appupdates;

import android.content.ComponentName;
import android.content.Intent;

import com.fenvolia.common.functions.Callback;
import com.fenvolia.common8.NotificationInfo;

import java.util.HashMap;

public class NotificationActions extends HashMap<String, Callback<ActionContext>> {
	public NotificationActions() {
		put("urlnotification", new Callback<ActionContext>() {
			@Override
			public void run(ActionContext actionContext) {
				NotificationInfo notification = buildNotification(actionContext);
				// The url extra comes from the action's JSON extras map.
				notification.setUrl(actionContext.data.getExtras().get("url"));
				notification.notifyInBackground();
			}
		});
		put("activitynotification", new Callback<ActionContext>() {
			@Override
			public void run(ActionContext actionContext) {
				NotificationInfo notification = buildNotification(actionContext);
				Intent intent = new Intent();
				// The activity extra is used as a class name inside this app's own package, and an
				// optional fragment extra is passed along in the intent.
				intent.setComponent(new ComponentName(actionContext.context.getPackageName(),actionContext.data.getExtras().get("activity")));
				String fragment = actionContext.data.getExtras().get("fragment");
				if (fragment!=null)
					intent.putExtra("com.fenvolia.common.EXTRA_ACTIVITY_FRAGMENT", fragment);
				notification.setContentIntent2(intent);
				notification.setContentIntentType(NotificationInfo.NotificationInfoActionType.Activity);
				notification.notifyInBackground();
			}
		});
	}

	public void dispatch(ActionContext actionContext) {
		Callback<ActionContext> actionHandler = get(actionContext.key);
		if (actionHandler!=null)
			actionHandler.run(actionContext);
	}
	public NotificationInfo buildNotification(ActionContext actionContext) {
		return new NotificationInfo(actionContext.context).setTitle(actionContext.data.getTarget()).setText(actionContext.data.getLabel());
	}
}
