/*
 * Wraps a plugin configuration in an Intent subclass. Its settings live in a nested extra Bundle
 * keyed by strings, and static helpers read that same layout from any intent. A subclass registers
 * typed keys in addKeysToList, and doForAllKeys walks that list to copy values in from a plugin
 * intent, in from a plain intent, or out to a plain intent that can be stored as a URI, so the
 * three paths stay symmetric. Each instance carries an instance ID and a type ID; both are created
 * when missing, and the instance ID decides equality. Static helpers also flatten objects,
 * calendars and arrays into name-to-value variable maps, and queue or send query broadcasts, while
 * per-key triggers rebuild the blurb text when a value is written.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;

import com.fenvolia.autoapps.AppInfoList;
import com.fenvolia.common.AlarmTime;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.NameValue;
import com.fenvolia.common.NameValueList;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.billing.LiteChecker;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.icon.Icon;
import com.fenvolia.analytics.ActivityTracker;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply getConfigActivity and may override the protected hooks. The base constructor
 * calls getConfigActivity and fillDefaultValues before any subclass constructor body runs, so
 * those overrides must not rely on subclass fields.
 */
public abstract class TaskerIntentBase extends Intent {
	/**
	 * Top-level extra, not inside the nested bundle. While it is true on an intent, string lookups
	 * that reach the fallback and all array lookups consult the stored defaults.
	 */
	private static final String EXTRA_IS_NEW = "IS_NEW";
	/**
	 * Appended to a key name to form the shared-preferences key holding its default, so key "mode"
	 * keeps its default under "modedefaultValMan".
	 */
	private static final String DEFAULT_VALUE_SUFIX = "defaultValMan";
	/**
	 * Non-null from the moment the worker is started until the worker finds the queue empty. It is
	 * read and written only while holding the requestOkQueue monitor.
	 */
	private static Thread requestOkQueueThread;
	private static Boolean sendingMessage = false;
	/**
	 * FIFO of pending query requests. Adds and removals both synchronize on this list.
	 */
	private static LinkedList<PluginClassInfo> requestOkQueue = new LinkedList<PluginClassInfo>();

	/**
	 * Pairs a key name with one of the type codes boolType, stringType, intType or setType, which
	 * doForAllKeys uses to pick the read or write path.
	 */
	public static class KeyEntry {
		public String name;
		public int type;
	
		public KeyEntry(String name, int type) {
			super();
			this.name = name;
			this.type = type;
		}
	}

	/**
	 * Non-static inner class, so it needs an enclosing instance. setDefaultValues stores only
	 * Boolean, String and String[] values and ignores any other type.
	 */
	public class DefaultValue {
		private String name;
		private Object value;

		public DefaultValue(String name, Object value) {
			super();
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public Object getValue() {
			return value;
		}

	}

	/**
	 * Built on first use by getKeyList and reused afterwards.
	 */
	private List<KeyEntry> keyList;

	/**
	 * Cache for isAlpha; null means it has not been computed yet.
	 */
	private Boolean isAlpha;
	protected Context context;

	/**
	 * Keys that get the blurb trigger, cached by addValueTriggers after its first call.
	 */
	String[] valueTriggers = null;
	/**
	 * Maps a key to the runnable that checkValueTrigger runs after that key is written. It stays
	 * null until the first addValueTrigger.
	 */
	private HashMap<String, Runnable> keyTriggers;
	/**
	 * Created once, so every blurb trigger key shares the same runnable.
	 */
	private Runnable setBlurbRunnable;
	/**
	 * Set by doForAllKeys when it visits at least one key whose type code is known.
	 */
	private boolean foundAny =false;
	/**
	 * The nested settings bundle, also attached as the BUNDLE extra of this intent. All instance
	 * setters write into it.
	 */
	private Bundle extraBundle;
	private String extraStringBlurb;
	/**
	 * Filled lazily from getNewIntentTaskerProperties and stays null when that hook returns null.
	 */
	private TextReport properties;

	/**
	 * Type codes compared by value in doForAllKeys, so the four codes must stay distinct.
	 */
	private int boolType = 0;

	private int stringType = 1;
	private int intType = 2;

	private int setType = 3;

	
	/**
	 * With shouldInit false, the instance holds only the stored defaults and the generated IDs.
	 * regularIntent picks reading plain extras instead of the nested bundle.
	 */
	public TaskerIntentBase(Context context, Intent intent,boolean regularIntent, boolean shouldInit, boolean setDefaults) {
		this(context, setDefaults);
		if(shouldInit)
			if (!regularIntent)
				initFromIntent(intent);
			else
				initFromRegularIntent(intent);
	}

	/**
	 * setIsNewIntent adds the flag to the caller's intent before the copy, so empty string values
	 * there fall back to stored defaults during initFromIntent.
	 */
	public TaskerIntentBase(Context context, Intent intent) {
		this(context);
		setIsNewIntent(context, intent);
		initFromIntent(intent);
	}

	/**
	 * No setIsNewIntent call here, so stored defaults are used only if the caller's intent already
	 * carries the flag.
	 */
	public TaskerIntentBase(Context context, Intent intent,
			boolean regularIntent) {
		this(context);
		if(!regularIntent)
			initFromIntent(intent);
		else
			initFromRegularIntent(intent);
	}

	/**
	 * No context is stored and getConfigActivity, defaults and IDs are not set up. Only the blurb
	 * and the nested bundle are taken over from the given intent.
	 */
	public TaskerIntentBase(Intent intent) {
		super();
		this.setExtraStringBlurb(intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
		this.setExtraBundle(intent);
	}

	/**
	 * The argument is a preferences key whose stored text is an intent URI. initFromStringIntent
	 * does nothing when that lookup yields null.
	 */
	public TaskerIntentBase(Context context, String taskerIntent) {
		this(context);
		initFromStringIntent(SharedPrefs.getString2(context, taskerIntent));
	}

	public TaskerIntentBase(Context context) {
		this(context, true);
	}

	/**
	 * Order matters: the component is set first, then defaults are written to preferences, then
	 * both IDs are read. On a fresh instance those reads find no bundle, so new IDs are generated
	 * and written, which creates and attaches the nested bundle.
	 */
	public TaskerIntentBase(Context context, boolean setDefaults) {
		super();
		this.context = context;
		Class<?> configActivity = getConfigActivity();
		if (configActivity != null) {
			setClass(context, configActivity);
		}
		if (setDefaults) {
			setDefaultValues();
		}
		getPluginInstanceID();
		getPluginTypeID();

	}

	/**
	 * Reads the text that setTaskerDefaultValue(String, String) stored for the same name.
	 */
	public static String getTaskerDefaultValue(Context c, String name) {
		return SharedPrefs.getString2(c, name + DEFAULT_VALUE_SUFIX);
	}

	public static String[] getTaskerDefaultValueArray(Context c, String name) {
		return SharedPrefs.getStringArray(c, name + DEFAULT_VALUE_SUFIX);
	}

	/**
	 * Bundle.getInt returns defaultValue when the key is absent, so a missing bundle or a missing
	 * key both give defaultValue. Stored defaults are not consulted for ints.
	 */
	public static Integer getTaskerValue(Intent intent, String name,
			int defaultValue) {
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		Integer ret = defaultValue;
		if (bundle != null) {
			ret = bundle.getInt(name, defaultValue);
			if (ret == null) {
				ret = defaultValue;
			}
		} else {
			ret = defaultValue;
		}
		return ret;
	}

	public static String getTaskerValue(Context c, Intent intent, String name) {
		return getTaskerValueString(c, intent, name, false);
	}

	/**
	 * A key missing from the bundle returns null at once, because "".equals(null) is false. Only
	 * an empty string, or an intent with no bundle, reaches the default lookup, and that lookup
	 * runs only when the intent is flagged new.
	 */
	private static String getTaskerValueString(Context c, Intent intent,
			String name, boolean checkTaskerVar) {
		String ret = null;
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (bundle != null) {
			String value = bundle.getString(name);
			if (checkTaskerVar) {
				// In this mode, null and any text starting with "%" count as no value, and stored
				// defaults are skipped entirely.
				if (value == null || value.startsWith("%")) {
					return null;
				}				
			}
			if (!"".equals(value)) {
				return value;
			}
		}
		// isNew reads the flag from the intent passed in, not from this object.
		if (isNew(intent)) {
			ret = getTaskerDefaultValue(c, name);
		}
		return ret;
	}

	/**
	 * Creates and attaches the bundle when it is missing. Unlike the instance setters, it fires no
	 * trigger and does not touch the replace-keys list.
	 */
	public static void setTaskerValue(Intent intent, String name, String value) {
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (bundle == null) {
			bundle = new Bundle();
			intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
		}

		bundle.putString(name, value);
	}

	/**
	 * Bundle values come first and stored defaults are appended when the intent is new, so a new
	 * intent with both yields the two lists joined in that order. The result is never null.
	 */
	public static ArrayList<String> getTaskerValueArrayList(Context c,
			Intent intent, String name) {
		ArrayList<String> valueList = new ArrayList<String>();
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (bundle != null) {
			String[] valuesString = bundle.getStringArray(name);
			if (valuesString != null) {
				for (String string : valuesString) {
					valueList.add(string);
				}
			}
		}
		if (isNew(intent)) {
			for (String string : getTaskerDefaultValueArray(c, name)) {
				valueList.add(string);
			}
		}

		return valueList;
	}

	public static boolean isNew(Intent intent) {
		return intent.getBooleanExtra(EXTRA_IS_NEW, false);
	}

	/**
	 * The handler can change the intent before the pass-through message ID is attached and the
	 * broadcast is sent.
	 */
	public static void RequestQuerySetOk(Context context,
			Class<?> configActivityClass, IntentHandler handler) {
		TaskerHelper.updateLastMessage(context, "OK", configActivityClass);
		Intent intent = new Intent(
				"com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
				.putExtra(
						"com.twofortyfouram.locale.intent.extra.ACTIVITY",
						configActivityClass.getName());
		addForegroundFlag(intent);
		handler.handleIntent(intent);
		TaskerPlugin.Event.addPassThroughMessageID(intent);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Returns the value from addPassThroughMessageID, so the caller can match a later reply to
	 * this request.
	 */
	public static int RequestQuerySetOk(Context context, Class<?> configActivityClass) {
		TaskerHelper.updateLastMessage(context, "OK", configActivityClass);
		Intent intent = new Intent(
				"com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
				.putExtra(
						"com.twofortyfouram.locale.intent.extra.ACTIVITY",
						configActivityClass.getName());
		addForegroundFlag(intent);
		int result = TaskerPlugin.Event.addPassThroughMessageID(intent);
		context.sendBroadcast(intent);
		return result;
	}
	
	/**
	 * Callers return at once. The request is enqueued under the lock, and a worker thread is
	 * started only when none is running, so requests from many callers go out one after another.
	 */
	public static void RequestQuerySetOk(final Context context, PluginClassInfo configActivityInfo) {
		synchronized (requestOkQueue) {
			requestOkQueue.add(configActivityInfo);
			boolean queueRunning = requestOkQueueThread!=null
					;
			if (!queueRunning) {
				// Sends the queued requests one at a time, 3 seconds apart, until the queue is empty
				requestOkQueueThread = new Thread() {
					@Override
					public void run() {
						while(true) {
							try {
								PluginClassInfo classInfo;
								synchronized (requestOkQueue) {
									// Only the removal holds the lock. Sending and the pause run
									// outside it, so enqueuing callers are not blocked for the
									// whole delay.
									classInfo = requestOkQueue.removeFirst();
								}
								// Enabled entries go through requestOk, which records "OK" before
								// querying. Disabled entries only send the query.
								if (classInfo.isEnabled()) {
									requestOk(context, classInfo.getPluginClass());	
								} else {
									RequestQuery(context, classInfo.getPluginClass());
								}
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {									
								}
							} catch (NoSuchElementException e) {
								// The reference is cleared under the same lock that guards the queue
								// and thread creation. A request queued since the empty read is
								// still sent; a later call sees null and starts a new thread.
								synchronized (requestOkQueue) {
									if (!requestOkQueue.isEmpty()) continue;
									requestOkQueueThread = null;	
								}
								
								return;
							}
						}
					}
				};
				requestOkQueueThread.start();
			}
		}
	}

	/**
	 * Records "OK" through TaskerHelper and then sends the same broadcast as RequestQuery.
	 */
	private static void requestOk(Context context,
			Class<?> configActivityClass) {
		TaskerHelper.updateLastMessage(context, "OK", configActivityClass);
		RequestQuery(context, configActivityClass);
	}

	public static void RequestQuery(Context context,
			Class<?> configActivityClass) {
		RequestQuery(context, configActivityClass,null);
	}
	/**
	 * A message ID is attached in every case. The vars bundle is added as pass-through data only
	 * when it is non-null.
	 */
	public static void RequestQuery(Context context,
			Class<?> configActivityClass, Bundle vars) {
		Intent intent = new Intent(
				"com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
				.putExtra(
						"com.twofortyfouram.locale.intent.extra.ACTIVITY",
						configActivityClass.getName());
		addForegroundFlag(intent);
		TaskerPlugin.Event.addPassThroughMessageID(intent);
		if(vars!=null)
			TaskerPlugin.Event.addPassThroughData(intent,vars);
		context.sendBroadcast(intent);
	}

    /**
     * Level 16 is JELLY_BEAN. Older devices get the broadcast without the foreground flag, and the
     * annotation lets the flag constant be referenced in a method that runs on lower levels.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void addForegroundFlag(Intent intent) {
    	if(AndroidVersion.isAtLeast(16))
    		intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
	}

    /**
     * A plugin intent whose bundle has no instance ID is flagged new, so later string and array
     * lookups can fall back to stored defaults.
     */
    public static void setIsNewIntent(Context c, Intent intent) {
		String pluginInstance = getTaskerValue(
				c,
				intent,
				c.getString(ResourceIds.Strings.config_tasker_plugin_instance_id));
		if (pluginInstance == null) {
			intent.putExtra(EXTRA_IS_NEW, true);
		}
	}

    /**
     * Uses the fully qualified class name, the same text getPluginTypeID stores, so isOfType
     * compares an intent's stored type with a class.
     */
    public static String getTypeName(Class<?> c) {
		return c.getName();
	}

    /**
     * When the intent has no bundle or no type key, intentType is null and the result is false.
     */
    public static boolean isOfType(Context context, Intent intent, Class<?> classType) {
    	String typeName = getTypeName(classType);
    	String intentType = getTaskerIntentType(context, intent);
    	return typeName.equals(intentType);
	}

    public static String getTaskerIntentType(Context context, Intent intent) {
		return getTaskerValue(
				context,
				intent,
				context.getString(ResourceIds.Strings.config_tasker_plugin_type_id));
	}

    public static <T> HashMap<String, String> getLocalVarAndValues(Context context,
			String varName, T obj) {
		return getLocalVarAndValues(context, varName, obj, null);
	}

    public static <T> HashMap<String, String> getLocalVarAndValues(Context context,
			String varName, T obj, ArrayList<String> onlyAddTheseContains) {
		return getLocalVarAndValues(context, varName, obj, onlyAddTheseContains,
				null);
	}

    /**
     * The context argument is not placed in the builder.
     */
    public static <T> HashMap<String, String> getLocalVarAndValues(Context context,
			String varName, T obj, ArrayList<String> onlyAddTheseContains,
			Object extra) {
		return getLocalVarAndValues(new LocalVarBuilder<T>().setValue(obj).setName(varName).setNames(onlyAddTheseContains).setExtra(extra));

	}

    /**
     * Builds a name-to-value map from obj's variables. The context always comes from the builder's
     * getContext. A null obj gives an empty map, and so does an empty list. For a single object,
     * array variables become name1, name2 and so on, and other variables become name -> value. For
     * an ArrayList, the variable list is taken from the first element and reused for the rest.
     * Each element is stored under name + index, starting at 1, and the first element is also
     * stored under the bare name. For example, two elements with a "title" variable give title1,
     * title2, and title equal to title1. Array values of list elements are joined with "=:=". Null
     * strings in lists are replaced by the builder's emptyValueIfNull. An IllegalArgumentException
     * drops only the variable that threw it.
     */
    public static <T> HashMap<String, String> getLocalVarAndValues(LocalVarBuilder<T> builder) {
    	Context context = builder.getContext();
    	T obj = builder.getValue();
    	String varName = builder.getName();
    	ArrayList<String> onlyAddTheseContains = builder.getNames();
    	Object extra = builder.getExtra();
    	String emptyValueIfNull = builder.getEmptyValueIfNull();
    	HashMap<String, String> ret = new HashMap<String, String>();
		if (obj == null) {
			return ret;
		}
		
		// Only ArrayList and its subclasses take the per-element branch. Any other object,
		// including other List types, is treated as a single object.
		if (!ArrayList.class.isAssignableFrom(obj.getClass())) {
			// The extra argument is passed to getVariables only in this branch. The list branch
			// uses the four-argument call.
			ArrayList<TaskerVariableInfo> variables = BroadcastReceiverQuery.getVariables(context, varName, obj,
					false, extra);
			for (TaskerVariableInfo variable : variables) {
				try {
					String varNameFull = variable.getBaseName();
					// Calendar variables bypass the shouldAdd check here because
					// addCalendarVariable filters each derived name itself.
					if (variable.isCalendar()) {
						addCalendarVariable(ret, varNameFull,variable.calendarValue(obj),0,onlyAddTheseContains);
					} else if (shouldAdd(
							varNameFull,
							onlyAddTheseContains,
							variable.isEnabled())) {
						// Enabled variables are treated as arrays, so shouldAdd looks for the name
						// with "()" appended, and their values spread over name1, name2 and so on.
						if (variable.isEnabled()) {
							addArrayVariable(ret, varNameFull,
									variable.stringArrayValue(obj));
						} else {
							ret.put(varNameFull, variable.stringValue(obj));
						}
					}
				} catch (IllegalArgumentException e) {
				}
			}
		} else {
			ArrayList<TaskerVariableInfo> variables = null;
			int index=1;
			for (Object objElement : (ArrayList<?>)obj) {
				// Descriptors come from the first element only, so every later element is read
				// with the first element's variable list.
				if(variables==null) {
					variables = BroadcastReceiverQuery.getVariables(context, varName, objElement, false);
				}
				for (TaskerVariableInfo variable : variables) {
					try {
						String varNameFull = variable.getBaseName();
						// Suffix for this element, for example "title" at index 3 becomes
						// "title3".
						String varNameFullArray = varNameFull+index;
						if (variable.isCalendar()) {
							addCalendarVariable(ret, varNameFull,variable.calendarValue(objElement),index,onlyAddTheseContains);
						} else if (shouldAdd(
								varNameFull,
								onlyAddTheseContains,
								variable.isEnabled())) {
							if (variable.isEnabled()) {
								String[] joinableArray = variable.stringArrayValue(objElement);
								if(joinableArray!=null) {									
									ret.put(varNameFullArray, Util.joinArray(joinableArray, "=:="));
									if(index==1){
										ret.put(varNameFull, Util.joinArray(joinableArray, "=:="));
									}
								}
							} else {
								String value = variable.stringValue(objElement);
								// This null replacement happens only for list elements. Single
								// objects store whatever stringValue returns.
								if(value==null){
									value = emptyValueIfNull;
								}
								ret.put(varNameFullArray, value);
								if(index==1){
									ret.put(varNameFull, value);
								}
							}
						}
					} catch (IllegalArgumentException e) {
					}
				}
				index++;
			}
		}
		return ret;
	}

	/**
	 * All conversions run before anything is added, so if convert throws, the exception propagates
	 * and ret is left unchanged.
	 */
	public static <T> void addArrayVariable(HashMap<String, String> ret,
			String varNameBase, List<T> joinableArray,ThrowingFunction<T, String> convert) throws Exception {
		ArrayList<String> toPut = new ArrayList<>();
		for (T t : joinableArray) {
			toPut.add(convert.call(t));
		}
		addArrayVariable(ret, varNameBase, toPut);
	}

	public static void addArrayVariable(HashMap<String, String> ret,
			String varNameBase, List<String> joinableArray) {
		addArrayVariable(ret, varNameBase,joinableArray.toArray(new String [joinableArray.size()]));
	}

	/**
	 * A null joiner gives indexed entries. Otherwise a single entry under varNameBase is added,
	 * and only when the joined text is not empty, so an empty list adds nothing.
	 */
	public static void addArrayVariableJoined(HashMap<String, String> ret,
			String varNameBase, List<String> joinableArray, String joiner) {
		if(joiner==null){
			addArrayVariable(ret, varNameBase, joinableArray);
		}else{
			String joinedVars = Util.join(joinableArray,joiner);
			if (Util.isNotEmpty(joinedVars)) {
				ret.put(varNameBase, joinedVars);
			}
		}
		
	}

	public static void addArrayVariable(HashMap<String, String> ret,
			String varNameBase, List<String> joinableArray, String propertyToGet) {
		addArrayVariable(ret, varNameBase,joinableArray.toArray(new String [joinableArray.size()]),propertyToGet);
	}
	
	/**
	 * Each element is first reduced by getFirstGroup with propertyToGet. An element whose result
	 * is null or empty is joined as an empty string.
	 */
	public static void addArrayVariableJoined(HashMap<String, String> ret,
			String varNameBase, List<String> joinableArray,
			final String propertyToGet,String joiner) {
		if(joiner==null){
			addArrayVariable(ret, varNameBase, joinableArray,propertyToGet);
		}else{
			String joinedVars = Util.join(joinableArray,joiner,new ThrowingFunction<String, String>() {
				
				@Override
				public String call(String object) throws Exception {
					String ret = getFirstGroup(propertyToGet, object);
					if(Util.isEmpty(ret))
						ret = "";
					return ret;
				}
			});
			if (Util.isNotEmpty(joinedVars)) {
				ret.put(varNameBase, joinedVars);
			}
		}
		
	}
	
	public static void addArrayVariable(HashMap<String, String> ret,
			String varNameBase, List<String> joinableArray,String propertyToGet, Integer arraySize) {
		addArrayVariable(ret, varNameBase,joinableArray.toArray(new String [joinableArray.size()]),propertyToGet,arraySize);
	}
	
	public static void addArrayVariable(HashMap<String, String> ret,
			String varNameBase, String[] joinableArray) {
		addArrayVariable(ret, varNameBase,joinableArray,null);
	}
	
	public static void addArrayVariable(HashMap<String, String> ret,
			String varNameBase, String[] joinableArray,String propertyToGet) {
		addArrayVariable(ret, varNameBase,joinableArray, propertyToGet, null);
	}
	
	/**
	 * A null array adds nothing, not even padding. Example: base "app", array {"a","b"}, forceSize
	 * 4 gives app1=a, app2=b, app3="%app3", app4="%app4".
	 */
	public static void addArrayVariable(HashMap<String, String> ret,
			String varNameBase, String[] joinableArray,String propertyToGet, Integer forceSize) {
		if(joinableArray!=null){
			int index=1;
			for (String string : joinableArray) {
				String toAdd = getFirstGroup(propertyToGet, string);
				String baseArrayVarName = varNameBase+index;
				ret.put(baseArrayVarName, toAdd);
				index++;
			}
			// Pads the array up to forceSize with references to the variables themselves
			if(forceSize!=null){
				while(index<=forceSize){
					String baseArrayVarName = varNameBase+index;
					ret.put(baseArrayVarName, "%"+baseArrayVarName);
					index++;
				}
			}
		}
		
	}

	// Returns the regex's first group found in s, or s itself if there is none
	public static String getFirstGroup(String regex, String s) {
		// A null or empty regex, no match, no group, or an empty first group all return s
		// unchanged.
		// Example: "id=(\\d+)" applied to "x id=42" gives "42".
		if (Util.isNotEmpty(regex)) {
			// The pattern is compiled on every call, and invalid syntax throws
			// PatternSyntaxException to the caller.
			Pattern p = Pattern.compile(regex);
		    Matcher m = p.matcher(s);
		    if(m.find()){
		    	try {
					String group1 = m.group(1);
					if (Util.isNotEmpty(group1)) {
						s=group1;
					}					
				} catch (IndexOutOfBoundsException e) {
				}
		    }
		}
		return s;
	}

	/**
	 * With index 0, each value is stored under its plain name. With index 1 or more, it is stored
	 * under the name plus index, and index 1 also fills the plain name. For example, varName
	 * "alarm" at index 2 yields "alarmhour2". A null calendar adds nothing.
	 */
	public static void addCalendarVariable(HashMap<String, String> ret,
			String varName, Calendar calendar, int index, ArrayList<String> onlyAddTheseContains) {
		if (calendar != null) {
			addIfOnlyAddTheseContains(ret, varName + "minute", Integer.toString(calendar.get(Calendar.MINUTE)),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "hour", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "day", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)),index,onlyAddTheseContains);
			// Calendar.MONTH counts from zero, so January is written as "1".
			addIfOnlyAddTheseContains(ret, varName + "month", Integer.toString(calendar.get(Calendar.MONTH) + 1),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "year", Integer.toString(calendar.get(Calendar.YEAR)),index,onlyAddTheseContains);
			// Commas are removed from the formatted date and time text.
			addIfOnlyAddTheseContains(ret, varName + "friendlydate",sdf.format(calendar.getTime()).replace(",", ""),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "friendlytime",sdfTime.format(calendar.getTime()).replace(",", ""),index,onlyAddTheseContains);
			
			// The remaining values come from an AlarmTime built from the same instant. Their
			// labels in addCalendarVariablesToActivityResult describe them as amounts still to go.
			Time time = new Time();
			time.set(calendar.getTimeInMillis());
			AlarmTime alarmTime = new AlarmTime(time);
			addIfOnlyAddTheseContains(ret, varName + "seconds",alarmTime.getCalc().getSecondsText(),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "secondsc",alarmTime.getCalc().getCumulativeSecondsText(),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "minutes",alarmTime.getCalc().getMinutesText(),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "minutesc",alarmTime.getCalc().getCumulativeMinutesText(),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "hours",alarmTime.getCalc().getHoursText(),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "hoursc",alarmTime.getCalc().getCumulativeHoursText(),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "days",alarmTime.getCalc().getDaysText(),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "daysc",alarmTime.getCalc().getCumulativeDaysText(),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "months",alarmTime.getCalc().getMonthsText(),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "monthsc",alarmTime.getCalc().getCumulativeMonthsText(),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "years",alarmTime.getCalc().getYearsText(),index,onlyAddTheseContains);
			addIfOnlyAddTheseContains(ret, varName + "yearsc",alarmTime.getCalc().getCumulativeYearsText(),index,onlyAddTheseContains);
		}
	}
	
	/**
	 * The filter sees the name without the index, so a filter entry like "alarmminute" admits
	 * "alarmminute1", "alarmminute2" and so on.
	 */
	private static void addIfOnlyAddTheseContains(HashMap<String, String> ret,
			String name, String value,int index,ArrayList<String> onlyAddTheseContains) {
		if (shouldAdd(name, onlyAddTheseContains, false)) {
			ret.put(name + (index>0?(""+index):""), value);
			if(index==1)
				ret.put(name, value);
		}
	}

	/**
	 * Array variables must be listed with "()" appended. With filter ["title", "tags()"], "title"
	 * passes as a plain value and "tags" passes only as an array. A null filter admits everything.
	 */
	public static boolean shouldAdd(String var,
			ArrayList<String> onlyAddTheseContains, boolean array) {
		String key = var+(array?"()":"");
		return onlyAddTheseContains == null
				|| onlyAddTheseContains.contains(key);
	}

	/**
	 * Same filter rule as the map version, but it adds a name and label descriptor instead of a
	 * value.
	 */
	private static void addIfOnlyAddTheseContains(
			ArrayList<TaskerVariableInfo> variables, String name, String label,
			ArrayList<String> onlyAddTheseContains) {
		if (shouldAdd(name, onlyAddTheseContains, false)) {
			variables.add(new TaskerVariableInfo(name, label));
		}
	}

	/**
	 * Lists the same nineteen suffixes that addCalendarVariable writes, so changing one list
	 * without the other makes declared variables and filled values drift apart.
	 */
	public static void  addCalendarVariablesToActivityResult(ArrayList<TaskerVariableInfo> variables, TaskerVariableInfo calendarVariable, ArrayList<String> onlyAddTheseContains) {
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "minute", calendarVariable.getLabel() + ": Minute",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "hour", calendarVariable.getLabel() + ": Hour",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "day", calendarVariable.getLabel() + ": Day",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "month", calendarVariable.getLabel() + ": Month",onlyAddTheseContains	);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "year", calendarVariable.getLabel() + ": Year",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "friendlydate", calendarVariable.getLabel() + ": Friendly, human readable Date",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "friendlytime", calendarVariable.getLabel() + ": Friendly, human readable Time",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "seconds", calendarVariable.getLabel() + ": Seconds to go",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "secondsc", calendarVariable.getLabel() + ": Cummulative Seconds to go ",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "minutes", calendarVariable.getLabel() + ": Minutes to go",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "minutesc", calendarVariable.getLabel() + ": Cummulative Minutes to go",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "hours", calendarVariable.getLabel() + ": Hours to go",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "hoursc", calendarVariable.getLabel() + ": Cummulative Hours to go",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "days", calendarVariable.getLabel() + ": Days to go",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "daysc", calendarVariable.getLabel() + ": Cummulative Days to go",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "months", calendarVariable.getLabel() + ": Months to go",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "monthsc", calendarVariable.getLabel() + ": Cummulative Months to go",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "years", calendarVariable.getLabel() + ": Years to go",onlyAddTheseContains);
		addIfOnlyAddTheseContains(variables, calendarVariable.getName() + "yearsc", calendarVariable.getLabel() + ": Cummulative Years to go",onlyAddTheseContains);
	}
	
	/**
	 * Reads the preference stored under LAST_MESSAGE.
	 */
	public static String getLastMessage(Context c){
		return SharedPrefs.getString2(c, LAST_MESSAGE);
	}

	/**
	 * keysArrayId and entriesArrayId name parallel string arrays, and the entry at the matching
	 * position is returned. A null value or no match returns null.
	 */
	public static String getEntryFromListValue(Context context, int keysArrayId, int entriesArrayId, String value) {
		String ret = null;
		if (value != null) {
			String[] applicationsNames = context.getResources().getStringArray(
					keysArrayId);
			String[] applications = context.getResources().getStringArray(
					entriesArrayId);
			for (int i = 0; i < applicationsNames.length; i++) {
				if (applicationsNames[i].equals(value)) {
					return applications[i];
				}

			}
		}
		return ret;
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public synchronized TextReport getProperties() {
		if (properties == null) {
			properties = getNewIntentTaskerProperties();
		}
		return properties;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Names not found in the list are skipped. If Util.getNameValueList gives null, the result is
	 * null.
	 */
	public String getAppsEntry(ArrayList<String> appNameList) {
		String ret = null;
		NameValueList nameValueList = Util.getNameValueList(context);

		if (nameValueList != null) {
			ArrayList<String> values = new ArrayList<String>();
			for (String applicationName : appNameList) {
				NameValue nameValue = nameValueList.findByName(applicationName);
				if (nameValue != null) {
					values.add(nameValue.getValue());
				}
			}
			ret = Util.join(values);
		}
		return ret;
	}
	
	/**
	 * Preferences key read by getLastMessage.
	 */
	private static final String LAST_MESSAGE = "lastmessa";
	private static final String LAST_MESSAGE_TIME = "LAST_MESSAGE_TIME";
	/**
	 * Set only by initFromIntent. getTaskerTimeout reads the timeout hint from it.
	 */
	protected Intent originalIntent	;


	/**
	 * Records an analytics event and posts a notification whose tap opens a store page through
	 * ACTION_VIEW. The notification work runs through notifyInBackground.
	 */
	protected void notifyAlphaNotSubscribed() {
		ActivityTracker.trackEvent(context, "Alpha", "Used While Not Subscribed",context.getPackageName());
		new NotificationInfo(context).setNotificationKey("alphanotsubscribed").setTitle("Alpha AutoApps").setText("To use an Alpha AutoApp you need to be subscribed to the 'AutoApps' app. Touch to get it now.").setContentIntent2(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.example.autoappshub"))).setContentIntentType(NotificationInfo.NotificationInfoActionType.Activity).notifyInBackground();
	}
	
	/**
	 * The result is the inverse of LiteChecker.checkLite with the given arguments.
	 */
	public boolean isLicensedAlpha(){
		return  !LiteChecker.checkLite(context, false, null, null, null);
		
	}


	/**
	 * Hook for subclasses. Returning null leaves blurbs without property state, and addKeysToList
	 * then has nothing to reset.
	 */
	protected TextReport getNewIntentTaskerProperties() {
		return null;
	}

	/**
	 * Every given key maps to the one shared blurb runnable. A key that already has a trigger
	 * keeps its existing one.
	 */
	protected void addSetStringBlurbTriggers(String... valueTriggers) {
		for (String valueTrigger : valueTriggers) {
			addValueTrigger(valueTrigger, getSetBlurbRunnable());
		}
	}

	protected String getStringOrAllIfNull(String value) {
		return value==null?"all":value;
	}

	/**
	 * Tags are appended in a fixed order. For example, "foo" with regex and doNotPutOthers gives
	 * "foo (regex) (invert)". The contains flag appends " (exact)" and onlyApps appends "
	 * (contains all)". A null value stays null.
	 */
	protected String attachModifiers(String value, boolean contains,
			boolean regex, boolean caseInsensitive, boolean doNotPutOthers,
			boolean onlyApps) {
		if (value != null) {
			if (regex) {
				value += " (regex)";
			}
			if (caseInsensitive) {
				value += " (case ins)";
			}
			if (contains) {
				value += " (exact)";
			}
			if (doNotPutOthers) {
				value += " (invert)";
			}
			if (onlyApps) {
				value += " (contains all)";
			}
		}
		return value;
	}

	protected String attachModifiers(String value, boolean contains,
			boolean regex, boolean caseInsensitive, boolean doNotPutOthers) {
		return attachModifiers(value, contains, regex, caseInsensitive, doNotPutOthers, false);
	}

	protected String attachModifiers(String value, boolean contains,
			boolean regex, boolean caseInsensitive) {
		return attachModifiers(value, contains, regex, caseInsensitive, false);
	}

	public void appendIfNotNull(StringBuilder builder, String name, String value) {
		appendIfNotNull(builder, name, value, false);
	}
	
	/**
	 * A Boolean false adds nothing. A Boolean true is written as "true", and any other object uses
	 * its toString.
	 */
	public void appendIfNotNull(StringBuilder builder, String name, Object value) {
		if (value!=null) {
			if(!(value instanceof Boolean) || ((Boolean)value)==true) {
				appendIfNotNull(builder, name, value.toString(), false);	
			}
		}		
	}

	/**
	 * The name is resolved from a string resource through the stored context.
	 */
	public void appendIfNotNull(StringBuilder builder, int resourceName, String value) {
		appendIfNotNull(builder, getString(resourceName), value, false);
	}

	public void appendIfNotNull(StringBuilder builder, String name,
			String value, boolean nameAfter) {
		Util.appendIfNotNull(builder, name, value, nameAfter);	
	}

	/**
	 * A null or empty value adds nothing, and a newline separates it from any earlier text. With
	 * name "Mode", value "on" and extraInfo "(x)", nameAfter true gives "Mode: on (x)" and false
	 * gives "(x) Mode: on".
	 */
	public void appendIfNotNull(StringBuilder builder, String name,
			String value, String extraInfo, boolean nameAfter) {
		
		if (value != null) {
			if (value.equals("")) {
				return;
			}
			if (builder.length() > 0 ) {
				builder.append("\n");
			}
			String info = name + ": " + value;
			if (nameAfter) {
				info += " " + extraInfo;
				builder.append(info);	
			} else {
				info = extraInfo + " " + info;
				builder.append(info);
			}
			
		}
	}

	/**
	 * Skips the value when it equals ifValueIs, so a value matching that text is left out of the
	 * blurb.
	 */
	public void appendIfNotNull(StringBuilder builder, String name,
			String value, String ifValueIs) {
		
		if (value != null) {
			if (value.equals(ifValueIs)) {
				return;
			}
			
			appendIfNotNull(builder, name, value);
			
		}
	}

	/**
	 * The Icon resolves to the Object overload and is written with toString. It is appended only
	 * when its URL is non-empty and differs from reference.
	 */
	public void appendIfNotNull(StringBuilder builder, String name,
			Icon value, String reference) {
		
		if (value != null) {
			if(Util.isNotEmpty(value.getUrl()) && !value.getUrl().equals(reference)) {
				appendIfNotNull(builder, name, value);
			}
		}
	}

	

	/**
	 * false is written only when boolOverride is set. true is always written.
	 */
	public void appendIfNotNull(StringBuilder builder, String name,
			boolean value, boolean boolOverride) {	
		if(boolOverride || value)
		appendIfNotNull(builder, name, Boolean.toString(value));
	}
	
	public void appendIfNotNull(StringBuilder builder, String name,
			boolean value) {	
		appendIfNotNull(builder, name, value, false);
	}

	/**
	 * Subclass text comes first, then the properties state. The result replaces both the field and
	 * the BLURB extra, and every triggered key write runs this again.
	 */
	public void setExtraStringBlurb() {
		StringBuilder builder = new StringBuilder();
		appendToStringBlurb(builder);
		TextReport properties = getProperties();
		if (properties!=null) {
			properties.appendState(builder);
		}
		setExtraStringBlurb(builder.toString());
	}

	protected void appendToStringBlurb(StringBuilder builder) {
	}

	protected String[] getValueTriggerKeys() {
		return new String[0];
	}

	private Runnable getSetBlurbRunnable() {
		if(setBlurbRunnable==null){
			setBlurbRunnable = new Runnable() {			
				@Override
				public void run() {
					setExtraStringBlurb();
				}
			};		
		}
		return setBlurbRunnable;
	}

	public void setExtraStringBlurb(String extraStringBlurb) {
		this.extraStringBlurb = extraStringBlurb;
		this.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", extraStringBlurb);
	}

	public String getExtraStringBlurb() {
		return extraStringBlurb;
	}

	public void setExtraStringBlurb(Intent intent) {
		this.setExtraStringBlurb(intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
	}

	/**
	 * Adds a 5000 ms margin to any timeout hint.
	 */
	public int getTaskerTimeout() {
		return getTaskerTimeout(5000);
	}

	/**
	 * A hint of 10000 ms with the default margin gives 15000. With no originalIntent or no hint
	 * (-1), getDefaultTimeout is used unchanged, 30000 in the base class.
	 */
	public int getTaskerTimeout(int timeoutSafetyMargin) {
		int timeoutTasker = originalIntent==null?-1:TaskerPlugin.Hint.getTimeoutMS(originalIntent.getExtras());
		if(timeoutTasker==-1) {
			timeoutTasker = getDefaultTimeout();
		}else {
			timeoutTasker+=timeoutSafetyMargin;
		}
		return timeoutTasker;
	}

	protected int getDefaultTimeout() {
		return 30000;
	}

	/**
	 * Creates and attaches an empty bundle on first need, so every setter has a target even on a
	 * fresh instance.
	 */
	public Bundle getExtraBundle() {
		if (extraBundle == null) {
			extraBundle = new Bundle();
			this.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", extraBundle);
		}
		return extraBundle;
	}

	/**
	 * If the given intent has no bundle, extraBundle becomes null, and the next getExtraBundle
	 * call creates and attaches a new one.
	 */
	void setExtraBundle(Intent intent) {
		extraBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		this.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", extraBundle);
	}

	/**
	 * Keys are stored as one space-separated string. String.split drops trailing empty strings, so
	 * "a b " yields [a, b]. A missing value gives an empty list.
	 */
	private ArrayList<String> getVariablesToReplace() {
		ArrayList<String> ret;
		String value = getExtraBundle()
				.getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS");
		if (value != null) {
			ret = new ArrayList<String>( Arrays.asList(value.split(" ")));
			return ret;
		} else {
			return new ArrayList<String>();
		}
	}

	/**
	 * Rebuilds the whole string each time, leaving out keys named by
	 * getVariablesToIgnoreReplacements. For example, [a, b] is stored as "a b ".
	 */
	private void setVariablesToReplace(ArrayList<String> varsToReplace) {
		StringBuilder varsToReplaceBuilder = new StringBuilder();
		ArrayList<String> doNotReplacekeys = getVariablesToIgnoreReplacements();
		for (String varToReplace : varsToReplace) {
			if(doNotReplacekeys==null || !doNotReplacekeys.contains(varToReplace))
				varsToReplaceBuilder.append(varToReplace).append(" ");
		}		
		getExtraBundle().putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS",
				varsToReplaceBuilder.toString());
	}
	
	/**
	 * Hook for subclasses. Null keeps every key in the replace list.
	 */
	protected ArrayList<String> getVariablesToIgnoreReplacements() {
		return null;
	}
	
	public String getString(int resId) {
		return context.getString(resId);
	}
	
	public Boolean getTaskerValue(int name,
			boolean defaultValue) {
		return getTaskerValue(getString(name), defaultValue);
	}
	
	/**
	 * Reads this intent's bundle. A missing key falls back to the stored preference default, then
	 * to defaultValue.
	 */
	public Boolean getTaskerValue(String name,
			boolean defaultValue) {
		return getTaskerValue(this, name, defaultValue);
	}
	public Integer getTaskerValue(int name,
			int defaultValue) {
		return getTaskerValue(getString(name), defaultValue);
	}

	/**
	 * Delegates to the static int lookup, so there is no preference fallback for ints.
	 */
	public Integer getTaskerValue(String name,
			int defaultValue) {
		return getTaskerValue(this, name, defaultValue);
	}

	public String getTaskerDefaultValue(String name) {
		return getTaskerDefaultValue(context, name);
	}
	public String[] getTaskerDefaultValueArray(String name) {
		return getTaskerDefaultValueArray(context, name);
	}

	/**
	 * Stored under the suffixed key written by setTaskerDefaultValue(String, boolean).
	 */
	public Boolean getTaskerDefaultValue(String name,
			boolean defaultValue) {
		return SharedPrefs.getBooleanOr(context, name + DEFAULT_VALUE_SUFIX,
				defaultValue);
	}
	
	public void setTaskerDefaultValue(String name,
			boolean value) {
		SharedPrefs.putBoolean(context, name + DEFAULT_VALUE_SUFIX,
				value);
	}

	public void setTaskerDefaultValue(String name,
			String value) {
		SharedPrefs.putString(context, name + DEFAULT_VALUE_SUFIX,
				value);
	}

	public void setTaskerDefaultValue(String name,
			String[] value) {
		SharedPrefs.putStringArray(context, name + DEFAULT_VALUE_SUFIX,
				value);
	}

	/**
	 * fillDefaultValues collects the entries, and each is stored by its exact runtime class. The
	 * string and array defaults written here are what lookups on intents flagged new fall back to.
	 */
	private void setDefaultValues() {
		ArrayList<DefaultValue> defaultValues = new ArrayList<TaskerIntentBase.DefaultValue>();
		fillDefaultValues(defaultValues);
		for (DefaultValue defaultValue : defaultValues) {
			Class<?> objClass = defaultValue.getValue().getClass();
			if (objClass.equals(Boolean.class))
				setTaskerDefaultValue(defaultValue.getName(),
						(Boolean) defaultValue.getValue());
			if (objClass.equals(String.class))
				setTaskerDefaultValue(defaultValue.getName(),
						(String) defaultValue.getValue());
			if (objClass.equals(String[].class))
				setTaskerDefaultValue(defaultValue.getName(),
						(String[]) defaultValue.getValue());
		}
	}

	protected void fillDefaultValues(ArrayList<DefaultValue> defaultValueList) {
	}

	/**
	 * A present value is cast to Boolean. A missing bundle or a missing key uses the stored
	 * default, then defaultValue.
	 */
	public Boolean getTaskerValue(Intent intent, String name,
			boolean defaultValue) {
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		Boolean ret;
		if (bundle != null) {
			Object object = bundle.get(name);
			if (object == null) {
				ret = getTaskerDefaultValue(name, defaultValue);
			} else {
				ret = (Boolean) object;
			}
		} else {
			ret = getTaskerDefaultValue(name, defaultValue);
		}
		return ret;
	}

	/**
	 * Calling getExtraBundle can create and attach an empty bundle as a side effect.
	 */
	public boolean isTaskerValueSet(String key) {
		return getExtraBundle().containsKey(key) && getExtraBundle().get(key)!=null;
	}

	public void setTaskerValue(int name, boolean value) {
		setTaskerValue(getString(name), value);
	}


	public void setTaskerValue(int name, int value) {
		setTaskerValue(getString(name), value);
	}
	/**
	 * The value is written before the trigger runs, so the trigger sees the new value.
	 */
	public void setTaskerValue(String name, boolean value) {
		getExtraBundle().putBoolean(name, value);
		checkValueTrigger(name);
	}
	
	public void setTaskerValue(String name, int value) {
		getExtraBundle().putInt(name, value);
		checkValueTrigger(name);
	}

	public void setTaskerValue(int name, final String value, boolean replaceVariables) {
		setTaskerValue(getString(name), value,replaceVariables);
	}

	/**
	 * With replaceVariables set, the key is added to the replace list once, and repeat writes do
	 * not add it again. The trigger runs after both steps.
	 */
	public void setTaskerValue(String key, final String value, boolean replaceVariables) {		
		getExtraBundle().putString(key, value);
		if(replaceVariables){
			ArrayList<String> varsToReplaceList = getVariablesToReplace();
			if (!varsToReplaceList.contains(key)) {
				varsToReplaceList.add(key);
				setVariablesToReplace(varsToReplaceList);
			}	
		}
		
		checkValueTrigger(key);
	}

	public void setTaskerValue(int key, Set<String> values) {
		setTaskerValue(getString(key), values);		
	}

	/**
	 * Values keep the Set's iteration order when copied into the list.
	 */
	public void setTaskerValue(String key, Set<String> values) {
		ArrayList<String> valuesList = new ArrayList<String>();
		for (String value : values) {
			valuesList.add(value);
		}
		setTaskerValue(key, valuesList);		
	}

	public void setTaskerValue(int key, ArrayList<String> values) {
		setTaskerValue(getString(key), values);
	}

	/**
	 * Stored as a String[], which is the form the static getTaskerValueArrayList reads.
	 */
	public void setTaskerValue(String key, ArrayList<String> values) {
		getExtraBundle().putStringArray(key,
				values.toArray(new String[values.size()]));
		checkValueTrigger(key);
	}

	/**
	 * Defaults to replaceVariables true, so each plain string write, including the ID writes, adds
	 * its key to the replace list.
	 */
	public void setTaskerValue(String key, String value) {
		setTaskerValue(key, value, true);
	}
	
	public void setTaskerValue(int key, String value) {
		setTaskerValue(getString(key), value);		
	}

	

	/**
	 * Runs at most one runnable per write, the one registered first for that key.
	 */
	private void checkValueTrigger(String key) {
		if (keyTriggers != null && keyTriggers.containsKey(key)) {
			keyTriggers.get(key).run();
		}
	}

	/**
	 * When the subclass lists no trigger keys, every registered key gets one, including the
	 * instance and type ID keys. The computed list is cached, so keys added later are not picked
	 * up.
	 */
	protected void addValueTriggers() {
		if (valueTriggers == null) {
			valueTriggers = getValueTriggerKeys();
			if (valueTriggers == null || valueTriggers.length == 0) {
				List<String> keyCodeList = getKeyCodeList();
				valueTriggers = new String[keyCodeList.size()];
				int i = 0;
				for (String keyCode : keyCodeList) {
					valueTriggers[i] = keyCode;
					i++;
				}
			}

		}
		addSetStringBlurbTriggers(valueTriggers);
	}

	public void addValueTrigger(int key, Runnable runnable) {
		addValueTrigger(getString(key), runnable);
	}
	
	/**
	 * First registration wins, and later runnables for the same key are ignored.
	 */
	public void addValueTrigger(String key, Runnable runnable) {
		if (keyTriggers == null) {
			keyTriggers = new HashMap<String, Runnable>();
		}
		if (!keyTriggers.containsKey(key)) {
			keyTriggers.put(key, runnable);
		}
	}

	/**
	 * Reads this object's bundle. Defaults are appended only if this intent itself carries the new
	 * flag.
	 */
	public ArrayList<String> getTaskerValueArrayList(int name) {
		return getTaskerValueArrayList(context, this, getString(name));
	}
	public ArrayList<String> getTaskerValueArrayList(String name) {
		return getTaskerValueArrayList(context, this, name);
	}

	public String getTaskerValue(int key) {
		return getTaskerValue(getString(key));
	}
	public String getTaskerValue(String key) {
		return getTaskerValue(context, this, key);
	}
	public String getTaskerValueCheckTaskerVar(int key) {
		return getTaskerValueCheckTaskerVar(getString(key));
	}
	

	/**
	 * Treats null and "%"-prefixed text as absent, with no default lookup.
	 */
	public String getTaskerValueCheckTaskerVar(String key) {
		return getTaskerValueString(context, this, key, true);
	}

	/**
	 * Uses the overload that returns a message ID and discards that ID.
	 */
	protected void requestQuery(Class<?> configActivityClass) {
		RequestQuerySetOk(context, configActivityClass);
	}

	/**
	 * Keeps the source intent for the timeout hint. Each key is read from its nested bundle and
	 * written through the setters, so triggers and the replace list update key by key.
	 */
	protected void initFromIntent(final Intent intent) {
		originalIntent = intent;
		doForAllKeys(new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				setStringValue(keyCode);
			}
			
			public void setStringValue(String keyCode) {
				String value = getTaskerValue(context, intent, keyCode);				
				setTaskerValue(keyCode, value);
			}
			
		}, new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				setBooleanValue(keyCode);
			}
			
			public void setBooleanValue(String keyCode) {
				// A missing boolean falls back to the stored preference default, then false.
				boolean value = getTaskerValue(intent, keyCode, false);
				setTaskerValue(keyCode, value);
			}
			
		}, new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				setIntValue(keyCode);
			}
			
			public void setIntValue(String keyCode) {
				// A missing int becomes -1.
				int value = getTaskerValue(intent, keyCode, -1);
				setTaskerValue(keyCode, value);
			}
			
		}, new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				setStringArrayValue(keyCode);
			}
			
			public void setStringArrayValue(String keyCode) {
				ArrayList<String> valueList = getTaskerValueArrayList(
						context, intent, keyCode);
				setTaskerValue(keyCode, valueList);
			}
		});
	}
	
	/**
	 * Recomputes the replace list from scratch. String keys count only with a non-empty value, set
	 * keys only with a non-empty list, and boolean and int keys never count.
	 */
	public void setVariablesToReplaceFromKeys(){
		ArrayList<String> varsToReplaceList = new ArrayList<String>();
		for (KeyEntry keyEntry : getKeyList()) {
			if(keyEntry.type==stringType || keyEntry.type==setType){
				boolean shouldAdd = true;
				if(keyEntry.type==stringType) {
					String taskerValue = getTaskerValueString(context, this, keyEntry.name,false);
					if(Util.isEmpty(taskerValue)) {
						shouldAdd=false;
					}
				}
				if(shouldAdd && keyEntry.type==setType){
					ArrayList<String> taskerValueArrayList = getTaskerValueArrayList(keyEntry.name);
					if(taskerValueArrayList==null || taskerValueArrayList.size()==0){
						shouldAdd=false;
					}
				}
				if(shouldAdd) {
					varsToReplaceList.add(keyEntry.name);	
				}				
			}
			
		}
		setVariablesToReplace(varsToReplaceList);
	}
	
	/**
	 * Each key goes to the callback for its type. A key with an unknown type code is skipped and
	 * does not set foundAny.
	 */
	private void doForAllKeys(Callback<String> runStringKeys,
			Callback<String> runBooleanKeys, Callback<String> runIntKeys, Callback<String> runSetKeys) {
		List<KeyEntry> keyList = getKeyList();
		for (KeyEntry keyEntry : keyList) {
			String keyCode = keyEntry.name;
			if (keyEntry.type == stringType) {
				runStringKeys.run(keyCode);
				foundAny = true;
				continue;
			}
			if (keyEntry.type == boolType) {
				runBooleanKeys.run(keyCode);
				foundAny = true;
				continue;
			}
			if (keyEntry.type == intType) {
				runIntKeys.run(keyCode);
				foundAny = true;
				continue;
			}
			
			if (keyEntry.type == setType) {
				runSetKeys.run(keyCode);
				foundAny = true;
				continue;
			}								
			
		}
		// Runs after the loop because a string callback may have written null over an ID. This
		// regenerates whichever ID is missing.
		createPluginInstanceIDIfDoesntExist();
		createPluginTypeIDIfDoesntExist();
	}
	
	/**
	 * Reads plain top-level extras. originalIntent is not set here, so getTaskerTimeout uses the
	 * default.
	 */
	public void initFromRegularIntent(final Intent intent) {
		doForAllKeys(new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				setStringValue(keyCode);
			}
			
			public void setStringValue(String keyCode) {
				String value = intent.getStringExtra(keyCode);				
				setTaskerValue(keyCode, value);
			}
			
		}, new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				setBooleanValue(keyCode);
			}
			
			public void setBooleanValue(String keyCode) {
				boolean value = intent.getBooleanExtra(keyCode, false);
				setTaskerValue(keyCode, value);
			}
			
		}, new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				setIntValue(keyCode);
			}
			
			public void setIntValue(String keyCode) {
				int value = intent.getIntExtra(keyCode, -1);
				setTaskerValue(keyCode, value);
			}
			
		}, new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				setStringArrayValue(keyCode);
			}
			
			public void setStringArrayValue(String keyCode) {
				ArrayList<String> valueList = null;
				// A String[] extra is tried first, then an ArrayList extra, which is the form
				// toRegularIntent writes. If neither exists, an empty list is stored.
				String[] values = intent.getStringArrayExtra(keyCode);
				if(values!=null){
					valueList = new ArrayList<String>();
					Collections.addAll(valueList, values);
				}else{
					valueList = intent.getStringArrayListExtra(keyCode);	
				}				
				if(valueList==null)
					valueList = new ArrayList<String>();
				setTaskerValue(keyCode, valueList);
			}
		});
	}
	
	/**
	 * Parses the stored URI and loads it as a plain intent. A syntax error is ignored, leaving the
	 * state set up by the constructor.
	 */
	protected void initFromStringIntent(String taskerIntent) {
		if (taskerIntent != null) {
			try {
				this.initFromRegularIntent(Intent.parseUri(taskerIntent, Intent.URI_INTENT_SCHEME));				
			} catch (URISyntaxException e) {				
			}
		}
	}

	/**
	 * Names are returned in registration order, with the two ID keys last.
	 */
	public List<String> getKeyCodeList() {
		ArrayList<String> keyCodeStringList = new ArrayList<String>();
		for (KeyEntry keyEntry : getKeyList()) {
			keyCodeStringList.add(keyEntry.name);
		}
		return keyCodeStringList;
	}
	
	/**
	 * keyList is assigned before addKeysToList runs, so add*Key calls made inside it append to
	 * this same list instead of recursing. The two ID keys are appended after the subclass keys.
	 */
	private List<KeyEntry> getKeyList(){
		if (keyList == null) {
			keyList = new ArrayList<KeyEntry>();
			addKeysToList();
			
			addStringKey(ResourceIds.Strings.config_tasker_plugin_instance_id);
			addStringKey(ResourceIds.Strings.config_tasker_plugin_type_id);
		}
		return keyList;
	}

	/**
	 * The base version only resets the properties report, so an override that skips super leaves
	 * it unreset.
	 */
	protected void addKeysToList() {
		TextReport properties = getProperties();
		if (properties!=null) {
			properties.reset();
		}
	}
	
	/**
	 * Calls made after the first build append to the cached list.
	 */
	public void addBooleanKey(int keyCode) {
		getKeyList().add(new KeyEntry(getString(keyCode), boolType));
	}

	public void addStringKey(int keyCode) {
		getKeyList().add(new KeyEntry(getString(keyCode),  stringType));
	}
	
	public void addSetKey(int keyCode) {
		getKeyList().add(new KeyEntry(getString(keyCode),  setType));
	}

	public void addIntKey(int keyCode) {		
		getKeyList().add(new KeyEntry(getString(keyCode),  intType));
	}
	
	public void addBooleanKey(String keyCode) {
		getKeyList().add(new KeyEntry(keyCode, boolType));
	}

	public void addStringKey(String keyCode) {
		getKeyList().add(new KeyEntry(keyCode,  stringType));
	}
	
	public void addSetKey(String keyCode) {
		getKeyList().add(new KeyEntry(keyCode,  setType));
	}

	public void addIntKey(String keyCode) {		
		getKeyList().add(new KeyEntry(keyCode,  intType));
	}

	/**
	 * Called from the base constructor and from toRegularIntent. A null result leaves the intent
	 * without a component.
	 */
	protected abstract Class<?> getConfigActivity();

	
	/**
	 * The first read that finds no ID generates a random UUID and writes it through
	 * setTaskerValue, which also adds the key to the replace list.
	 */
	public String getPluginInstanceID(){
		String pluginInstanceID = getTaskerValue(ResourceIds.Strings.config_tasker_plugin_instance_id);
		if(pluginInstanceID==null){
			pluginInstanceID = UUID.randomUUID().toString();
			setPluginInstanceId(pluginInstanceID);
		}
		return pluginInstanceID;
	}
	
	public void setPluginInstanceId(String id){
		setTaskerValue(ResourceIds.Strings.config_tasker_plugin_instance_id, id);
	}
	
	/**
	 * Defaults to the runtime class name, the same text isOfType compares against.
	 */
	public String getPluginTypeID(){
		String pluginTypeID = getTaskerValue(ResourceIds.Strings.config_tasker_plugin_type_id);
		if(pluginTypeID==null){
			pluginTypeID = getTypeName(this.getClass());
			setPluginTypeId(pluginTypeID);
		}
		return pluginTypeID;
	}
	
	public void setPluginTypeId(String id){
		setTaskerValue(ResourceIds.Strings.config_tasker_plugin_type_id, id);
	}
	
	public void createPluginInstanceIDIfDoesntExist(){
		getPluginInstanceID();
	}
	
	public void createPluginTypeIDIfDoesntExist(){
		getPluginTypeID();
	}
	
	public boolean foundAnyKeys(){
		return foundAny;
	}

	/**
	 * Equality follows the instance ID alone, and reading it may generate an ID on either side.
	 */
	@Override
	public boolean equals(Object o) {
		TaskerIntentBase other = (TaskerIntentBase) o;
		return other==null?false:other.getPluginInstanceID().equals(getPluginInstanceID());
	}

	/**
	 * Hashes the same instance ID that equals compares.
	 */
	@Override
	public int hashCode() {
		return getPluginInstanceID().hashCode();
	}


	/**
	 * Same parallel-array lookup as getEntryFromListValue but with no null check. A null value
	 * simply matches nothing and returns null.
	 */
	public String getValueDescription(int values, int entries, String value) {
		String ret = null;
		String[] applications = context.getResources().getStringArray(
				entries);
		String[] applicationsNames = context.getResources().getStringArray(
				values);
		for (int i = 0; i < applicationsNames.length; i++) {
			if (applicationsNames[i].equals(value)) {
				return applications[i];
			}
	
		}	
		return ret;
	}

	public String getNullIfEmpty(String string) {
		return Util.nullIfEmpty(string);		
	}

	/**
	 * The stored text is what the String constructor later reads back through
	 * initFromStringIntent.
	 */
	public void storeUri(String name) {
		String intentUri = toUri();
		SharedPrefs.putString(context, name, intentUri);
	}

	public String toUri() {
		Intent regularIntent = toRegularIntent();
		return regularIntent.toUri(Intent.URI_INTENT_SCHEME);
	}
	
	/**
	 * Mirror of initFromRegularIntent. Each key is written as a plain extra by type, and set keys
	 * are written as an ArrayList that the reader accepts.
	 */
	public Intent toRegularIntent() {
		final Intent regularIntent = this.getConfigActivity()!=null?new Intent(context, this.getConfigActivity()):new Intent();
		doForAllKeys(new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				putStringValue(keyCode);
			}
			
			public void putStringValue(String keyCode) {
				String value = getTaskerValue(keyCode);								
				regularIntent.putExtra(keyCode, value);
			}
			
		}, new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				putBooleanValue(keyCode);
			}
			
			public void putBooleanValue(String keyCode) {
				boolean value = getTaskerValue(keyCode, false);		
				regularIntent.putExtra(keyCode, value);
			}
			
		}, new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				putIntValue(keyCode);
			}
			
			public void putIntValue(String keyCode) {
				int value = getTaskerValue(keyCode, -1);				
				regularIntent.putExtra(keyCode, value);
			}
			
		}, new Callback<String>() {
			
			@Override
			public void run(String keyCode) {
				putStringArrayValue(keyCode);
			}
			
			public void putStringArrayValue(String keyCode) {
				ArrayList<String> valueList = getTaskerValueArrayList(keyCode);				
				regularIntent.putExtra(keyCode, valueList);
			}
		});		
		return regularIntent;
	}

	/**
	 * Hook for subclasses; the base version adds nothing.
	 */
	public void fillLocalVarsAndValues(HashMap<String, String> ret) {
	}
	
	public <T> HashMap<String, String> getLocalVarAndValues(Context context,
			T obj) {
		return getLocalVarAndValues(context, obj, null);
	}

	/**
	 * The prefix comes from getVarNamePrefix, which is null in the base class.
	 */
	public <T> HashMap<String, String> getLocalVarAndValues(Context context,
			T obj, ArrayList<String> onlyAddTheseContains) {
		return getLocalVarAndValues(context, getVarNamePrefix(), obj,
				onlyAddTheseContains);
	}

	public <T> void addLocalVarAndValues(T obj, HashMap<String, String> ret) {
		addLocalVarAndValues(obj, ret, null);
	}

	/**
	 * putAll means new values replace existing entries with the same name.
	 */
	public <T> void addLocalVarAndValues(T obj, HashMap<String, String> ret,
			ArrayList<String> onlyAddTheseContains) {
		ret.putAll(getLocalVarAndValues(context, obj, onlyAddTheseContains));
	}

	public <T> void addLocalVarAndValues(T obj, String varName,
			HashMap<String, String> ret, ArrayList<String> onlyAddTheseContains) {
		ret.putAll(getLocalVarAndValues(context, varName, obj,
				onlyAddTheseContains));

	}

	protected HashMap<String, String> fillLocalVarsAndValues(HashMap<String,String> ret, String baseName, String baseCommand,String baseParam) {
		String lastMessage = getLastMessage(context);
		return fillLocalVarsAndValues(lastMessage,ret,baseName,baseCommand,baseParam);
	}

	/**
	 * For a parsed command with name "go", params [a, b] and commands [x], this sets BaseName=go,
	 * BaseParam1=a, BaseParam2=b and BaseCommand=x. With commands [x, y], it sets BaseCommand1=x
	 * and BaseCommand2=y and leaves plain BaseCommand unset. A null parse leaves ret unchanged.
	 */
	protected HashMap<String, String> fillLocalVarsAndValues(String message,HashMap<String,String> ret, String BaseName,
			String BaseCommand, String BaseParam) {
		CommandLine command = TaskerHelper.parseCommand(
				message);
		if (command != null) {
			ret.put(BaseName, command.getName());
			int index = 1;
			for (String param : command.getParamList()) {
				ret.put(BaseParam
						+ index, param);
				index++;
			}
			if (command.getCommandList().size() == 1) {
				ret.put(BaseCommand, command.getCommandList().get(0));
			} else if(command.getCommandList().size()>1) {
				for (int i = 0; i < command.getCommandList().size() ; i++) {
					ret.put(BaseCommand + (i + 1), command.getCommandList().get(i));
				}
			}
		}
		return ret;
	}

	

	public String getEntryFromListValue(int keysArrayId, int entriesArrayId,
			String value) {
		return getEntryFromListValue(context, keysArrayId, entriesArrayId, value);
		
	}

	protected String getEntryFromListValue(int listId, int entriesId,
			ArrayList<String> listValue) {
		return getEntryFromListValue(listId,entriesId,listValue,",");
	}

	/**
	 * Output follows resource order, not list order. With keys [a, b, c], entries [A, B, C] and
	 * listValue [b, a], the result is "A,B". A null or empty list gives null, and no matches gives
	 * "".
	 */
	protected String getEntryFromListValue(int listId, int entriesId,
			ArrayList<String> listValue, String joinChar) {
		String ret = null;
		StringBuilder stringBuilder = new StringBuilder();
		if (listValue != null && listValue.size() != 0) {
			String[] applicationsNames = context.getResources().getStringArray(
					listId);
			String[] applications = context.getResources().getStringArray(
					entriesId);
			int index = 0;
			for (int i = 0; i < applicationsNames.length; i++) {
				if (listValue.contains(applicationsNames[i])) {
					if (index > 0) {
						stringBuilder.append(joinChar);
					}
					stringBuilder.append(applications[i]);
					index++;
				}
			}
			ret = stringBuilder.toString();
		}
		return ret;
	}

	protected String getVarNamePrefix() {
		return null;
	}

	protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
		return null;
	}

	/**
	 * Computed once from AppInfoList.isBetaVersion, then cached.
	 */
	protected boolean isAlpha() {
		if (isAlpha == null) {
			isAlpha = AppInfoList.isBetaVersion(context);
		}
		return isAlpha;
	}

	/**
	 * Shared formatters. The date uses the default style and locale, and the time uses a 12-hour
	 * clock with an AM/PM marker.
	 */
	private static DateFormat sdf = DateFormat.getDateInstance();
	private static DateFormat sdfTime = new SimpleDateFormat("hh:mm a");

	/**
	 * The base class returns null here and in the next few getters, and setFieldsToGet does
	 * nothing.
	 */
	public ArrayList<String> getFieldsToGet() {
		return null;
	}

	public void setFieldsToGet(ArrayList<String> fieldsToGet) {

	}
	
	public ArrayList<TaskerVariableInfo> getTaskerVariables() {
		return null;
	}
	
	public ArrayList<TaskerVariableInfo> getSelectedTaskerVariables() {
		return null;
	}

	public String getFieldsToGetEntry() {
		return null;
	}
	
	/**
	 * getContext always returns the application instance, whatever context the caller had.
	 */
	public static class LocalVarBuilder<T> {
		/**
		 * Fields are package-private and set through the chained setters, each of which returns
		 * this.
		 */
		T value;
		String name;
		ArrayList<String> names;
		Object extra;
		public Context getContext() {
			return CommonApplication.getInstance();
		}
		public String getName() {
			return name;
		}
		public LocalVarBuilder<T> setName(String name) {
			this.name = name;
			return this;
		}
		public T getValue() {
			return value;
		}
		public LocalVarBuilder<T> setValue(T value) {
			this.value = value;
			return this;
		}
		public ArrayList<String> getNames() {
			return names;
		}
		public LocalVarBuilder<T> setNames(ArrayList<String> names) {
			this.names = names;
			return this;
		}
		public Object getExtra() {
			return extra;
		}
		public LocalVarBuilder<T> setExtra(Object extra) {
			this.extra = extra;
			return this;
		}
		/**
		 * Read by getLocalVarAndValues to stand in for null strings of list elements. It is null
		 * unless assigned directly.
		 */
		String emptyValueIfNull;
		public String getEmptyValueIfNull() {
			return emptyValueIfNull;
		}
		
		
	}
}
