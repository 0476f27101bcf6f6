package com.fenvolia.common8.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenvolia.common8.AndroidVersion;

/**
 * Opened by a notification action that must run with the screen unlocked (NotificationInfo wraps the
 * action's PendingIntent in EXTRA_INTENT_TO_RUN): asks the user to unlock, then runs it and closes.
 * Cancelled unlocking runs nothing.
 */
public class ActivityRunIntentWithUnlockedScreen extends Activity {
	public static final String EXTRA_INTENT_TO_RUN = "com.fenvolia.EXTRA_INTENT_TO_RUN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (AndroidVersion.isAtLeast(26) && keyguardManager.isKeyguardLocked())
			dismissKeyguard(keyguardManager);
		else
			runIntent();
	}

	@TargetApi(26)
	private void dismissKeyguard(KeyguardManager keyguardManager) {
		keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
			@Override
			public void onDismissSucceeded() {
				runIntent();
			}

			@Override
			public void onDismissCancelled() {
				finish();
			}

			@Override
			public void onDismissError() {
				finish();
			}
		});
	}

	private void runIntent() {
		PendingIntent intentToRun = getIntent().getParcelableExtra(EXTRA_INTENT_TO_RUN);
		if (intentToRun != null) {
			try {
				intentToRun.send();
			} catch (PendingIntent.CanceledException e) {
			}
		}
		finish();
	}
}
