/*
 * Builds a Tasker plugin settings screen from a dynamic input object and turns the user's edits
 * back into that input when the screen is saved. onCreate finds the input-fields category and
 * calls fillPreferences, which clears the screen and, for each input method, asks
 * TaskerFieldEditors for an editor and adds that editor's preference, descending into nested
 * groups. It then loads generated inputs, off the main thread when needed, and places their
 * preferences under nested screens named by each input's path. Every added preference is recorded
 * in prefTags, and generated ones are flagged so the next reload can remove them. Edit-text
 * preferences can get file, color, sound or vibration pickers, and activity and permission results
 * are forwarded to them. When variable names are collected, every editor writes its value into the
 * input, the input is stored on the intent, and output providers add the variables they describe.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.Util;
import com.fenvolia.common.activity.BrowseForSound;
import com.fenvolia.common.activity.ColorPicker;
import com.fenvolia.common.activity.FilePicker;
import com.fenvolia.common.activity.VibrationPatternPicker;
import com.fenvolia.common.billing.BillingBaseActivity;
import com.fenvolia.common.billing.LiteChecker;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.tasker.TaskerPlugin;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditorBase;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditors;
import com.fenvolia.common.tasker.TaskerVariableInfo;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ActivityConfigDynamic<TIntent extends IntentTaskerActionPluginDynamic<TInput>, TInput extends TaskerDynamicInput> extends BillingBaseActivity<TIntent> {
    //This is in order to create a unique request code for each browseFor...
    private int requestCode = 0;
    /**
     * The input being edited, set by fillPreferences. It stays null until an input has been
     * loaded, and fillInputFromPreferences does nothing while it is null.
     */
    TInput input;
    /**
     * Default parent for the dynamic preferences, looked up in onCreate; fillPreferences(TInput)
     * empties it on every rebuild.
     */
    PreferenceGroup preferenceCategoryInputFields;
    /**
     * Pickers are created one per edit-text preference in addEditTextProperties and receive
     * forwarded results; clearBrowsers empties all four lists on a rebuild.
     */
    private ArrayList<FilePicker> browseForFiles = new ArrayList<FilePicker>();
    private ArrayList<ColorPicker> browseForColors = new ArrayList<ColorPicker>();
    private ArrayList<BrowseForSound> browseForSounds = new ArrayList<BrowseForSound>();
    private ArrayList<VibrationPatternPicker> browseForVibrations = new ArrayList<VibrationPatternPicker>();
    /**
     * Holds editors only for non-group inputs; at save time fillInputFromPreferences asks each one
     * to write its value into the input.
     */
    private TaskerFieldEditors fieldEditors = new TaskerFieldEditors();
    /**
     * Tags keyed by preference key, so a later preference with the same key replaces the earlier
     * tag. The generated flag decides what removeGeneratedPrefs deletes and what
     * doForNotGeneratedPreferences visits.
     */
    private HashMap<String, DynamicPreferenceTag> prefTags = new HashMap<>();
    /**
     * Written from the generated-input loader, which may run on a background thread. It stays null
     * until the first load has run, and setExtraStringBlurb passes it to the intent.
     */
    ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> generatedInputs;

    /**
     * Upper-cases only the first character, so "volume" becomes "Volume" and "Volume" stays as is.
     * An empty or null name throws.
     */
    public static String fixInputFieldName(String originalName) {
        return originalName.substring(0, 1).toUpperCase() + originalName.substring(1, originalName.length());
    }

    public PreferenceGroup getPreferenceCategoryInputFields() {
        return preferenceCategoryInputFields;
    }

    protected void removePreferenceFromRoot(Preference preference) {
        if (preference == null) return;
        getPreferenceScreen().removePreference(preference);
    }

    protected void removePreferenceFromRoot(boolean isGroup, String... keys) {
        removePreferenceFromPreferenceGroup(isGroup, getPreferenceScreen(), keys);
    }

    protected void removePreferenceFromDyamicInput(boolean isGroup, String... keys) {
        removePreferenceFromPreferenceGroup(isGroup, preferenceCategoryInputFields, keys);
    }

    /**
     * When isGroup is set, "Settings" is appended before the lookup, and getInputPreference
     * capitalizes the result, so "audio" finds "AudioSettings". Keys that are not found are
     * skipped silently.
     */
    protected void removePreferenceFromPreferenceGroup(boolean isGroup, PreferenceGroup group, String... keys) {
        for (String key : keys) {
            if (isGroup) key += "Settings";
            Preference pref = getInputPreference(group, key, Preference.class);
            if (pref != null) group.removePreference(pref);
        }
    }

    protected void addPreferenceToRoot(Preference preference) {
        getPreferenceScreen().addPreference(preference);
    }

    /**
     * clazz only fixes the return type; the cast is unchecked, so a preference of another type
     * fails with ClassCastException where the caller assigns it. The key is capitalized first, and
     * a null key gives null.
     */
    public <T extends Preference> T getInputPreference(String key, Class<T> clazz) {
        if (key == null) return null;

        return (T) findPreference(fixInputFieldName(key));
    }

    /**
     * Same lookup as above, but it searches within the given group instead of the whole screen.
     */
    public <T extends Preference> T getInputPreference(PreferenceGroup group, String key, Class<T> clazz) {
        if (key == null) return null;
        return (T) group.findPreference(fixInputFieldName(key));
    }

    public EditTextPreference getDynamicEditTextPreference(String key) {
        return getInputPreference(key, EditTextPreference.class);
    }


    /**
     * Only the first matching kind of picker is attached. Each picker takes the next request code,
     * and requestCode is never reset, so codes stay distinct across rebuilds. An input of none of
     * these kinds only gets the tag icon.
     */
    public void addEditTextProperties(EditTextPreference pref, TaskerInput input) {
        context.addTagIconToPreferenceDialog(pref);
        if (input.IsFile()) {
            browseForFiles.add(new FilePicker(context, requestCode++, pref, input.IsFileMultiple(), input.FileType(), input.IsFileIpack(), null, input.IsFileIpack()));
        } else if (input.IsColor()) {
            browseForColors.add(new ColorPicker(context, requestCode++, pref, input.HasColorTransparency()));
        } else if (input.IsSound()) {
            browseForSounds.add(new BrowseForSound(context, requestCode++, pref));
        } else if (input.IsVibration()) {
            browseForVibrations.add(new VibrationPatternPicker(context, requestCode++, pref));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (FilePicker fileBrowser : browseForFiles) {
            fileBrowser.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (FilePicker fileBrowser : browseForFiles) {
            fileBrowser.onActivityResult(requestCode, resultCode, data);
        }
        for (ColorPicker colorPicker : browseForColors) {
            colorPicker.onActivityResult(requestCode, resultCode, data);
        }
        for (BrowseForSound soundBrowser : browseForSounds) {
            soundBrowser.onActivityResult(requestCode, resultCode, data);
        }
        for (VibrationPatternPicker vibrationPatternPicker : browseForVibrations) {
            vibrationPatternPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference under this string resource key in the layout must be a PreferenceGroup,
        // or the cast fails.
        preferenceCategoryInputFields = (PreferenceGroup) findPreference(getString(ResourceIds.Strings.config_InputFields));

        // Subclasses can return false from fillPreferenceByDefault to skip the automatic build and
        // call fillPreferences(TInput) themselves later.
        if (fillPreferenceByDefault()) fillPreferences();
    }

    protected boolean fillPreferenceByDefault() {
        return true;
    }

    /**
     * Builds preferences for the static input methods of one input object. A null input, for
     * example a group with no value, adds nothing.
     */
    private void fillPreferences(final TaskerDynamicInput finalInput, PreferenceGroup group, String objectKey) {
        if (finalInput == null) return;
        addFromDynamicInputs(finalInput, group, objectKey, finalInput.getInputMethods(this), new FieldEditorGetter< TaskerDynamicInput.TaskerDynamicInputMethod>() {
            @Override
            public TaskerFieldEditorBase get(TaskerDynamicInput.TaskerDynamicInputMethod dynamicInputMethod, TaskerDynamicInput finalInput) {
                return TaskerFieldEditors.getFieldEditor(ActivityConfigDynamic.this, dynamicInputMethod, finalInput);
            }
        });
    }

    /**
     * Collects the keys of tags flagged as generated, meaning path screens made by findForPath and
     * preferences from generated inputs.
     */
    private ArrayList<String> getGeneratedPrefKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (String key : prefTags.keySet()) {
            DynamicPreferenceTag dynamicPreferenceTag = prefTags.get(key);
            if (dynamicPreferenceTag != null && dynamicPreferenceTag.isGenerated())
                keys.add(key);
        }
        return keys;
    }

    /**
     * Walks the path one step at a time, reusing the child with that key or creating a new screen.
     * Created screens are tagged as generated so the next reload removes them. For the path [A,
     * B], where A exists and B does not, a screen B is added inside A and returned. An existing
     * preference with a path key must be a group, or the cast fails.
     */
    private PreferenceGroup findForPath(PreferenceGroup parent, final PreferencePaths path) {
        for (final PreferencePath preferencePath : path) {
            Preference existingForPath = parent.findPreference(preferencePath.getKey());
            if (existingForPath != null) {
                parent = (PreferenceGroup) existingForPath;
            } else {
                PreferenceScreen newCreatedForPath = getPreferenceManager().createPreferenceScreen(context);
                newCreatedForPath.setKey(preferencePath.getKey());
                newCreatedForPath.setTitle(preferencePath.getTitle());
                DynamicPreferenceTag tag = new DynamicPreferenceTag(newCreatedForPath).setGenerated(true);
                prefTags.put(preferencePath.getKey(), tag);
                parent.addPreference(newCreatedForPath);
                parent = newCreatedForPath;
            }
        }
        return parent;
    }

    /**
     * Old generated preferences are removed first, so a reload does not duplicate them.
     */
    private void reloadGeneratedInputs(final TaskerDynamicInput finalInput, final PreferenceGroup group, final String objectKey) {
        removeGeneratedPrefs(getPreferenceScreen());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                generatedInputs = finalInput.getGeneratedInputs(ActivityConfigDynamic.this, true);
                addFromDynamicInputs(finalInput, group, objectKey, generatedInputs, new FieldEditorGetter<TaskerDynamicInput.TaskerDynamicGeneratedInput>() {
                    // Generated inputs differ from static ones in three hooks: their editor
                    // lookup, their generated flag, and where their preference is placed.
                    @Override
                    public TaskerFieldEditorBase get(TaskerDynamicInput.TaskerDynamicGeneratedInput dynamicGeneratedInput, TaskerDynamicInput finalInput) {
                        return TaskerFieldEditors.getFieldEditor(ActivityConfigDynamic.this, dynamicGeneratedInput, finalInput);
                    }

                    @Override
                    protected DynamicPreferenceTag populate(DynamicPreferenceTag tag) {
                        return super.populate(tag).setGenerated(true);
                    }

                    @Override
                    protected void addPreference(TaskerDynamicInput.TaskerDynamicGeneratedInput dynamicGeneratedInput, PreferenceGroup group, Preference preference) {
                        // A generated input with no path goes into the given group; otherwise its
                        // group is found or created starting from the root screen, not from the
                        // given group.
                        PreferencePaths path = dynamicGeneratedInput.getPath();
                        if (Util.isEmpty(path))
                            super.addPreference(dynamicGeneratedInput, group, preference);
                        else {
                            PreferenceGroup foundGroup = findForPath(getPreferenceScreen(), path);
                            super.addPreference(dynamicGeneratedInput, foundGroup, preference);
                        }
                    }
                });
            }
        };
        // Loading generated inputs may be slow, so on the main thread it moves to a new thread;
        // addFromDynamicInputs then switches back to the main thread to add the preferences.
        if (Util.isMainThread()) {
            new Thread() {
                @Override
                public void run() {
                    runnable.run();
                }
            }.start();
        } else runnable.run();
    }

    @Override
    protected void setExtraStringBlurb(TIntent taskerIntent) {
        // Passes the latest generated inputs, which may still be null if the background load has
        // not finished, before the blurb is built.
        taskerIntent.setGeneratedInputs(generatedInputs);
        super.setExtraStringBlurb(taskerIntent);
    }

    /**
     * Removes generated preferences anywhere below the group, depending on removeGeneratedPrefs
     * being called on the main thread.
     */
    private void removeGeneratedPrefs(PreferenceGroup preferenceGroup) {
        ArrayList<String> preGeneratedKeys = getGeneratedPrefKeys();
        for (int i = 0, numPrefs = preferenceGroup.getPreferenceCount(); i < numPrefs; i++) {
            Preference pref = preferenceGroup.getPreference(i);
            // After a removal the next preference moves into slot i, so i and the count are
            // decremented to avoid skipping it. Groups that are kept are searched recursively.
            if (preGeneratedKeys.contains(pref.getKey())) {
                preferenceGroup.removePreference(pref);
                numPrefs--;
                i--;
            } else if (isGroup(pref)) removeGeneratedPrefs((PreferenceGroup) pref);
        }
    }

    /**
     * Public entry point, posted to the main thread, that regenerates into the default category
     * with no object key.
     */
    public void reloadGeneratedInputs(final TaskerDynamicInput finalInput) {
        new MainThreadRunner().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reloadGeneratedInputs(finalInput, preferenceCategoryInputFields, null);
            }
        });
    }

    /**
     * Runs on the main thread and waits for completion, so a background caller returns only once
     * the preferences exist.
     */
    private <TDynamicInput extends TaskerDynamicInput.TaskerDynamicInputBase> void addFromDynamicInputs(final TaskerDynamicInput finalInput, final PreferenceGroup group, final String objectKey, final ArrayList<TDynamicInput> inputMethods, final FieldEditorGetter<TDynamicInput> fieldEditorGetter) {
        new MainThreadRunner().setWaitForCompletion(true).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (TDynamicInput dynamicInputMethod : inputMethods) {
                    TaskerFieldEditorBase fieldEditor = fieldEditorGetter.get(dynamicInputMethod, finalInput);
                    // Inputs without an editor are skipped entirely.
                    if (fieldEditor != null) {
                        TaskerInput taskerInput = dynamicInputMethod.getTaskerInput();
                        if (!TaskerDynamicInput.isGroup(taskerInput))
                            fieldEditors.add(fieldEditor);
                        Preference pref = fieldEditor.getPreference(objectKey);
                        if (pref != null) {
                            prefTags.put(pref.getKey(), fieldEditorGetter.populate(new DynamicPreferenceTag(pref)));
                            // A group's value is used as a nested input and filled with the
                            // group's own object key. This happens before the group is added to
                            // its parent.
                            if (isGroup(pref)) {
                                TaskerDynamicInput value = (TaskerDynamicInput) dynamicInputMethod.getValue();
                                dynamicInputMethod.setValue(value);
                                fillPreferences(value, (PreferenceGroup) pref, taskerInput.ObjectKey());
                            }
                            fieldEditorGetter.addPreference(dynamicInputMethod, group, pref);
                        }
                    }
                }
            }
        });
    }

    /**
     * True for any PreferenceGroup subclass, including PreferenceScreen and PreferenceCategory.
     */
    private boolean isGroup(Preference preference) {
        return PreferenceGroup.class.isAssignableFrom(preference.getClass());
    }

    protected void fillPreferences() {
        // Reads the input from the Tasker intent, then rebuilds the whole screen from it.
        input = getTaskerIntent().getInput(false);
        fillPreferences(input);
    }

    private void clearBrowsers() {
        browseForColors.clear();
        browseForFiles.clear();
        browseForVibrations.clear();
        browseForSounds.clear();
    }

    /**
     * Clears the category, editors, pickers and click listeners before rebuilding. A null input
     * leaves the screen empty and keeps the previous this.input.
     */
    public void fillPreferences(TInput input) {
        preferenceCategoryInputFields.removeAll();
        fieldEditors.clear();
        clearBrowsers();
        resetOnClickListeners();
        if (input != null) {
            this.input = input;
            fillPreferencesForDefautGroup(input);
        }
    }

    /**
     * Static fields are added first; generated ones follow, possibly later on another thread.
     */
    private void fillPreferencesForDefautGroup(TaskerDynamicInput input) {
        fillPreferences(input, preferenceCategoryInputFields, null);
        reloadGeneratedInputs(input, preferenceCategoryInputFields, null);
    }

    @Override
    protected void doBeforeExit(TIntent taskerIntent) {
        super.doBeforeExit(taskerIntent);
    }

    private void fillInputFromPreferences(TIntent event) {
        if (this.input == null) return;
        // Resets the separator first, then every editor writes into the input. The second setInput
        // argument is true when the host's extras do not report support for JSON key encoding.
        input.resetSeparator();
        for (TaskerFieldEditorBase fieldEditor : fieldEditors) {
            fieldEditor.setInputValue();
        }
        Intent intent = getIntent();
        event.setInput(this.input, !TaskerPlugin.hostSupportsKeyEncoding(intent.getExtras(), TaskerPlugin.Encoding.JSON));
        event.setVariablesToReplaceFromKeys();
    }

    protected void doForFieldEditors(Callback<TaskerFieldEditorBase> callback) {
        for (TaskerFieldEditorBase fieldEditor : fieldEditors) {
            callback.run(fieldEditor);
        }
    }

    /**
     * Visits every non-generated preference, including group preferences, in HashMap order.
     */
    protected void doForNotGeneratedPreferences(Callback<Preference> callback) {
        for (String key : prefTags.keySet()) {
            DynamicPreferenceTag tag = prefTags.get(key);
            if (!tag.isGenerated()) callback.run(tag.getPreference());
        }
    }

    @Override
    protected boolean getAutoVariablesToReplaceFromKeys() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.Integers.config_dynamic;
    }

    @Override
    protected void fillManualVarNames(TIntent event, ArrayList<TaskerVariableInfo> varNames) {
        super.fillManualVarNames(event, varNames);
        fillInputFromPreferences(event);
        ArrayList<TaskerDynamicOutputProvider> outputProviders = event.getOutputProviders();
        for (TaskerDynamicOutputProvider outputFromManualType : outputProviders) {
            varNames.addAll(getVars(getVarNamePrefix(), outputFromManualType.getOuputClass(input), outputFromManualType.getOutputClassMultiple(input), null, outputFromManualType.getInputWithVariableName(input)));
            addVars(outputFromManualType.getOuputClass(input), varNames, outputFromManualType.getOutputClassMultiple(input));

        }
        if (input != null) {
            input.addTaskerVariablesForActivity(varNames);
        }
    }


    @Override
    protected void notifyException(Throwable t) {
        Util.notifyException(context, t);
    }

    @Override
    protected boolean isLite() {
        return LiteChecker.isLite(this);
    }

    @Override
    public void isLiteWithCheck(Callback<Boolean> callback) {
        boolean lite = isLite();
        if (!lite) {
            callback.run(false);
        } else {
            LiteChecker.refreshLiteAsync(this, getPublicKey(), callback);
        }
    }

    @Override
    protected boolean shouldCloseAfterAds() {
        return false;
    }

    @Override
    protected boolean shouldFinishWithTaskerIntentAfterAds() {
        return false;
    }

    @Override
    protected boolean offerTrial() {
        return false;
    }

    @Override
    protected boolean shouldPurchaseThroughAutoApps() {
        return true;
    }

    @Override
    protected boolean isResultValid(TIntent taskerIntent) {
        return true;
    }

    @Override
    protected int isSynchronous(TIntent runnable) {
        return 60 * 1000;
    }

    @Override
    protected String getVarNamePrefix() {
        return getString(ResourceIds.Strings.config_Var_Prefix);
    }

    /**
     * Hooks for addFromDynamicInputs. get must supply the editor, while populate and addPreference
     * pass through by default; the generated-input getter overrides both.
     */
    private abstract class FieldEditorGetter<TDynamicInput extends TaskerDynamicInput.TaskerDynamicInputBase> {
        abstract protected TaskerFieldEditorBase get(TDynamicInput dynamicInputMethod, TaskerDynamicInput finalInput);

        protected DynamicPreferenceTag populate(DynamicPreferenceTag tag) {
            return tag;
        }

        protected void addPreference(TDynamicInput dynamicGeneratedInput, PreferenceGroup group, Preference preference) {
            group.addPreference(preference);
        }
    }

    /**
     * Pairs a preference with the flag that marks it as generated.
     */
    private static class DynamicPreferenceTag {
        public DynamicPreferenceTag(Preference preference) {
            this.preference = preference;
        }

        Preference preference;
        boolean isGenerated;

        public Preference getPreference() {
            return preference;
        }

        public boolean isGenerated() {
            return isGenerated;
        }

        public DynamicPreferenceTag setGenerated(boolean generated) {
            isGenerated = generated;
            return this;
        }
    }

    /**
     * One step of a generated input's path: the key finds or names the screen, and the title is
     * what the screen shows.
     */
    public static class PreferencePath {
        private String key;
        private String title;

        public PreferencePath(String key, String title) {
            this.key = key;
            this.title = title;
        }

        /**
         * Uses the same string as both key and title.
         */
        public PreferencePath(String keyAndTitle) {
            this(keyAndTitle, keyAndTitle);
        }

        public String getKey() {
            return key;
        }

        public PreferencePath setKey(String key) {
            this.key = key;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public PreferencePath setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    public static class PreferencePaths extends ArrayList<PreferencePath> {
        @Override
        public boolean add(PreferencePath preferencePath) {
            // A step whose key is empty by Util.isNotEmpty is rejected with false, so add never
            // places a keyless step into the path.
            if (!Util.isNotEmpty(preferencePath.getKey())) return false;
            return super.add(preferencePath);
        }
    }

}
