/*
 * Fetches a per-package update feed on a background thread, at most once per three-day window, and
 * runs the last action the feed lists. fetchUpdate asks the server for a version number. It
 * downloads new JSON only when that number beats the one saved in SharedPrefs, and otherwise
 * reparses the saved JSON. Gson then builds an AppUpdateChecker whose dispatcher holds the
 * actions, and actions numbered at or below the previously saved version are dropped before any of
 * them runs.
 */
package com.fenvolia.appupdates;

import android.content.Context;

import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.web.HttpRequest;

public class AppUpdateChecker {

	private UpdateDispatcher dispatcher;

	public void runLatestAction(Context context) {
		if (dispatcher!=null)
			dispatcher.runLatest(context, getSavedVersion(context));
	}
	public void clearUpTo(Context context, int version) {
		if (dispatcher!=null)
			dispatcher.removeUpTo(context, version);

	}

	private static void fetchInBackground(final Context context, final Callback<AppUpdateChecker> callback) {
		new Thread() {
			@Override
			public void run() {
                AppUpdateChecker updateChecker = fetchUpdate(context);
                // Runs on the worker thread and receives null when the version request failed.
                callback.run(updateChecker);
			}
		}.start();
	}

	public static void checkForUpdates(final Context context) {
		// A stored year of 1970 counts as never set, so the first call stamps the current time and
		// the three-day check below starts counting from it.
		if (SharedPrefs.getTime(context,"showAppUpdates").year==1970)
			SharedPrefs.setTimeToNow(context,"showAppUpdates");
		if (!SharedPrefs.isDaysPast(context,"showAppUpdates", 3, false, true))
			return;
		fetchInBackground(context, new Callback<AppUpdateChecker>() {
			@Override
			public void run(AppUpdateChecker result) {
				if (result!=null)
					result.runLatestAction(context);
			}
		});
	}

	private static AppUpdateChecker fetchUpdate(Context context) {
		int version = -1;
		try {
			version = Util.parseInt(new HttpRequest().sendGet(getVersionUrl(context)).getResult(), -1);
		} catch (Exception e) {
		}
		if (version==-1)
			return null;
		AppUpdateChecker updateChecker = null;
		try {
			String content;
			// Read before saveVersion so the cleanup uses the old value: with saved 3 and server 5
			// the feed is fetched, 5 is stored, and actions numbered 3 or lower are dropped.
			int savedVersion = getSavedVersion(context);
			if (version>savedVersion) {
				content = new HttpRequest().sendGet(getContentUrl(context)).getResult();
				saveVersion(context, version);
			} else {
				content = getSavedContent(context);
			}
			updateChecker = JsonHelper.getGson().fromJson(content, AppUpdateChecker.class);
			if (updateChecker!=null)
				updateChecker.clearUpTo(context, savedVersion);
			// The unfiltered JSON is kept, so later runs filter it again against the saved
			// version.
			saveContent(context, content);
			return updateChecker;
		} catch (Exception e) {
			return updateChecker;
		}

	}

	private static void saveVersion(Context context, int version) {
		SharedPrefs.putInt(context,"/version", version);
	}

	private static int getSavedVersion(Context context) {
		return SharedPrefs.getInt(context,"/version", -1);
	}

	private static void saveContent(Context context, String content) {
		SharedPrefs.putString(context,"/content", content);
	}

	private static String getSavedContent(Context context) {
		return SharedPrefs.getString2(context,"/content");
	}

	private static String getContentUrl(Context context) {
		return "https://apps.example/AppUpdates/" + context.getPackageName() + "/content";
	}

	private static String getVersionUrl(Context context) {
		return "https://apps.example/AppUpdates/" + context.getPackageName() + "/version";
	}
}
