/*
 * Fills an EditTextPreference with a pattern string produced by another activity. Clicking the
 * preference shows a help prompt titled after patternName, and Yes starts the pattern-picking
 * intent for a result. onActivityResult reads the pattern extra and passes it through a background
 * thread. It then posts setText to the main thread and dismisses the preference's dialog.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.AlertDialogs;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.tasker.TaskerPreferenceActivity;

public class VibrationPatternPicker {
	private EditTextPreference preference;
	private int requestCode;
	private Activity activity;
	private String patternName;

	public boolean hasPreference() {
		return this.preference != null;
	}

	public VibrationPatternPicker(TaskerPreferenceActivity activity, int requestCode, EditTextPreference preference) {
		this(activity, requestCode, preference, "Vibration");
	}

	/**
	 * patternName only shapes the help dialog title; for example, Vibration gives Vibration
	 * Pattern.
	 */
	public VibrationPatternPicker(TaskerPreferenceActivity activity, int requestCode, EditTextPreference preference, String patternName) {
		this(activity, requestCode, patternName);
		this.preference = preference;
		if (this.preference != null) {
			activity.addEditTextPrefListener(this.preference,
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							showHelpDialog();
							return true;
						}
					});

		}
	}

	private VibrationPatternPicker(Activity activity, int requestCode, String patternName) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.patternName = patternName;
	}

	public void showHelpDialog() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				startPatternEditor();
			}
		};
		String title = patternName + " Pattern";
		AlertDialogs.showAlert(activity, title, "Need help creating the pattern?", "Yes", "No", runnable, null);
	}

	public void startPatternEditor() {
		launchPatternEditor(activity, requestCode);
	}

	/**
	 * Static, so callers without a picker instance can start the same action intent; the result
	 * returns to activity under requestCode.
	 */
	public static void launchPatternEditor(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent("com.fenvolia.common.ACTION_PICK_VIBRATION_PATTERN"), requestCode);
	}

	/**
	 * Handles only RESULT_OK for this picker's request code. The callback runs on a new thread
	 * with the pattern extra, which is null if the extra is missing.
	 */
	private void handlePatternResult(int requestCode, int resultCode, Intent data, Callback<String> callback) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == getRequestCode()) {
				String pattern = data.getStringExtra("com.fenvolia.common.EXTRA_PATTERN");
				new Thread() {
					@Override
					public void run() {
						callback.run(pattern);
					}
				}.start();
			}
		}
	}

	/**
	 * Does nothing without a preference; otherwise the text is set on the main thread, even when
	 * pattern is null.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		handlePatternResult(requestCode, resultCode, data, new Callback<String>() {
			public void run(final String pattern) {
				MainThreadRunner runner = new MainThreadRunner();
				if (hasPreference()) {
					runner.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							preference.setText(pattern);
							Util.dismissDialog(preference.getDialog());
						}
					});
				}
			}
		});
	}

	public int getRequestCode() {
		return requestCode;
	}

}
