/*
 * Configuration screen for the command condition, built from the config_command preference layout.
 * onCreate finds the command text, the match-option checkboxes and the variable preferences by
 * their key strings. The regex, exact and case-insensitive options stay in step with the command
 * text through manageEnabledPrefs. Editing the command re-evaluates them with the new text, and
 * clicking one of those three checkboxes re-evaluates them with the stored text. Every result is
 * accepted as valid.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.R;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.billing.BillingBaseActivity;

/**
 * The command condition's config screen (EDIT_CONDITION), which IntentCommand names.
 */
public class CommandPreferenceFragment<TIntent extends IntentCommand> extends
		BillingBaseActivity<TIntent> {
	

	protected CheckBoxPreference caseInsensitivePref;
	protected EditTextPreference commandPref;
	protected CheckBoxPreference regexPref;
	protected CheckBoxPreference exactPref;
	protected EditTextPreference variableNamesPref;
	protected CheckBoxPreference variableArrayPref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each key must exist in the layout with the matching preference type; otherwise the cast,
		// or the listener setup below, throws.
		commandPref = (EditTextPreference) findPreference(getString(ResourceIds.Strings.config_Command));
		caseInsensitivePref = (CheckBoxPreference) findPreference(getString(ResourceIds.Strings.config_CommandCaseInsensitive));
		exactPref = (CheckBoxPreference) findPreference(getString(ResourceIds.Strings.config_CommandExact));
		regexPref = (CheckBoxPreference) findPreference(getString(ResourceIds.Strings.config_CommandRegex));
		variableNamesPref = (EditTextPreference) findPreference(getString(ResourceIds.Strings.config_VariableNames));
		variableArrayPref = (CheckBoxPreference) findPreference(getString(ResourceIds.Strings.config_VariableArray));
		commandPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The change listener runs before the new value is stored, so it uses newValue
				// rather than commandPref.getText(). Returning true accepts the value.
				String command = (String) newValue;

				updateEnabledPrefs(command);
				return true;
			}
		});

		caseInsensitivePref.setOnPreferenceClickListener(createClickListener());

		exactPref.setOnPreferenceClickListener(createClickListener());

		regexPref.setOnPreferenceClickListener(createClickListener());

		// Sets the initial enabled state from the saved command text after the listeners are
		// attached.
		refreshState();
	}

	private Preference.OnPreferenceClickListener createClickListener() {
		return new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A checkbox click leaves the command text unchanged, so the stored text is
				// re-read.
				refreshState();
				return true;
			}
		};
	}

	protected void refreshState() {
		updateEnabledPrefs(commandPref.getText());
	}

	@Override
	protected int getLayoutId() {
		return R.xml.config_command;
	}

	/**
	 * Both factory methods build a plain IntentCommand, so a subclass with a narrower TIntent has
	 * to override them.
	 */
	@Override
	protected TIntent instantiateTaskerIntent() {
		return (TIntent) new IntentCommand(this);
	}

	@Override
	protected TIntent instantiateTaskerIntent(Intent intent) {
		return (TIntent) new IntentCommand(this, intent);
	}

	@Override
	protected boolean isResultValid(TIntent intent) {
		return true;
	}

	/**
	 * The three ids are the regex, exact and case-insensitive options whose enabled state depends
	 * on the command text.
	 */
	protected void updateEnabledPrefs(String command) {
		manageEnabledPrefs(command, ResourceIds.Strings.config_CommandRegex, ResourceIds.Strings.config_CommandExact,ResourceIds.Strings.config_CommandCaseInsensitive);
	}
}
