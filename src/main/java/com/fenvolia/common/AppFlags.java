/*
 * Reads the licensed, lite-mode and trial-active states from Util once, at construction, and
 * returns those stored values from then on.
 */
package com.fenvolia.common;

import android.content.Context;

public class AppFlags {
	private boolean licensed;
	private boolean liteMode;
	private boolean trialActive;
	public AppFlags(Context context)
	{
		licensed = Util.isLicensed(context);
		liteMode = Util.isLiteMode(context);
		trialActive = Util.isTrialActive(context);
	}

	public boolean getLiteMode() {
		return liteMode;
	}

	public boolean getTrialActive() {
		return trialActive;
	}
}
