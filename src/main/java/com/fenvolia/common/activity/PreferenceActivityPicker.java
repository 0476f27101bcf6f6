/*
 * Base for pickers that launch another activity and write its string result into an
 * EditTextPreference. Clicking the preference shows a confirm dialog built from the subclass's
 * title, body and button labels. Confirming may first ask Add or Replace, then runAction starts
 * the activity given by getActivityClass for a result. onActivityResult reads the string extra
 * named by getExtraName, and appendValue writes it on the main thread, keeping the existing text
 * when multiple and adding.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.AlertDialogs;
import com.fenvolia.common.tasker.TaskerPreferenceActivity;

public abstract class PreferenceActivityPicker {
	private EditTextPreference preference;
	protected Activity activity;
	private boolean multiple;
	protected int requestCode;
	public EditTextPreference getPreference(){
		return preference;
	}

	public Activity getActivity() {
		return activity;
	}

	public EditTextPreference currentPreference() {
		return preference;
	}

	public boolean hasPreference() {
		return preference != null;
	}

	public boolean hasText() {
		String text = currentPreference().getText();
		return text != null && !text.equals("");
	}

	public PreferenceActivityPicker(TaskerPreferenceActivity activity, int requestCode, EditTextPreference preference) {
		this(activity, requestCode);
		this.preference = preference;
		if (this.preference != null) {
			activity.addEditTextPrefListener(this.preference,
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							showDialog();
							return true;
						}
					});

		}
	}

	private PreferenceActivityPicker(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	/**
	 * Set by the Add or Replace prompt and read by appendValue; false means the new value is
	 * appended.
	 */
	private boolean replaceSelected;

	/**
	 * Two dialogs in sequence. Yes on the confirm dialog asks Add or Replace, using getPromptText,
	 * only for a multiple-value preference that has text. runAction then follows.
	 */
	public void showDialog() {
		Runnable runnable = new Runnable() {
			public void run() {
				if (hasPreference()) {
					if (hasText() && isMultiple()) {
						AlertDialogs.showAlert(activity, "Add or Replace", getPromptText(), "Add", "Replace", new Runnable() {
							@Override
							public void run() {
								replaceSelected = false;
								runAction();
							}
						}, new Runnable() {
							@Override
							public void run() {
								replaceSelected = true;
								runAction();
							}
						});
					}
					else {
						runAction();
					}
				}
				else {
					runAction();
				}
			}
		};
		String title = getTitle();
		String body = getBody();
		String positiveButton = getPositiveLabel();
		String negativeButton = getNegativeLabel();
		AlertDialogs.showAlert(activity, title, body, positiveButton, negativeButton, runnable, null);
	}

	public String getPositiveLabel() {
		return "Yes";
	}

	public String getNegativeLabel() {
		return "No";
	}

	public void runAction() {
		launchActivity();
	}


	/**
	 * Subclasses supply the activity that launchActivity starts; the default returns null.
	 */
	protected Class<? extends Activity> getActivityClass() {
		return null;
	}
	protected void launchActivity() {
		Class<? extends Activity> activityClass = getActivityClass();
		// The intent is built from the application context but started from getActivity(), so the
		// result returns to that activity under getRequestCode().
		Intent intent = new Intent(CommonApplication.getInstance(), activityClass);
		getActivity().startActivityForResult(intent, this.getRequestCode());
	}

	public int getRequestCode() {
		return requestCode;
	}

	/**
	 * Only RESULT_OK with this picker's request code is handled; a missing extra gives null, which
	 * appendValue ignores.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == getRequestCode()) {
				String value = data.getStringExtra(getExtraName());
				applyToPreference(value);
			}
		}
	}
	/**
	 * Serialises any object with the shared Gson; a null value becomes the text null, which
	 * appendValue drops.
	 */
	protected void applyValue(Object value) {
		applyToPreference(JsonHelper.getGson().toJson(value));
	}

	protected abstract String getExtraName();

	protected void applyToPreference(String value) {
		appendValue(getPreference(), value);
	}

	/**
	 * The new thread only posts work to the main thread. Empty values and the literal text null
	 * are dropped. Example: existing text a and value b give a,b when multiple and adding, and b
	 * when replacing.
	 */
	protected void  appendValue(final EditTextPreference preference, final String value) {
		new Thread() {
			@Override
			public void run() {
				MainThreadRunner runner = new MainThreadRunner();
				if (hasPreference()) {
					runner.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							String concatenated = value;
							if (!Util.isEmpty(concatenated) && !"null".equals(concatenated)) {
								if (hasPreference() && isMultiple() && !replaceSelected) {
									String existing = preference.getText();
									if (existing != null) {
										concatenated = existing + "," + concatenated;
									}
								}
								preference.setText(concatenated);
								Util.dismissDialog(preference.getDialog());
							}
						}
					});
				}
			}
		}.start();
	}

	public boolean isMultiple() {
		return multiple;
	}

	public abstract String getPromptText();

	public abstract String getTitle();

	public abstract String getBody();

}
