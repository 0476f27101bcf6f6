/*
 * Base screen for editing the settings of a Tasker plugin: subclasses supply the preference
 * layout, the plugin intent factories, validation and error reporting, and override the hook
 * methods to add ads, timeouts and output variables. On create it loads the layout and copies
 * every value from the incoming intent into the preference widgets and into SharedPrefs. On back
 * it builds a fresh intent from the SharedPrefs values and returns it as the result, asking for
 * confirmation when validation fails or a warning applies. doForAllPrefs walks the intent's key
 * list and has doForPref dispatch each preference, by its exact class, to a PreferenceHandler: one
 * handler loads, one saves and one resets. The lazily created taskerIntent field is the shared
 * copy of the incoming intent. Edit-text dialogs get a button that inserts a chosen Tasker
 * variable at the cursor.
 */
package com.fenvolia.common.tasker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.appupdates.AppUpdateChecker;
import com.fenvolia.common.AdManager;
import com.fenvolia.common.CollectionUtils;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.NameValue;
import com.fenvolia.common.NameValueList;
import com.fenvolia.common.PreferenceClickChain;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.mapping.ListFilter;
import com.fenvolia.common.dialogs.AdsDialog;
import com.fenvolia.common.dialogs.ChoiceDialog;
import com.fenvolia.common.dialogs.ConfirmDialog;
import com.fenvolia.common.dialogs.ConfirmDialog2;
import com.fenvolia.common.dialogs.InstructionsDialog;
import com.fenvolia.common.items.ListItem;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common.views.ItemView;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.icon.CustomPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic over the plugin intent type, so that the handlers, hooks and abstract factories all read
 * and build the same concrete intent class.
 */
@SuppressWarnings("deprecation")
public abstract class TaskerPreferenceActivity<TIntent extends TaskerIntentBase> extends PreferenceActivity {
	/**
	 * Set to this at the start of onCreate. getStringSpecific and the instance
	 * setAppsMultiListPreference dereference it, so they must not run before onCreate.
	 */
	protected TaskerPreferenceActivity<TIntent> context;

	/**
	 * Sentinel meaning "no preference in this slot" for manageEnabledPrefs. The shorter overloads
	 * pass it for the slots they do not use.
	 */
	protected static final int EMPTY_RES = -1;
	private static final String MULTI_SELECT_SEPARATOR = "|";
	public static final String HTML_LABEL_ERROR = "Only available if you select <b>Continue Task After Error</b> and the action ends in error";
	
	/**
	 * Default result of isSynchronous. setTimeout treats only values strictly greater than this as
	 * a timeout to request, so the default leads to a timeout of 0.
	 */
	protected static final int NOT_SYNCHRONOUS_TIMEOUT = -1000;
	/**
	 * Key handed to InstructionsDialog for the dialog that points users to the Event condition.
	 */
	public static final String REDIRECTTOEVENT = "redirecttoevent";
	/**
	 * Used with matches(), so the whole name must be one or more lowercase ASCII letters: "myvar"
	 * passes, while "my_var", "Var" and "v1" fail.
	 */
	private static Pattern patternVar = Pattern.compile("[a-z]+");

	/**
	 * Variable list offered by the tag button. onCreate fills it from the incoming extras, and
	 * createTagIcon adds no button while it is null or empty.
	 */
	private ArrayList<String> taskerVars;

	/**
	 * Created near the end of onCreate. onResume and onPause dereference it, so nothing may clear
	 * it afterwards.
	 */
	private AdManager ads;
	protected AdsDialog dialogAds;

	/**
	 * One callback per preference kind, chosen by doForPref from the preference's exact class. The
	 * intent argument is the one being loaded or built, and it is null when the handler is used
	 * for a reset.
	 */
	protected interface PreferenceHandler<TIntent extends TaskerIntentBase>
	{
		void handleListPref(TIntent i, String prefName, ListPreference pref);
		
		void handleEditTextPref(TIntent i, String prefName, EditTextPreference pref);

		void handleCheckBoxPref(TIntent i, String prefName, CheckBoxPreference pref);

		void handleRingtonePref(TIntent i, String prefName, RingtonePreference pref);

		void handlePref(TIntent i, String prefName, Preference pref);

		void handleMultiSelectPref(TIntent i, String prefName, MultiSelectListPreference pref);
	}

	/**
	 * Found in onCreate on API 11 and above. Whether it is non-null decides whether
	 * getOnlyAddTheseTaskerVariables restricts the variable list at all.
	 */
	MultiSelectListPreference fieldstogetPref;

	public static void setMultiListAppsNotifications(final Context c, MultiSelectListPreference pref) {
		setMultiListApps(c,pref, "Choose which apps' notifications you want to intercept.");
	}

	public static void setMultiListApps(final Context c, MultiSelectListPreference pref, String summary) {
		setMultiListApps(c, pref, summary, null);
	}

	/**
	 * Leaves the preference disabled until the installed-app list comes back through the callback.
	 * A null or empty list keeps it disabled with its summary unchanged. The entries shown come
	 * from each NameValue's value, and the stored entry values come from its name.
	 */
	public static void setMultiListApps(final Context c, final MultiSelectListPreference pref, final String summary, final ThrowingFunction<NameValue, Boolean> filter) {
		if (pref == null) return;
		pref.setEnabled(false);
		Util.getInstalledApps(c, new Callback() {

			@Override
			public void run(Object result) {
				onNameValues((NameValueList)result);
			}


			public void onNameValues(NameValueList nameValueList) {
				if (nameValueList != null && nameValueList.size() > 0) {
					// The filter narrows the list before it is mapped, so entries and entry values
					// stay in step.
					if (filter != null) nameValueList = new NameValueList(CollectionUtils.filter(nameValueList, filter));
					pref.setEnabled(true);
					pref.setSummary(summary);
					setListPreferenceValues(pref, nameValueList, new ListFilter.Mapper<NameValue, String>() {

						@Override
						public String run(NameValue i) {
							return i.getValue();
						}

					}, new ListFilter.Mapper<NameValue, String>() {

						@Override
						public String run(NameValue i) {
							return i.getName();
						}

					});
				}
			}
		}, true);
	}

	/**
	 * Each name is normalised into a variable. When valuesEnabled is true, only the last one is
	 * enabled: for names a, b, c, only c is enabled. valuesEnabled is unboxed, so it must not be
	 * null.
	 */
	public static void fillVarNamesFromNamesAndValues(ArrayList<TaskerVariableInfo> vars, ArrayList<String> varNames, Boolean valuesEnabled) {
		int numVars = varNames.size();
		int i = 0;
		for (String currVarName: varNames) {
			TaskerVariableInfo currTaskerVar = new TaskerVariableInfo(TaskerHelper.normalizeName(currVarName));
			if (valuesEnabled && i == numVars - 1) currTaskerVar.setEnabled(true);
			vars.add(currTaskerVar);
			i++;
		}
	}

	/**
	 * ArrayList overload with no blank first entry.
	 */
	public static <T, TList extends ArrayList<T>> void setListPreferenceValues(ListPreference item,
			TList nameValueList, ListFilter.Mapper<T, String> labelMapper, ListFilter.Mapper<T, String> valueMapper) {
		setListPreferenceValues(item, nameValueList, labelMapper, valueMapper, null);
	}
	/**
	 * Array overload. It wraps the array with Arrays.asList and adds no blank first entry.
	 */
	public static <T> void setListPreferenceValues(ListPreference item,
			T[] nameValueList, ListFilter.Mapper<T, String> labelMapper, ListFilter.Mapper<T, String> valueMapper) {
		setListPreferenceValues(item, Arrays.asList(nameValueList), labelMapper, valueMapper, null);
	}

	/**
	 * Labels and values are mapped from the same list in the same order, so entry k always pairs
	 * with entry value k. A non-null ifEmptyFirstItem adds, at index 0 of both lists, that label
	 * with an empty value, giving a "none" choice that stores "".
	 */
	public static <T, TList extends List<T>> void setListPreferenceValues(ListPreference item,
			TList nameValueList, ListFilter.Mapper<T, String> labelMapper, ListFilter.Mapper<T, String> valueMapper, String ifEmptyFirstItem) {
		if (item == null) return;
		List<String> labels = ListFilter.map(nameValueList, labelMapper );
		List<String> values = ListFilter.map(nameValueList, valueMapper );
		if (ifEmptyFirstItem!=null) {
			labels.add(0, ifEmptyFirstItem);
			values.add(0, "");
		}
		String[] labelsArray = labels.toArray(new String[labels.size()]);
		item.setEntryValues( values.toArray(new String[values.size()]) );
		item.setEntries(labelsArray);
	}

	/**
	 * Multi-select version of the same parallel mapping, without the blank first entry option.
	 */
	@SuppressLint("NewApi")
	public static <T, TList extends List<T>> void setListPreferenceValues(MultiSelectListPreference item, TList nameValueList, ListFilter.Mapper<T, String> labelMapper, ListFilter.Mapper<T, String> valueMapper) {
		if (item == null) return;
		List<String> labels = ListFilter.map(nameValueList, labelMapper );
		List<String> values = ListFilter.map(nameValueList, valueMapper );
		String[] labelsArray = labels.toArray(new String[labels.size()]);
		item.setEntryValues( values.toArray(new String[values.size()]) );

		item.setEntries(labelsArray);
	}

	/**
	 * Matches a parenthesised Tasker variable at the very end of a label, keeping an optional
	 * trailing "()". Example: "Level (%batt)" gives "%batt", and "Items (%items())" backtracks
	 * until the "()" falls in the optional group, giving "%items()".
	 */
	private static final Pattern patternTagWithInfo = Pattern.compile("\\((%[^\\)]+(\\(\\))?)\\)$");

	/**
	 * Returns the input unchanged when it is null, empty or has no trailing "(%...)" part, so
	 * plain variable names pass straight through.
	 */
	public static String extractTag(String prefTag) {
		if (!Util.isEmpty(prefTag)) {
			Matcher m = patternTagWithInfo.matcher(prefTag);
			if (m.find()) {
				prefTag = m.group(1);
			}
		}
		return prefTag;
	}

	/**
	 * Returning false rejects every fragment name, so this screen can only show preferences added
	 * directly to the activity.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName)
    {
        return false;
    }

	protected String getVariableCompatibleName(String name) {
		return TaskerHelper.normalizeName(name);
	}

	protected ArrayList<String> getVariableCompatibleNames(String name) {
		return TaskerHelper.toCleanNames(name);
	}

	/**
	 * hasCursor is false when selectionStart is -1, and then the tag is appended. selecting is
	 * true when start equals end, meaning no range is selected. In that case the tag is inserted
	 * at the cursor; otherwise the range is replaced. Example: "ab" with tag "%x" at 1..1 gives
	 * "a%xb", and at 0..2 (or 2..0, selected backwards) gives "%x". The StringBuilder indices
	 * must lie within prefTag, or it throws.
	 */
	public static String appendTag(String tag, String prefTag, int selectionStart, int selectionEnd) {
		boolean hasCursor = selectionStart>-1;
		boolean selecting = selectionStart == selectionEnd;
		if (prefTag == null) prefTag = "";
		StringBuilder newTagTextBuilder = new StringBuilder(prefTag);
		if (!hasCursor) {
			newTagTextBuilder.append(tag);
		}
		else {
			if (!selecting) {
				newTagTextBuilder.replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), tag);
			}
			else {
				newTagTextBuilder.insert(selectionStart, tag);
			}
		}
		prefTag = newTagTextBuilder.toString();
		return prefTag;
	}

	/**
	 * Posts the change to the main thread, so it may be called from background callbacks. With
	 * putInTheEnd set and existing text "a", a value "b" gives "a,b". Otherwise, or when the text
	 * is empty, the value replaces the text. putInTheEnd is unboxed and must not be null.
	 */
	protected void setText(final EditTextPreference preference,
			final String value, final Boolean putInTheEnd) {
		new MainThreadRunner().runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				String currentText = preference.getText();
				if (putInTheEnd && Util.isNotEmpty(currentText)) {
					String newText = currentText + ",";
					newText += value;
					preference.setText(newText);
				} else {
					preference.setText(value);
				}
			}
		});
	}
	
	/**
	 * Hook that decides whether AdsDialog shows ads. By default it is false.
	 */
	protected boolean shouldShowAds() {
		return false;
	}

	/**
	 * Controls the banner managed by AdManager, and follows shouldShowAds unless overridden.
	 */
	protected boolean shouldShowAdsAdmob() {
		return shouldShowAds();
	}

	/**
	 * When true, the activity finishes once the ads dialog's callback runs.
	 */
	protected boolean shouldCloseAfterAds() {
		return false;
	}
	
	/**
	 * Chooses between returning the plugin result (true) and a plain finish when closing after
	 * ads.
	 */
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return true;
	}
	
	protected void doAfterClosingAds()
	{
		
	}
	
	/**
	 * The Runnable handed to AdsDialog.showAds first runs doAfterClosingAds. Only when
	 * shouldCloseAfterAds is true does it then finish, either through the normal result path or by
	 * closing directly.
	 */
	protected void showAds()
	{
		dialogAds = AdsDialog.showAds(this, shouldShowAds(),
				new Runnable() {
			
			@Override
			public void run() {
				doAfterClosingAds();
				if (shouldCloseAfterAds()) {
					if (shouldFinishWithTaskerIntentAfterAds())
					{
						finishWithTaskerIntent();
					}
					else
					{
						TaskerPreferenceActivity.this.finish();
					}
				}
			}
		});		
	}
	
	/**
	 * Instance variant that uses the default notification summary.
	 */
	public void setAppsMultiListPreference(MultiSelectListPreference pref
			) {
		setAppsMultiListPreference(pref, "Choose which apps' notifications you want to intercept.");
	}

	/**
	 * Same flow as the static setMultiListApps without a filter, but it reads the context field
	 * and has no null check, so it needs onCreate to have run and a non-null preference.
	 */
	@TargetApi(11)
	public void setAppsMultiListPreference(final MultiSelectListPreference pref, final String summary
			) {
		pref.setEnabled(false);

		Util.getInstalledApps(context, new Callback() {

			@Override
			public void run(Object result) {
				onNameValues((NameValueList)result);
			}


			public void onNameValues(NameValueList nameValueList) {
				if (nameValueList != null && nameValueList.size() > 0) {
					pref.setEnabled(true);
					pref.setSummary(summary);
					setListPreferenceValues(pref, nameValueList, new ListFilter.Mapper<NameValue, String>() {

						@Override
						public String run(NameValue i) {
							return i.getValue();
						}

					}, new ListFilter.Mapper<NameValue, String>() {

						@Override
						public String run(NameValue i) {
							return i.getName();
						}

					});

				}

			}
		}, true);
	}
	
	/**
	 * Shows each list item's label and stores its value.
	 */
	protected <TArrayList extends ArrayList<TItem>, TItem extends ListItem<TArrayList, TItem, TControl>, TControl extends ItemView<TItem, TArrayList, TControl>> void setListPreferenceValues(ListPreference pref, TArrayList nameValueList) {

		setListPreferenceValues(pref, nameValueList, new ListFilter.Mapper<TItem, String>() {

			@Override
			public String run(TItem i) {
				return i.getLabel();
			}

		}, new ListFilter.Mapper<TItem, String>() {

			@Override
			public String run(TItem i) {
				return i.getValue();
			}

		});
	}

	
	/**
	 * Shows each variable's label and stores its name. These names are what the fields-to-get
	 * selection holds.
	 */
	protected void setListPreferenceValuesFromTaskerVariables(MultiSelectListPreference listPreference, ArrayList<TaskerVariableInfo> taskerVariables) {
		setListPreferenceValues(listPreference, taskerVariables, new ListFilter.Mapper<TaskerVariableInfo, String>() {

				@Override
				public String run(TaskerVariableInfo i) {
					return i.getLabel();
				}

			}, new ListFilter.Mapper<TaskerVariableInfo, String>() {

				@Override
				public String run(TaskerVariableInfo i) {
					return i.getName();
				}

			});
	}
	
	protected AdManager getAds()
	{
		return ads;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: the exception callback, getStringSpecific and every later step that
		// uses context depend on it.
		context = this;
		
		// Exceptions reported through Util are passed on to notifyException
		Util.setExceptionHandler(new Callback() {

			@Override
			public void run(Object result) {
				onException((Throwable)result);
			}

			public void onException(final Throwable exception) {
				notifyException(exception);
			};

		});

		// The layout has to be loaded before any findPreference call below, or every lookup
		// returns null.
		addPreferencesFromResource(getLayoutId());
		
		showAds();
		
		AppUpdateChecker.checkForUpdates(context);

		// Copied into a new list so that the tag dialog has its own list of the variables Tasker
		// reported as relevant.
		taskerVars = new ArrayList<String>();

		String[] allTaskerVarsToShowInTag = getRelevantVariableListToShowInTag();

		for (String currTaskerVar : allTaskerVarsToShowInTag) {
			taskerVars.add(currTaskerVar);
		}

		// By default this creates the cached taskerIntent from the incoming intent, which
		// setFieldsToGetPref and fillPrefsFromIntent both rely on.
		doBeforeSettingPrefValues();
		
		// MultiSelectListPreference needs API 11, so the fields-to-get list is only set up from
		// there on.
		if (AndroidVersion.isAtLeast(11)) {
			fieldstogetPref = (MultiSelectListPreference)findPreference(getString(ResourceIds.Strings.config_FieldsToGet));
			if (fieldstogetPref!=null) {
				setFieldsToGetPref(fieldstogetPref, getVarNamePrefix(), getLastUpdateClass());
			}
		}
		
		Intent intent = getIntent();
		// The cached plugin intent, not the raw one, is the source of values, so any defaults it
		// sets are shown too.
		fillPrefsFromIntent(getTaskerIntent(intent));
		// Created after the preferences are filled and before onResume, which calls resumeBanner
		// on it.
		ads = new AdManager(this, shouldShowAdsAdmob(), false);
		Integer minimumApi = getMinimumApi();
		if (minimumApi!=null && AndroidVersion.isUnsupported(minimumApi)) {
			String minimumApiName = getMinimumApiName();
			// With no readable name, the label falls back to the number, for example "API 21".
			if (minimumApiName==null) minimumApiName="API " + Integer.toString(minimumApi);
			new InstructionsDialog(context, "minapisettings", "Not available", 
					"These settings can only run on Android " + minimumApiName +" or above.\n\nYou can still configure it but it won't be able to run").show();
		}
		doAfterOnCreated();
		if (shouldShowRedirectToEvent()) {
			new InstructionsDialog(context, REDIRECTTOEVENT, "Use Event", 
					"You should avoid using this State condition, and instead use the Event condition.\n\nThis state condition mainly exists for backwards compatibility purposes.\n\nTo use the Event condition create a new profile and select Event -> Plugins").show();
		}
	}	
	
	protected boolean shouldShowRedirectToEvent() {
		return false;
	}

	protected Integer getMinimumApi() {
		return null;
	}
	/**
	 * Passes getMinimumApi through as it is. onCreate only calls this after checking that the
	 * value is not null.
	 */
	protected String getMinimumApiName() {
		return Util.getAndroidVersionName(getMinimumApi());
	}
	
	/**
	 * Resolves the preference key from a string resource, then fills that list.
	 */
	protected void setFieldsToGetPref(int preferenceName, String varNamePrefix, Class<?> classWithVars) {
		MultiSelectListPreference fieldstogetPref = (MultiSelectListPreference)findPreference(getString(preferenceName));
		setFieldsToGetPref(fieldstogetPref, varNamePrefix, classWithVars);
	}

	/**
	 * Uses the taskerIntent field directly, so the intent should already be cached (onCreate's
	 * doBeforeSettingPrefValues does this) for fillManualVarNames to see the current settings.
	 */
	protected void setFieldsToGetPref(MultiSelectListPreference fieldstogetPref, String varNamePrefix, Class<?> classWithVars) {
		ArrayList<TaskerVariableInfo> taskerVariables = BroadcastReceiverQuery.getTaskerVariables(this, varNamePrefix, classWithVars, true);
		fillManualVarNames(taskerIntent, taskerVariables);
		setListPreferenceValuesFromTaskerVariables(fieldstogetPref, taskerVariables);
	}
	
	/**
	 * Reads the relevant variable names from the extras Tasker passed with the launching intent.
	 */
	public String[] getRelevantVariableListToShowInTag() {
		return TaskerPlugin.getRelevantVariableList(getIntent().getExtras());
	}

	/**
	 * Loads every preference from the given intent. Each handler writes the value into the cached
	 * plugin intent, into SharedPrefs and, for most kinds, into the widget.
	 * getTaskerIntentFromValues later reads only SharedPrefs, so the SharedPrefs write is the one
	 * the saved result depends on.
	 */
	public void fillPrefsFromIntent(final Intent intent) {
		doForAllPrefs(false, new PreferenceHandler<TIntent>() {

			@Override
			public void handleListPref(TIntent i, String prefName,
					ListPreference pref) {
				String taskerValue = IntentTaskerActionPlugin.getTaskerValue(context, intent, prefName);
				i.setTaskerValue(prefName, taskerValue);
				pref.setValue(taskerValue);
				SharedPrefs.putString(context, prefName, taskerValue);
			}

			@SuppressLint("NewApi")
			@Override
			public void handleEditTextPref(TIntent i, String prefName, EditTextPreference pref) {
				String taskerValue = IntentTaskerActionPlugin.getTaskerValue(context, intent, prefName);
				i.setTaskerValue(prefName, taskerValue);
				SharedPrefs.putString(context, prefName,taskerValue);
				pref.setText(taskerValue);
				// Adds one more tag-button listener to this preference's click chain each time the
				// preferences are loaded.
				addTagIconToPreferenceDialog(pref);
			}

			@Override
			public void handleCheckBoxPref(TIntent i, String prefName,
					CheckBoxPreference pref) {
				// Missing checkbox values default to false.
				Boolean taskerValue = i.getTaskerValue(intent, prefName, false);
				i.setTaskerValue(prefName, taskerValue);
				pref.setChecked(taskerValue);		
				SharedPrefs.putBoolean(context, prefName,taskerValue);
			}

			@Override
			public void handleRingtonePref(TIntent i, String prefName,
					RingtonePreference pref) {
				// Ringtone and custom preferences are only stored. Their widgets are not updated
				// here.
				String taskerValue = IntentTaskerActionPlugin.getTaskerValue(context, intent, prefName);
				i.setTaskerValue(prefName, taskerValue);		
				SharedPrefs.putString(context, prefName,taskerValue);
			}

			@Override
			public void handlePref(TIntent i, String prefName,
					Preference pref) {
				String taskerValue = IntentTaskerActionPlugin.getTaskerValue(context, intent, prefName);
				i.setTaskerValue(prefName, taskerValue);		
				SharedPrefs.putString(context, prefName,taskerValue);
			}

			@SuppressLint("NewApi")
			@Override
			public void handleMultiSelectPref(TIntent i, String prefName,
					MultiSelectListPreference pref) {
				ArrayList<String> taskerValue = IntentTaskerActionPlugin.getTaskerValueArrayList(context, intent, prefName);
				// Copying into a HashSet collapses duplicate entries and drops their order, as
				// MultiSelectListPreference keeps a set.
				HashSet<String> list = new HashSet<String>();
				for (String item:taskerValue) {
					list.add(item);
				}
				pref.setValues(list);
				i.setTaskerValue(prefName, list);
				SharedPrefs.putStringSet(context, prefName, list);

				
			}

		});


	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.track(this);
	}

	protected void doAfterOnCreated()
	{
		
	}
	
	@Override 
	protected void onResume() {
		super.onResume();				
	    ads.resumeBanner();	        
	}

	@Override
	protected void onPause() {
		// The banner is paused before super.onPause, the reverse of onResume, where it resumes
		// after super.
		ads.pauseBanner();	    	        
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is taken over. It returns true, so the
		// default back action does not also close the screen. Closing then happens only through
		// the finish calls in finishWithTaskerIntent.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return finishWithTaskerIntent();
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Always returns true. It builds a new intent from the stored values, gives subclasses
	 * doBeforeExit, sets the blurb and then validates. An invalid result asks before discarding,
	 * and a valid one with a warning asks before accepting. Only setResult(RESULT_OK) hands the
	 * intent back to Tasker.
	 */
	public boolean finishWithTaskerIntent() {
		boolean toReturn = true;
		
		final TIntent i = getTaskerIntentFromValues();
		getTaskerIntent().createPluginInstanceIDIfDoesntExist();
		doBeforeExit(i);
		setExtraStringBlurb(i);
		if (isResultValid(i)) {
			final TaskResult result = shouldShowWarning(i);
			if (result.success) {
				setResult(RESULT_OK, i);
				finish();
			}
			else {
				ConfirmDialog2.show(context, "Warning", result.message + "\n\nAre you sure you want to accept these settings?", 
						new Runnable() {
					
					@Override
					public void run() {
						setResult(RESULT_OK, i);
						finish();
					}
				},
				new Runnable() {
					
					@Override
					public void run() {
						// The second button of the warning does not finish. It only opens the
						// warning's action screen when one was supplied.
						if (result.actionIntent!=null) startActivity(result.actionIntent);						
					}
				});
			}
		} else {
			ConfirmDialog.showConfirm(context, "Warning", "These settings are not valid. If you exit now settings will be lost.\n\nAre you sure you want to exit?", new Runnable() {
				
				@Override
				public void run() {
					// Confirming the exit returns RESULT_CANCELED, so the settings are not
					// returned.
					cancelAndFinish();
				}
			});
		}
		
		return toReturn;
	}

	/**
	 * Hook around the intent's own blurb setter, so subclasses can change the summary Tasker
	 * displays.
	 */
	protected void setExtraStringBlurb(TIntent i) {
		i.setExtraStringBlurb();
	}

	protected void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Every value comes from SharedPrefs rather than from the widgets, so a preference whose value
	 * never reached SharedPrefs is saved empty. The new intent then gets variable replacement
	 * keys, the relevant variable list and a timeout.
	 */
	protected TIntent getTaskerIntentFromValues() {
		final TIntent i = doForAllPrefs(true, new PreferenceHandler<TIntent>() {

			@Override
			public void handleListPref(TIntent i, String prefName,
					ListPreference pref) {
				i.setTaskerValue(prefName, SharedPrefs.getString2(context, prefName));
			}

			@Override
			public void handleEditTextPref(TIntent i, String prefName,
					EditTextPreference pref) {
				i.setTaskerValue(prefName, SharedPrefs.getString2(context, prefName));
			}

			@Override
			public void handleCheckBoxPref(TIntent i, String prefName,
					CheckBoxPreference pref) {

				i.setTaskerValue(prefName, SharedPrefs.getBoolean2(context, prefName));
			}

			@Override
			public void handleRingtonePref(TIntent i, String prefName,
					RingtonePreference pref) {
				i.setTaskerValue(prefName, SharedPrefs.getString2(context, prefName));
			}

			@Override
			public void handlePref(TIntent i, String prefName,
					Preference pref) {
				i.setTaskerValue(prefName, SharedPrefs.getString2(context, prefName));
			}

			@Override
			public void handleMultiSelectPref(TIntent i, String prefName,
					MultiSelectListPreference pref) {
				i.setTaskerValue(prefName, SharedPrefs.getStringSet(context, prefName, new HashSet<String>()));

			}});

		if (getAutoVariablesToReplaceFromKeys())
			i.setVariablesToReplaceFromKeys();

		ArrayList<String> aVarNames = getSupportedVariables(i);

		// The variable list is attached only when it is non-empty, so a plugin with no outputs
		// adds nothing.
		if (aVarNames.size()>0) TaskerPlugin.addRelevantVariableList(i, aVarNames.toArray(new String[aVarNames.size()]));

		setTimeout(i);

		return i;
	}

	/**
	 * When true, the built intent is marked so that variables in its key values are replaced.
	 */
	protected boolean getAutoVariablesToReplaceFromKeys() {
		return true;
	}

	/**
	 * Class whose fields describe output variables. Null means only manually added variables are
	 * offered.
	 */
	protected Class<?> getLastUpdateClass() {
		return null;
	}
	
	protected String getVarNamePrefix() {
		return "";
	}

	/**
	 * Starts with the manual names and, when a variable class exists, adds its names, restricted
	 * by the fields-to-get choice. The names then go through a HashSet and a sort, so duplicates
	 * vanish: manual b, a, b gives a, b. The error variables are appended after sorting and always
	 * come last, for action plugins only.
	 */
	private ArrayList<String> getSupportedVariables(TIntent i) {
		ArrayList<String> aVarNames = getManualVarNames(i);

		Class<?> classWithVars = getLastUpdateClass();
		boolean multiple = isVariablesMultiple();
		ArrayList<String> onlyAddTheseTaskerVars = null;
		if (classWithVars!=null) {
			onlyAddTheseTaskerVars = getOnlyAddTheseTaskerVariables(i);
			aVarNames.addAll(BroadcastReceiverQuery.getVariableNames(this, getVarNamePrefix(), classWithVars, onlyAddTheseTaskerVars, multiple));
		}

		HashSet<String> hs = new HashSet<String>();
		hs.addAll(aVarNames);
		aVarNames.clear();
		aVarNames.addAll(hs);

		Collections.sort(aVarNames);

		if (IntentTaskerActionPlugin.class.isAssignableFrom(i.getClass())) {
			aVarNames.add(new TaskerVariableInfo("err", "Error Code", HTML_LABEL_ERROR).toString());
			aVarNames.add(new TaskerVariableInfo("errmsg", "Error Message", HTML_LABEL_ERROR).toString());
		}
		return aVarNames;
	}

	/**
	 * Passed to BroadcastReceiverQuery.getVariableNames when the class-based names are built.
	 */
	protected boolean isVariablesMultiple() {
		return false;
	}

	/**
	 * Converts each manually filled variable to its string form, which is the form added to
	 * Tasker's relevant variable list.
	 */
	protected ArrayList<String> getManualVarNames(TIntent i) {
		ArrayList<TaskerVariableInfo> taskerVariables = new ArrayList<TaskerVariableInfo>();
		fillManualVarNames(i, taskerVariables);
		ArrayList<String> aVarNames = new ArrayList<String>();
		for (TaskerVariableInfo currTaskerVar: taskerVariables) {
			aVarNames.add(currTaskerVar.toString());
		}
		return aVarNames;
	}

	/**
	 * Hook that adds output variables depending on the current settings. By default it adds none.
	 */
	protected void fillManualVarNames(TIntent i,
			ArrayList<TaskerVariableInfo> aVars) {	
	}
	
	/**
	 * Adds nothing when isRegex is false. Otherwise each named group becomes a variable whose
	 * name, label and description are all the group name, followed by an enabled "regexgroups"
	 * variable.
	 */
	protected void fillRegexGroupNames(boolean isRegex, String regex,ArrayList<TaskerVariableInfo> aVars) {
        if (isRegex) {
			Collection<String> groupNames = Util.getRegexGroupNames(regex);
			for (String currGroupName:groupNames) {
				aVars.add(new TaskerVariableInfo(currGroupName, currGroupName,currGroupName));
			}
        	aVars.add(new TaskerVariableInfo("regexgroups", "Regex Groups").setEnabled(true)); 
		}
	}

	/**
	 * Hook that lets subclasses return a warning. A result whose success is false makes
	 * finishWithTaskerIntent ask before accepting.
	 */
	protected TaskResult shouldShowWarning(TIntent i) {
		return new TaskResult();
	}

	/**
	 * Creates the cached intent once. Later calls return the same object, whichever overload
	 * created it.
	 */
	protected TIntent getTaskerIntent() {
		if (taskerIntent==null) taskerIntent = instantiateTaskerIntent();
		return taskerIntent;
	}

	/**
	 * Only the first call's intent is used. Passing another intent later still returns the cached
	 * one.
	 */
	protected TIntent getTaskerIntent(Intent intent) {
		if (taskerIntent==null) taskerIntent = instantiateTaskerIntent(intent);
		return taskerIntent;
	}

	
	protected void setDefaultPref(final Context context, final int currPrefName,
			int currDefaultPref, final EditTextPreference pref) {
		// Applies the default only when the value stored for currPrefName is null or empty, so
		// values the user has saved are never overwritten.
		if (SharedPrefs.getStringRes(context, currPrefName) == null
				|| SharedPrefs.getStringRes(context, currPrefName).equals("")) {
			pref.setText(SharedPrefs.getStringRes(context, currDefaultPref));
		}
	}
	
	protected void setDefaultPref(final Context context, final int currPrefName,
			String currDefaultPref, final EditTextPreference pref) {
		if (SharedPrefs.getStringRes(context, currPrefName) == null
				|| SharedPrefs.getStringRes(context, currPrefName).equals("")) {
			pref.setText(currDefaultPref);
		}
	}

	/**
	 * Null and empty names are accepted. Any other name must fully match the lowercase pattern. On
	 * a mismatch a toast is shown and false is returned, which makes the change listener reject
	 * the value.
	 */
	private boolean validateLocalVar(String localVarName) {
		if (localVarName != null) {
			if (!"".equals(localVarName)) {
				boolean ret = patternVar.matcher(localVarName).matches();
				if (!ret) {
					Toast.makeText(getBaseContext(),
							"Variable Name must be only lowercase letters",
							Toast.LENGTH_LONG).show();
				}
				return ret;
			}
		}

		return true;
	}

	protected Preference.OnPreferenceChangeListener getValidateLocalVarChangeListener() {
		return new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				return validateLocalVar((String) newValue);

			}
		};
	}

	/**
	 * The Class argument only fixes the return type. The cast is unchecked, so a wrong type fails
	 * with a ClassCastException where the result is used.
	 */
	@SuppressWarnings("unchecked")
	protected <T1 extends Preference> T1 findPreference(@SuppressWarnings("unused") Class<T1> c, int resId) {
		return (T1)findPreference(getStringSpecific(resId));
	}

	@SuppressWarnings("unchecked")
	protected <T1 extends Preference> T1 findPreference(@SuppressWarnings("unused") Class<T1> c, String prefName) {
		return (T1)findPreference(prefName);
	}

	/**
	 * Looks up an edit-text preference by the string resource that holds its key.
	 */
	public EditTextPreference textPreference(int name) {

		return findPreference(EditTextPreference.class, name);
	}

	protected CheckBoxPreference checkPreference(int name) {

		return findPreference(CheckBoxPreference.class, name);
	}

	protected ListPreference listPreference(int name) {

		return findPreference(ListPreference.class, name);
	}

	protected Preference preference(int name) {

		return findPreference(Preference.class, name);
	}
	
	protected void doBeforeExit(TIntent i) {
		
	}

	/**
	 * With setValue false, the handlers work on the cached intent itself. With true, a blank
	 * intent is built and given the cached plugin instance and type IDs, so the result replaces
	 * the same plugin instance. Keys come from the intent's key list, and keys without a
	 * preference on this screen are skipped by doForPref.
	 */
	private TIntent doForAllPrefs(boolean setValue, PreferenceHandler<TIntent> handler) {
		TIntent intent = getTaskerIntent(getIntent());
		TIntent i = intent;
		if (setValue) {
			i = instantiateTaskerIntent();
			i.setPluginInstanceId(intent.getPluginInstanceID());
			i.setPluginTypeId(intent.getPluginTypeID());
		}
		for (String prefName: i.getKeyCodeList()) {
			doForPref(handler, i, prefName);
		}

		setTimeout(i);
		
		return i;
	}

	/**
	 * Requests the timeout from isSynchronous when a subclass forces it, or when that value is
	 * above the sentinel and the incoming intent is new. Otherwise it requests 0. Example:
	 * isSynchronous returns 5000 for a new intent, so 5000 is set; the default -1000 gives 0.
	 */
	private void setTimeout(TIntent i) {
		boolean timeoutSet = false;
		int timeout = isSynchronous(i);
		
		if (alwaysSetRequestTimeout(i) || (timeout>NOT_SYNCHRONOUS_TIMEOUT && TaskerIntentBase.isNew(getIntent()))) {
			timeoutSet = true;
			TaskerPlugin.Setting.requestTimeoutMS(i, timeout);
		}
		if (!timeoutSet) TaskerPlugin.Setting.requestTimeoutMS(i, 0);
	}

	/**
	 * Lets subclasses request the timeout even for intents that are not new.
	 */
	protected boolean alwaysSetRequestTimeout(TIntent i) {
		return false;
	}

	/**
	 * Uses exact class equality, so subclasses of these preference types other than
	 * CustomPreference reach no handler. The preference is still returned. It returns null when no
	 * preference has that key, and multi-select lists are only handled on API 11 and above.
	 */
	@SuppressLint("NewApi")
	protected Preference doForPref(PreferenceHandler<TIntent> handler, TIntent i, String prefName) {
		Preference currPref = findPreference(prefName);
		if (currPref != null) {
			Class<? extends Preference> classPref = currPref.getClass();
			if (classPref.equals(ListPreference.class)) {
				ListPreference listPref = (ListPreference)currPref;
				handler.handleListPref(i, prefName,
						listPref);

			} else if (classPref.equals(EditTextPreference.class)) {		
				EditTextPreference editTextPref = (EditTextPreference)currPref;
				handler.handleEditTextPref(i, prefName,
						editTextPref);

			} else if (classPref.equals(CheckBoxPreference.class)) {
				CheckBoxPreference checkBoxPref = (CheckBoxPreference)currPref;
				handler.handleCheckBoxPref(i, prefName, checkBoxPref);
			} else if (classPref.equals(RingtonePreference.class)) {
				RingtonePreference ringtonePref = (RingtonePreference)currPref;
				handler.handleRingtonePref(i, prefName, ringtonePref);
			}
			else if (classPref.equals(CustomPreference.class)) {
				handler.handlePref(i, prefName, currPref);
			} else if (AndroidVersion.isAtLeast(11) && (classPref.equals(MultiSelectListPreference.class)) ) {
				
				@SuppressWarnings("deprecation")
				MultiSelectListPreference multiSelectPref = (MultiSelectListPreference)currPref;
				handler.handleMultiSelectPref(i, prefName, multiSelectPref);

			}			
		}
		return currPref;
	}

	/**
	 * Depends on the context field, so it works only after onCreate has set it.
	 */
	protected String getStringSpecific(int resId) {
		return context.getString(resId);
	}

	protected Preference doForPref(PreferenceHandler<TIntent> handler, TIntent i,
			Integer prefNameId) {
		return doForPref(handler, i, getStringSpecific(prefNameId));
	}

	/**
	 * Default hook that just creates the cached intent from the launching intent. Overrides should
	 * keep that call or cache the intent themselves.
	 */
	protected void doBeforeSettingPrefValues() {
		getTaskerIntent(getIntent());
	}

	/**
	 * Synchronous subclasses return their timeout in milliseconds. The default marks the plugin as
	 * not synchronous.
	 */
	protected int isSynchronous(final TIntent i) {
		return NOT_SYNCHRONOUS_TIMEOUT;
	}

	protected void manageEnabledPrefs(String currVal, int pref1,
			int pref2) {

		manageEnabledPrefs(currVal,pref1, 
				pref2, EMPTY_RES);

	}

	protected void manageEnabledPrefs(String currVal, int pref1,
			int pref2, int pref3) {
		manageEnabledPrefs(currVal,pref1, 
				pref2,pref3, EMPTY_RES);
	}
	
	/**
	 * Enables or disables up to four checkboxes from their stored values, not from the widgets. An
	 * empty currVal unchecks and disables all of them. Otherwise box 1 blocks 2, 3 and 4; box 2
	 * blocks 1 and 4; box 3 blocks 1; box 4 blocks 1 and 2. Example: with box 1 stored true, boxes
	 * 2, 3 and 4 are disabled, and box 1 stays enabled unless another box is also true.
	 */
	public void manageEnabledPrefs(String currVal, int pref1,
			int pref2, int pref3, int pref4) {
		CheckBoxPreference prefPriority1=null;
		boolean priority1Val=false;
		if (pref1!=EMPTY_RES) {
			priority1Val = SharedPrefs.getBooleanRes(this,pref1);
			prefPriority1 = checkPreference(pref1);
		}
		CheckBoxPreference prefPriority2=null;
		boolean priority2Val=false;
		if (pref2!=EMPTY_RES) {
			priority2Val = SharedPrefs.getBooleanRes(this,pref2);
			prefPriority2 = checkPreference(pref2);
		}
		CheckBoxPreference prefPriority3=null;
		boolean priority3Val=false;
		if (pref3!=EMPTY_RES) {
			priority3Val = SharedPrefs.getBooleanRes(this,pref3);
			prefPriority3 = checkPreference(pref3);
		}
		CheckBoxPreference prefPriority4=null;		
		boolean priority4Val=false;
		if (pref4!=EMPTY_RES) {
			priority4Val = SharedPrefs.getBooleanRes(this,pref4);
			prefPriority4 = checkPreference(pref4);
		}


		boolean empty = currVal == null
				|| currVal.equals("");

		if (empty) {
			if (prefPriority2 !=null) {
				prefPriority2.setChecked(false);
				prefPriority2.setEnabled(false);
			}
			if (prefPriority3 !=null) {
				prefPriority3.setChecked(false);			
				prefPriority3.setEnabled(false);
			}
			if (prefPriority1 !=null) {
				prefPriority1.setChecked(false);	
				prefPriority1.setEnabled(false);
			}
			if (prefPriority4 !=null) {
				prefPriority4.setChecked(false);	
				prefPriority4.setEnabled(false);
			}
		} else {

			if (prefPriority2 !=null) prefPriority2.setEnabled(!priority1Val && !priority4Val);
			if (prefPriority3 !=null) prefPriority3.setEnabled(!priority1Val);
			if (prefPriority1 !=null) prefPriority1.setEnabled(!priority2Val
					&& !priority3Val && !priority4Val);
			if (prefPriority4 !=null) prefPriority4.setEnabled(!priority2Val
					&& !priority1Val);

		}

	}
	
	/**
	 * Compares the preference by identity with the whenPref1 preference. Only for that preference
	 * does it make sure the tag ends in "()" and then append the text of whenPref2: "%items" with
	 * "," gives "%items(),".
	 */
	protected String getArraySeparatorTag(EditTextPreference pref, int whenPref1, int whenPref2, String currTagText) {
		if (pref == textPreference(whenPref1 )) {
			if (!currTagText.endsWith("()"))
				currTagText += "()";
			currTagText += textPreference(whenPref2).getText();
		}
		return currTagText;
	}

	/**
	 * Resets the widget value by key. The null intent works because the reset handler never reads
	 * it.
	 */
	protected Preference resetPrefValues(String prefName) {
		return doForPref(getDoDependingOnPrefTypeForReset(), null, prefName);
		
	}

	protected Preference resetPrefValues(Integer prefNameId) {
		return doForPref(getDoDependingOnPrefTypeForReset(), null, prefNameId);
	}

	/**
	 * Clears list and edit-text values, unchecks checkboxes and empties multi-select sets.
	 * Ringtone and custom preferences are left unchanged.
	 */
	public PreferenceHandler<TIntent> getDoDependingOnPrefTypeForReset() {
		return new PreferenceHandler<TIntent>() {

			@Override
			public void handleListPref(TIntent i, String prefName,
					ListPreference pref) {
				pref.setValue(null);
			}

			@Override
			public void handleEditTextPref(TIntent i, String prefName,
					EditTextPreference pref) {
				pref.setText(null);
			}

			@Override
			public void handleCheckBoxPref(TIntent i, String prefName,
					CheckBoxPreference pref) {
				pref.setChecked(false);
			}

			@Override
			public void handleRingtonePref(TIntent i, String prefName,
					RingtonePreference pref) {
			}

			@Override
			public void handlePref(TIntent i, String prefName,
					Preference pref) {
			}

			@SuppressLint("NewApi")
			@Override
			public void handleMultiSelectPref(TIntent i, String prefName,
					MultiSelectListPreference pref) {
				pref.setValues(new HashSet<String>());
			}
		};
	}
	
	/**
	 * Drops the stored chain for one key, so the next addEditTextPrefListener for that key starts
	 * a new chain.
	 */
	protected void resetOnClickListeners(String prefName) {
		editTextPrefsListeners.remove(prefName);
	}

	protected void resetOnClickListeners() {
		editTextPrefsListeners.clear();
	}
	
	/**
	 * One click chain per preference key, so several listeners can share one preference's single
	 * click listener slot.
	 */
	private HashMap<String,PreferenceClickChain> editTextPrefsListeners = new HashMap<>();
	
	/**
	 * The first listener for a key wraps the preference in a new chain, and later listeners are
	 * appended to that chain.
	 */
	public PreferenceClickChain addEditTextPrefListener(EditTextPreference pref, OnPreferenceClickListener listener) {
		PreferenceClickChain chain = editTextPrefsListeners.get(pref.getKey());
		if (chain==null) {
			chain = PreferenceClickChain.wrap(pref, listener);
			editTextPrefsListeners.put(pref.getKey(), chain);
		}
		else {
			chain.addListener(listener);
		}
		return chain;
	}
	
	public void addTagIconToPreferenceDialog(final EditTextPreference pref) {
		addEditTextPrefListener(pref, new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				createTagIcon(pref);
				return true;
			}
		});
		
	}
	
	/**
	 * Builds a 35dp square button and places it beside the dialog's text field, which gets weight
	 * 1 to take the remaining width. Picking an entry passes it through modifyTagText, inserts it
	 * at the cursor with appendTag and moves the cursor after the last occurrence of the inserted
	 * text. Example: "ab" with the cursor at 1 and tag "%x" gives "a%xb" with the cursor at 3.
	 */
	public void createTagIcon(final EditTextPreference pref) {

		if (taskerVars != null && taskerVars.size() > 0) {

			final ImageButton btn = new ImageButton(context);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT;
			// Converts 35dp to pixels for the current display, so a density of 2.0 gives 70px.
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
			params.width = params.height;

			btn.setLayoutParams(params);
	
			final EditText editText = pref.getEditText();
	
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			editText.setLayoutParams(params);
			
			LinearLayout extras = new LinearLayout(context);
			params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			extras.setOrientation(LinearLayout.HORIZONTAL);		
			extras.setLayoutParams(params);
			
			// The ID is derived from a fixed string, so every tag button gets the same ID.
			btn.setId("buttonVariables".hashCode());
			btn.setBackgroundResource(ResourceIds.Drawables.tag_multiple);
			btn.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
	
					ChoiceDialog.showList(context, "Select Tag",
							taskerVars, new Callback() {
	
								@Override
								public void run(Object result) {
									onTagSelected((String)result);
								}

								public void onTagSelected(String tagSelected) {
									String prefTag = modifyTagText(pref, tagSelected);											
	
									EditText editText = pref.getEditText();
	
									String prefTagText = editText.getText().toString();
	
									int selectionStart = editText
											.getSelectionStart();
									int selectionEnd = editText
											.getSelectionEnd();
	
									prefTagText = appendTag(prefTag, prefTagText,
											selectionStart, selectionEnd);
	
									editText.setText(prefTagText);
	
									// Uses the last occurrence, so when the same tag text also
									// appears later in the field the cursor lands after that later
									// copy.
									int newTagIndex = prefTagText
											.lastIndexOf(prefTag);
	
									editText.setSelection(newTagIndex
											+ prefTag.length());
								}

	
							});
	
				}
			});
	
			
			// The views are rearranged only when the preference has a dialog. Without one, the
			// button is built but never added.
			Dialog dialog = pref.getDialog();
			if (dialog != null) {
				// Put the edit text and the tag button side by side in the dialog
				ViewGroup parentView =  (ViewGroup) editText.getParent();
				parentView.removeView(editText);
				extras.addView(editText);
				extras.addView(btn);
				parentView.addView(extras);
			}
	
	
		}
	}

	/**
	 * Hook applied to the chosen list entry before insertion. By default it keeps only the
	 * trailing "(%...)" part of a label.
	 */
	protected String modifyTagText(final EditTextPreference pref,
			String curTagText) {
		return extractTag(curTagText);
	}

	public <T> void addVars(Class<T> cls, ArrayList<TaskerVariableInfo> aVars) {
		addVars(cls, aVars, false);
	}

	/**
	 * With insertGroup true, every returned variable is enabled before being added.
	 */
	public <T> void addVars(Class<T> cls, ArrayList<TaskerVariableInfo> aVars, boolean insertGroup) {
		addVars(cls, aVars, insertGroup, null);
	}

	public <T> void addVars(Class<T> cls, ArrayList<TaskerVariableInfo> aVars, boolean insertGroup, ArrayList<String> onlyTheseNames) {
		aVars.addAll(getVars(cls, insertGroup, onlyTheseNames));
	}

	public <T> void addVars(String varsPrefix, Class<T> cls, ArrayList<TaskerVariableInfo> aVars, boolean insertGroup, ArrayList<String> onlyTheseNames, Object objWithDynamicPropertyGroups) {
		aVars.addAll(getVars(varsPrefix, cls, insertGroup, onlyTheseNames, objWithDynamicPropertyGroups));
	}

	public <T> void addVars(String varsPrefix, Class<T> cls, ArrayList<TaskerVariableInfo> aVars, boolean insertGroup, ArrayList<String> onlyTheseNames) {
		aVars.addAll(getVars( varsPrefix, cls, insertGroup, onlyTheseNames));
	}

	public <T> ArrayList<TaskerVariableInfo> getVars(Class<T> cls) {
		return getVars(cls, false);
	}

	public <T> ArrayList<TaskerVariableInfo> getVars(Class<T> cls, boolean insertGroup) {
		return getVars(cls, insertGroup, null);
	}

	/**
	 * Uses the screen's getVarNamePrefix when no prefix is given.
	 */
	public <T> ArrayList<TaskerVariableInfo> getVars(Class<T> cls, boolean insertGroup, ArrayList<String> onlyTheseNames) {
		return getVars(getVarNamePrefix(), cls, insertGroup, onlyTheseNames);
	}

	/**
	 * Builds the variables from the class through BroadcastReceiverQuery, limited by
	 * onlyTheseNames and using the optional object for dynamic property groups. It then enables
	 * all of them when insertGroup is true.
	 */
	public <T> ArrayList<TaskerVariableInfo> getVars(String varNamePrefix, Class<T> cls, boolean insertGroup, ArrayList<String> onlyTheseNames, Object objWithDynamicPropertyGroups) {
		ArrayList<TaskerVariableInfo> aVars = BroadcastReceiverQuery.getTaskerVariables(this, varNamePrefix, cls,onlyTheseNames, true, objWithDynamicPropertyGroups);
		if (insertGroup) {
			for (TaskerVariableInfo currTaskerVar:aVars) {
				currTaskerVar.setEnabled(true);
			}
		}
		return aVars;
	}

	public <T> ArrayList<TaskerVariableInfo> getVars(String varNamePrefix, Class<T> cls, boolean insertGroup, ArrayList<String> onlyTheseNames) {
		return getVars(varNamePrefix, cls, insertGroup, onlyTheseNames, null);
	}


	/**
	 * Returns null, meaning no restriction, when the screen has no fields-to-get preference.
	 * Otherwise it returns the intent's chosen fields, plus every variable name of the last update
	 * class when alwaysAddLastUpdateClassFields is true.
	 */
	protected ArrayList<String> getOnlyAddTheseTaskerVariables(TIntent i) {
		ArrayList<String> onlyAddTheseTaskerVars = null;
		if (fieldstogetPref != null) {
			onlyAddTheseTaskerVars = i.getFieldsToGet();
			if (alwaysAddLastUpdateClassFields()) {
				Iterator<TaskerVariableInfo> itLastUpdateClassVars = BroadcastReceiverQuery.getTaskerVariables(this, getVarNamePrefix(), getLastUpdateClass()).iterator();
				while (itLastUpdateClassVars.hasNext()) {
					TaskerVariableInfo taskerVar = itLastUpdateClassVars.next();
					onlyAddTheseTaskerVars.add(taskerVar.getName());;
				}
			}
		}
		return onlyAddTheseTaskerVars;
	}

	protected boolean alwaysAddLastUpdateClassFields() {
		return false;
	}

	/**
	 * Preference XML resource loaded by addPreferencesFromResource in onCreate.
	 */
	protected abstract int getLayoutId();

	/**
	 * The no-argument factory builds the blank intent that saved values are written into. The
	 * other one wraps the launching intent to read its stored settings.
	 */
	protected abstract TIntent instantiateTaskerIntent();
	protected abstract TIntent instantiateTaskerIntent(final Intent i);
	
	/**
	 * Receives the exceptions that the handler installed in onCreate routes from Util.
	 */
	protected abstract void notifyException(final Throwable exception);
	/**
	 * Gates the result. When it returns false, leaving can only cancel.
	 */
	protected abstract boolean isResultValid(final TIntent i);
	/**
	 * The cached plugin intent shared by loading, saving and the fields-to-get setup. It is
	 * created lazily by the getTaskerIntent overloads.
	 */
	private TIntent taskerIntent;

}
