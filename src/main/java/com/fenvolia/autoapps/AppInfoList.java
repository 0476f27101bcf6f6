/*
 * An ArrayList of AppInfo that also carries static helpers for reading this app's version name and
 * treating a name that ends in "a" as a beta.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvolia.common.Util;

import java.util.ArrayList;

public class AppInfoList extends ArrayList<AppInfo> {
	/**
	 * Example: 2.1a is a beta and 2.1 is not. A null name is never a beta, which covers the null
	 * that getVersionName returns on failure.
	 */
	public static synchronized boolean isBetaVersionName(String versionName) {
		return versionName != null && versionName.endsWith("a");
	}
	public static synchronized boolean isBetaVersion(Context context) {
		return isBetaVersionName(getVersionName(context));
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Util.handleException(context, e);
			return null;
		}
	}
}
