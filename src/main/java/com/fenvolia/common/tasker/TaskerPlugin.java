package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.Random;

/**
 * The plug-in side of Tasker's extensions to Locale's plug-in protocol: the extras that a plug-in
 * hands Tasker (relevant variables, the timeout it asks for, the keys whose variables Tasker
 * replaces and how they are encoded, the result of an action that finishes later) and those that
 * Tasker hands a plug-in (its capabilities, hints, the completion intent, an event's pass-through
 * data).
 */
public class TaskerPlugin {
	public static final String ACTION_FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
	public static final String ACTION_QUERY_CONDITION = "com.twofortyfouram.locale.intent.action.QUERY_CONDITION";
	public static final int RESULT_CONDITION_SATISFIED = 16;
	public static final int RESULT_CONDITION_UNSATISFIED = 17;

	private static final String EXTRA_VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
	private static final String EXTRA_RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";
	private static final String EXTRA_HOST_CAPABILITIES = "net.dinglisch.android.tasker.extras.HOST_CAPABILITIES";
	private static final String KEY_VARIABLE_REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS";
	private static final String KEY_JSON_ENCODED_KEYS = "net.dinglisch.android.tasker.JSON_ENCODED_KEYS";
	private static final int CAPABILITY_ENCODING_JSON = 32;

	public enum Encoding {
		JSON
	}

	/**
	 * The variables that Tasker offers where the action or condition is edited; empty when it
	 * offers none.
	 */
	public static String[] getRelevantVariableList(Bundle extras) {
		String[] variables = extras == null ? null : extras.getStringArray(EXTRA_RELEVANT_VARIABLES);
		return variables == null ? new String[0] : variables;
	}

	/**
	 * Each entry is "%name\nLabel\nDescription": the variables that the plug-in sets, shown by
	 * Tasker to the user.
	 */
	public static void addRelevantVariableList(Intent resultIntent, String[] variables) {
		resultIntent.putExtra(EXTRA_RELEVANT_VARIABLES, variables);
	}

	/**
	 * Tasker replaces the variables in these keys of the bundle before it fires; with JSON encoding
	 * it escapes each value so that the key stays valid JSON.
	 */
	public static void setVariableReplaceKeys(Bundle bundle, String[] keys, Encoding encoding) {
		String joined = TextUtils.join(" ", keys);
		bundle.putString(KEY_VARIABLE_REPLACE_KEYS, joined);
		if (encoding == Encoding.JSON)
			bundle.putString(KEY_JSON_ENCODED_KEYS, joined);
	}

	public static boolean hostSupportsKeyEncoding(Bundle extras, Encoding encoding) {
		return encoding == Encoding.JSON && extras != null && (extras.getInt(EXTRA_HOST_CAPABILITIES) & CAPABILITY_ENCODING_JSON) != 0;
	}

	public static class Setting {
		/**
		 * Answered to an ordered FIRE_SETTING when the action finishes later, through signalFinish.
		 */
		public static final int RESULT_CODE_PENDING = 3;
		private static final String EXTRA_REQUESTED_TIMEOUT = "net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT";
		private static final String EXTRA_COMPLETION_INTENT = "net.dinglisch.android.tasker.extras.COMPLETION_INTENT";
		private static final String EXTRA_RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";

		/**
		 * Asks Tasker to wait up to this long for the action to finish; 0 asks it not to wait.
		 */
		public static void requestTimeoutMS(Intent resultIntent, int timeoutMs) {
			resultIntent.putExtra(EXTRA_REQUESTED_TIMEOUT, timeoutMs);
		}

		/**
		 * Tells Tasker that the action fired by fireIntent has finished. False when Tasker is not
		 * waiting for it (the fire intent carries no completion intent).
		 */
		public static boolean signalFinish(Context context, Intent fireIntent, int resultCode, Bundle variables) throws URISyntaxException {
			String completionUri = fireIntent.getStringExtra(EXTRA_COMPLETION_INTENT);
			if (completionUri == null)
				return false;
			Intent completion = Intent.parseUri(completionUri, Intent.URI_INTENT_SCHEME);
			completion.putExtra(EXTRA_RESULT_CODE, resultCode);
			if (variables != null)
				completion.putExtra(EXTRA_VARIABLES, variables);
			context.sendBroadcast(completion);
			return true;
		}
	}

	/**
	 * An event condition's REQUEST_QUERY carries data that Tasker hands back in the QUERY_CONDITION
	 * it sends for it, a message id among them.
	 */
	public static class Event {
		private static final String EXTRA_PASS_THROUGH_DATA = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
		private static final String KEY_MESSAGE_ID = "net.dinglisch.android.tasker.MESSAGE_ID";
		private static final Random random = new Random();

		public static Bundle retrievePassThroughData(Intent queryIntent) {
			return queryIntent.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
		}

		/**
		 * -1 when the query comes from no REQUEST_QUERY of this plug-in (a state condition).
		 */
		public static int retrievePassThroughMessageID(Intent queryIntent) {
			Bundle data = retrievePassThroughData(queryIntent);
			return data == null ? -1 : data.getInt(KEY_MESSAGE_ID, -1);
		}

		public static void addPassThroughData(Intent requestQuery, Bundle data) {
			getPassThroughData(requestQuery).putAll(data);
		}

		/**
		 * Returns the new message id, which the query for this request will carry.
		 */
		public static int addPassThroughMessageID(Intent requestQuery) {
			int id = random.nextInt(Integer.MAX_VALUE);
			getPassThroughData(requestQuery).putInt(KEY_MESSAGE_ID, id);
			return id;
		}

		private static Bundle getPassThroughData(Intent requestQuery) {
			Bundle data = requestQuery.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
			if (data == null) {
				data = new Bundle();
				requestQuery.putExtra(EXTRA_PASS_THROUGH_DATA, data);
			}
			return data;
		}
	}

	/**
	 * What Tasker tells the plug-in about the run that it fires.
	 */
	public static class Hint {
		private static final String EXTRA_HINTS = "net.dinglisch.android.tasker.extras.HINTS";
		private static final String HINT_TIMEOUT = "net.dinglisch.android.tasker.hints.TIMEOUT";

		/**
		 * How long Tasker waits for the action, in milliseconds; -1 when it doesn't say.
		 */
		public static int getTimeoutMS(Bundle extras) {
			Bundle hints = extras == null ? null : extras.getBundle(EXTRA_HINTS);
			return hints == null ? -1 : hints.getInt(HINT_TIMEOUT, -1);
		}
	}
}
