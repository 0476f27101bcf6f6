/*
 * Builds a Tasker action whose settings are one typed input object, stored as JSON under a single
 * "parameters" key and run through a list of output providers. setInput serializes the object and
 * can wrap Tasker variables in marker strings. getInput reverses this: it strips the markers with
 * escaping, relocates fields listed by a TaskerInputClassMoved annotation and deserializes. fire
 * reads the input, runs each eligible provider and keeps their outputs and variable-name objects
 * in two parallel lists, which fillLocalVarsAndValues later turns into local variables, so it must
 * run after fire. The same input also drives the settings summary and the default values.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.CollectionUtils;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.TaskResult;
import com.fenvolia.common.tasker.TaskerIntentBase;
import com.fenvolia.common.tasker.TaskerPlugin;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditors;
import com.fenvolia.common8.AndroidVersion;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IntentTaskerActionPluginDynamic<TInput extends TaskerDynamicInput> extends IntentTaskerActionPlugin {

	/**
	 * Lazily matches the shortest text between two markers, newlines included, so wrapped
	 * variables that sit next to each other become separate matches.
	 */
	final Pattern patternVariables = Pattern.compile(VARIABLE_SURROUNDER + "((.|\\n)+?)" + VARIABLE_SURROUNDER);
	private static final String VARIABLE_SURROUNDER = "#§£§£§@VARIABLE#§£§£§@";
	/**
	 * Filled in pairs by fire, one entry per executed provider, so index i of both lists refers to
	 * the same provider.
	 */
	ArrayList<ITaskerDynamicOutput<TInput>> results = new ArrayList<>();
	ArrayList<Object> objectsWithVariableNames = new ArrayList<>();
	public static final String PARAMETERSKEY = "parameters";
    /**
     * Shared by all instances and created on first use by getGson.
     */
    private static Gson gson;
    /**
     * May be null; appendFromDynamicInputs skips a null list.
     */
    private ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> generatedInputs;

    private static boolean isJsonObject(Object object){
        if (object==null) return false;

        return JSONObject.class.isAssignableFrom(object.getClass());
    }

    /**
     * HTML escaping is off so characters such as < and > stay literal in the JSON, and the
     * variable pattern in setInput can still match them inside indexes like %arr(<3).
     */
    private static Gson getGson() {
        if (gson==null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
        return gson;
    }


    /**
     * Lets appendFromDynamicInputs handle both input kinds alike while each kind supplies its own
     * display name.
     */
    private abstract class StringBlurbGetter<T extends TaskerDynamicInput.TaskerDynamicInputBase>
	{
		public abstract String getName(T input);
	}
	
	@Override
	protected void appendToStringBlurb(StringBuilder sb) {
		// Input is read without array conversion; if it cannot be built, nothing dynamic is added
		// and only the base blurb is written.
		TInput inputFromMethods = getInput(false);
		if (inputFromMethods!=null) {
			ArrayList<TaskerDynamicInput.TaskerDynamicInputMethod> inputs = inputFromMethods.getFlatInputMethods();
			appendFromDynamicInputs(sb, inputFromMethods, inputs, new StringBlurbGetter<TaskerDynamicInput.TaskerDynamicInputMethod>() {
				@Override
				public String getName(TaskerDynamicInput.TaskerDynamicInputMethod input) {
					return getString(input.getTaskerInput().Name());
				}
			});
			// Generated inputs follow the method-declared ones, and their title is used as is
			// rather than looked up as a string resource.
			appendFromDynamicInputs(sb, inputFromMethods, generatedInputs, new StringBlurbGetter<TaskerDynamicInput.TaskerDynamicGeneratedInput>() {
				@Override
				public String getName(TaskerDynamicInput.TaskerDynamicGeneratedInput input) {
					return input.getTaskerInput().getTitle();
				}
			});
		}
		super.appendToStringBlurb(sb);
	}

	/**
	 * Appends one entry per input through appendIfNotNull, with the stored value turned into
	 * readable text first.
	 */
	private <T extends TaskerDynamicInput.TaskerDynamicInputBase> void appendFromDynamicInputs(StringBuilder sb, TInput parent, ArrayList<T> inputs, StringBlurbGetter<T> stringBlurbGetter) {
		if (inputs!=null) {
            for (T input : inputs) {
				Object value = input.getValue();
				// Boolean inputs that are false are left out entirely; true ones are shown like
				// any other value.
				if (value instanceof Boolean) {
					boolean valueBoolean = (Boolean) value;
					if (!valueBoolean) continue;
				}
				String valueAsString = TaskerFieldEditors.convert(input);
				TaskerInput taskerInput = input.getTaskerInput();
				String blurbIntentResource =  taskerInput.OptionsBlurb();
				// When the input names a blurb method, that method on the root input maps the
				// stored value to its description; with multiple options each separated value is
				// mapped on its own and the results are rejoined.
				if (TaskerDynamicInput.isNotNull(blurbIntentResource)) {
					try {
                        Method method = parent.getRootMethod(blurbIntentResource);
						if (taskerInput.IsOptionsMultiple()) {
							ArrayList<String> split = Util.splitValues(valueAsString);
							ArrayList<String> transformedList = new ArrayList<>();
							for (String splitted : split) {
								String splittedDescription = (String) method.invoke(parent, splitted);
								transformedList.add(splittedDescription);
							}
							valueAsString = Util.joinValues(transformedList);
						} else {
							if (method!=null) valueAsString = (String) method.invoke(parent, valueAsString);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Util.handleException(context, e);
					}
				} else if (Util.isNotEmpty(valueAsString)) {
                    // Otherwise options written as value:label pairs translate the value, e.g.
                    // options {"1:Low","2:High"} with value "2" give "High"; entries without
                    // exactly one colon are ignored, and a first entry holding the null sentinel
                    // turns the lookup off.
                    String[] options = taskerInput.Options();
                    if (!options[0].equals(TaskerInput.NULL_VALUE_TASKER_INPUT)) {
                        for (String option : options) {
                            if (option == null) continue;
                            String[] optionSplit = option.split(":");
                            if (optionSplit.length == 2) {
                                if (optionSplit[0].equals(valueAsString)) {
                                    valueAsString = optionSplit[1];
                                }
                            }
                        }
                    }
				}

				String inputName = stringBlurbGetter.getName(input);
				TaskerDynamicInput.TaskerDynamicInputBase originatingInput = input.getOriginatingInputMethod();
				// An input that came from a nested object with an object key gets that object's
				// name in front, e.g. "Sound" + " " + "Volume".
				boolean hasOriginatingInput = originatingInput != null && TaskerDynamicInput.isNotNull(originatingInput.getTaskerInput().ObjectKey());
				String title = hasOriginatingInput ? getString(originatingInput.getTaskerInput().Name()) + " " + inputName : inputName;
				appendIfNotNull(sb, title, valueAsString);
			}
		}
	}
	

	@Override
	protected void addKeysToList() {
		super.addKeysToList();
		// Registers the single key that holds the whole serialized input.
		addStringKey(PARAMETERSKEY);
	}

	public IntentTaskerActionPluginDynamic(Context context) {
		super(context);
	}
	
	public IntentTaskerActionPluginDynamic(Context context, boolean async) {
		super(context, async);
	}

	public IntentTaskerActionPluginDynamic(Context context, String keyPrefix) {
		super(context, keyPrefix);
	}

	public IntentTaskerActionPluginDynamic(Context context, Intent locale) {
		super(context, locale);
	}

	public IntentTaskerActionPluginDynamic(Context context, Intent locale, boolean async, boolean variableReplace, boolean isPlugin) {
		super(context, locale, async, variableReplace, isPlugin);
	}
	
	@Override
	public void setVariablesToReplaceFromKeys() {
		super.setVariablesToReplaceFromKeys();
		// Asks Tasker to substitute variables inside the parameters value using JSON encoding.
		TaskerPlugin.setVariableReplaceKeys(getExtraBundle(), new String[]{PARAMETERSKEY},TaskerPlugin.Encoding.JSON);
	}

	public void setInput(TInput input, boolean setVariablesToReplaceFromKeys) {
		// A null input leaves the stored parameters untouched.
		if (input ==null) return;

		String json = getGson().toJson(input);
		setInput(json, setVariablesToReplaceFromKeys);
	}

	public void setInput(String json, boolean setVariablesToReplaceFromKeys) {
		if (json==null) return;

		// The pattern takes a percent sign, a name of letters, digits and underscores, and an
		// optional parenthesised index, e.g. %clip or %arr(#); each match is wrapped in markers.
		if (setVariablesToReplaceFromKeys) {
			// Wrap Tasker variables so they can be written back unquoted when the input is read
			json = json.replaceAll("(%[a-zA-Z0-9_]+(\\([#:0-9<>/\\?a-zA-Z%]*\\))?)", VARIABLE_SURROUNDER + "$1" + VARIABLE_SURROUNDER);
		}
		setTaskerValue(PARAMETERSKEY, json);
	}

	/**
	 * Depth-first search: child objects are searched before the current key is compared, so the
	 * first match in iteration order wins even if it is nested deeper. When found, the key is
	 * removed from its parent (put with null removes it in org.json) and its value returned; null
	 * means not found.
	 */
	private Object getValueForKey(JSONObject parent, String key) throws JSONException {
		Iterator<String> keys = parent.keys();
		while(keys.hasNext()) {
			String currentKey = keys.next();
            Object object = parent.opt(currentKey);
			if (object==null) continue;

			if (isJsonObject(object)) {
				Object found = getValueForKey((JSONObject) object, key);
				if (found!=null)
					return found;
			}

			if (currentKey.equals(key)) {
				parent.put(currentKey,null);
				return object;
			}
		}
		return null;
	}

	private void fixMovedFields(JSONObject json, List<String> movedKeys, Class<? extends TInput> clazz) throws JSONException, NoSuchFieldException {
		// Each moved key is a dotted path such as "settings.sound.volume": the last segment is
		// searched anywhere in the tree and put back under settings then sound. A key without a
		// period makes substring throw, and the caller's catch then keeps the unchanged JSON.
		for(String key:movedKeys) {
			int positionLastPeriod = key.lastIndexOf(".");
			String keyParent = key.substring(0,positionLastPeriod);
			String keyChild = key.substring(positionLastPeriod+1);

			Object valueForKey = getValueForKey(json, keyChild);

			// A child found nowhere is not created.
			if (valueForKey!=null) {
				ArrayList<String> keyParentItems = Util.split(keyParent, ".");
				setValueInKey(json, keyParentItems, keyChild, valueForKey);
			}
		}
	}

	/**
	 * Walks down the parent path, consuming the list from the front, and creates an empty object
	 * wherever a segment is missing or holds a non-object value, replacing that value.
	 */
	private void setValueInKey(JSONObject parent, ArrayList<String> keyParentItems, String keyChild, Object valueForKey) throws JSONException {
		if (keyParentItems.size()>0) {
			String currentKeyParentItem = keyParentItems.remove(0);
            Object object = parent.opt(currentKeyParentItem);
			if (!isJsonObject(object)) {
				JSONObject jsonObject = new JSONObject();
				parent.put(currentKeyParentItem, jsonObject);
				object = jsonObject;
			}
            JSONObject childObject = (JSONObject) object;
            setValueInKey(childObject,keyParentItems,keyChild,valueForKey);
		} else {
			parent.put(keyChild,valueForKey);
		}
	}

	private String fixMovedFields(String json,Class<? extends TInput> clazz) {
		TaskerInputClassMoved taskerInputClassMoved = clazz.getAnnotation(TaskerInputClassMoved.class);
		// Classes without the annotation get the JSON back unchanged, and any failure is reported
		// and also returns it unchanged.
		if (taskerInputClassMoved!=null)
			try {
				JSONObject jsonObject = new JSONObject(json);
				fixMovedFields(jsonObject, Arrays.asList(taskerInputClassMoved.MovedKeys()),clazz);
				json = jsonObject.toString();
			} catch (Exception e) {
				Util.handleException(context,e);
			}
		return json;
	}

	public TInput getInput(boolean convertEligibleFieldsToArrays) {
		TaskerDynamicInput input = null;
		try {
			String json = getTaskerValue(PARAMETERSKEY);
			Class<? extends TInput> clazz = getInputClass();
			if (clazz==null) return null;

			if (json==null) {
				// With nothing stored yet, a fresh input is built from the first declared
				// constructor, which must accept this plugin and a null second argument.
				Constructor<? extends TInput> constructor = (Constructor<? extends TInput>) clazz.getDeclaredConstructors()[0];
				return constructor.newInstance(this, null);
			}
			// Each marker pair is removed and the text between them is escaped for backslashes and
			// double quotes, e.g. a"b becomes a\"b, so it stays legal inside a JSON string.
			if (json.contains(VARIABLE_SURROUNDER)) {
				Matcher m = patternVariables.matcher(json);
				while(m.find()) {
					json = json.replace(m.group(), m.group(1).replace("\\", "\\\\").replace("\"","\\\""));
				}
			}
			// Moves are applied before deserializing so relocated fields land where the class now
			// declares them.
			json = fixMovedFields(json,clazz);
			// Reading uses JsonHelper's Gson, not the local one used for writing.
			input = JsonHelper.getGson().fromJson(json, clazz);
			input.setTaskerIntent(this,input);
			if (convertEligibleFieldsToArrays && shouldConvertEligibleFieldsToArrays()){
				input.convertEligibleFieldsToArrays();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Util.handleException(context, e);
			input = null;
		}
		return (TInput) input;
	}

	protected boolean shouldConvertEligibleFieldsToArrays() {
		return true;
	}

	private TaskerDynamicOutputProviders outputProviders;

	/**
	 * Built once and cached: the subclass adds candidates and only those whose shouldExecute
	 * accepts this plugin are kept, so later changes to that outcome are not seen.
	 */
	public TaskerDynamicOutputProviders getOutputProviders() {
		if (outputProviders ==null) {

            TaskerDynamicOutputProviders possibleOutputProviders = new TaskerDynamicOutputProviders();
			addOutputProviders(possibleOutputProviders);

			ArrayList<TaskerDynamicOutputProvider> possibleOutputProviderList = CollectionUtils.filter(context, possibleOutputProviders, new ThrowingFunction<TaskerDynamicOutputProvider, Boolean>() {
				@Override
				public Boolean call(TaskerDynamicOutputProvider input) throws Exception {
					return input.shouldExecute(IntentTaskerActionPluginDynamic.this);
				}
			});
			outputProviders = new TaskerDynamicOutputProviders();
			outputProviders.addAll(possibleOutputProviderList);
		}
		return outputProviders;
	}

	protected abstract void addOutputProviders(TaskerDynamicOutputProviders possibleOutputProviders);

	protected abstract Class<? extends TInput> getInputClass();

	/**
	 * Kept so fillLocalVarsAndValues works with the same input that fire ran with.
	 */
	TInput inputFromFire = null;
	@Override
	public TaskResult fire() {
		inputFromFire = getInput(true);
		if (inputFromFire==null) return new TaskResult("No input");

		try {
			for (TaskerDynamicOutputProvider outputProvider : getOutputProviders()) {
				Integer minimumApi = outputProvider.getMinimumApi();
				// A provider needing a newer Android version stops the whole run; the message
				// names the version by getMinimumApiName or, failing that, e.g. "API 26" for 26.
				if (minimumApi!=null && AndroidVersion.isBelow(minimumApi)) {
					String minimumApiName = outputProvider.getMinimumApiName();
					String apiName = minimumApiName ==null? "API " + Integer.toString(minimumApi.intValue()):minimumApiName;
					throw new TaskerDynamicExecutionException(MessageFormat.format(context.getString(R.string.can_only_run_on_android_version_value),apiName));
				}
				// Providers run in list order; a TaskerDynamicExecutionException from here or from
				// execute becomes the returned result, and entries from earlier providers stay in
				// the lists.
				results.add(outputProvider.execute(inputFromFire));
				objectsWithVariableNames.add(outputProvider.getInputWithVariableName(inputFromFire));
			}
		} catch (TaskerDynamicExecutionException e) {
			return e.getActionFireResult();
		}

		return new TaskResult();
	}
	
	/**
	 * After setInitialValues, adds a default for every flat input whose default-value resource is
	 * set, converting the resource string into the stored form for that input's type and
	 * separator.
	 */
	@Override
	protected void fillDefaultValues(ArrayList<TaskerIntentBase.DefaultValue> defaultValues) {
		super.fillDefaultValues(defaultValues);
		TInput inputFromMethods = getInput(false);
		if (inputFromMethods == null) return; 
		inputFromMethods.setInitialValues();
		ArrayList<TaskerDynamicInput.TaskerDynamicInputMethod> inputs = inputFromMethods.getFlatInputMethods();
		for (TaskerDynamicInput.TaskerDynamicInputMethod input : inputs) {
			int resDefaultValueId= input.getTaskerInput().DefaultValue();
			if (TaskerDynamicInput.isNotNull(resDefaultValueId)) {
				TaskerIntentBase.DefaultValue defaultValue = new TaskerIntentBase.DefaultValue(input.getKey(), TaskerFieldEditors.convert(input.getType(),getString(resDefaultValueId),input.getSeparator()));
				defaultValues.add(defaultValue );
			}
		}
		
	}

	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> locaslVars) {
		super.fillLocalVarsAndValues(locaslVars);

		// Uses the input and lists from fire; a null result skips its own fill but still goes to
		// getLocalVarAndValues with the variable-name object at the same index.
		TInput input = inputFromFire;
		int i=0;
		for (ITaskerDynamicOutput<TInput> result:results) {
			if (result!=null) {
				result.fillLocalVarsAndValues(input,locaslVars);
			}
			locaslVars.putAll(getLocalVarAndValues(context, getVarNamePrefix(), result, null, objectsWithVariableNames.get(i)));
			i++;
		}
	}

	@Override
	protected String getVarNamePrefix() {
		// The variable prefix comes from a string resource.
		return getString(R.string.config_Var_Prefix);
	}

	public ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> getGeneratedInputs() {
		return generatedInputs;
	}

	public void setGeneratedInputs(ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> generatedInputs) {
		this.generatedInputs = generatedInputs;
	}

}
