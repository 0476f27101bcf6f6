/*
 * Describes a configurable action input as a tree of objects whose annotated public getters are
 * its fields. Reflection finds each getter carrying a TaskerInput annotation, caches it per class
 * and wraps it in a TaskerDynamicInputMethod bound to this instance, which reads and writes the
 * value through the getter and its matching setter. Getters flagged as category or screen return
 * nested inputs, so setTaskerIntent walks the tree to share one intent and root, and
 * getFlatInputMethods expands those groups into one list of leaf fields. A separate map holds
 * values for inputs generated at run time, and the root caches the separator used by every field.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Context;

import com.fenvolia.common.CollectionUtils;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin.SettingAction;
import com.fenvolia.common.tasker.TaskerVariableInfo;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerInputGenerated;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class TaskerDynamicInput {
    /**
     * Option strings for a four-way setting choice, each a leading number, a colon and a label.
     */
    public static final String TOGGLE = "3:Toggle";
    public static final String ENABLE = "1:Enable";
    public static final String DISABLE = "2:Disable";
    public static final String DON_T_CHANGE = "0:Don't Change";
    public static final String DEFAULT_SEPARATOR = ",";
    /**
     * Per-class cache of annotated getters, filled on the first getInputMethods call for a class
     * and shared by every instance of it.
     */
    private static HashMap<Class<?>, ArrayList<MethodAndTaskerInput>> classMethods = new HashMap<>();
    /**
     * The top of the input tree; it is never null, because setRoot falls back to this instance.
     */
    private transient TaskerDynamicInput root;
    private transient IntentTaskerActionPluginDynamic taskerIntent;
    private transient ArrayList<TaskerDynamicGeneratedInput> taskerDynamicGeneratedInputs;
    /**
     * Unlike the wiring fields around it, this map is not transient, so serializers that skip
     * transient fields keep the generated values and drop the intent, root and cached lists.
     */
    private HashMap<String, Object> generatedValues;
    /**
     * Cached result of getSeparatorFromInput; it stays set until resetSeparator clears it.
     */
    private transient String separatorFromInput;

    /**
     * Only this object gets the intent here; nested group inputs receive it when setTaskerIntent
     * is called.
     */
    public TaskerDynamicInput(IntentTaskerActionPluginDynamic taskerIntent, TaskerDynamicInput root) {
        this.taskerIntent = taskerIntent;
        setRoot(root);
    }

    public static boolean isGroup(TaskerInput taskerInput) {
        return taskerInput.IsCategory() || taskerInput.IsScreen();
    }

    /**
     * Only the first element is compared with the sentinel, so {sentinel, "a"} counts as null
     * while an empty array also does.
     */
    public static boolean isNull(String[] value) {
        if (value == null || value.length == 0) return true;
        return TaskerInput.NULL_VALUE_TASKER_INPUT.equals(value[0]);
    }

    public static boolean isNull(String value) {
        return value == null || TaskerInput.NULL_VALUE_TASKER_INPUT.equals(value);
    }

    /**
     * Compares with the annotation's int sentinel, so 0 or any other number counts as set.
     */
    public static boolean isNull(int value) {
        return TaskerInput.NULL_VALUE_TASKER_INPUT_INT == value;
    }

    public static boolean isNotNull(String[] value) {
        return !isNull(value);
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    public static boolean isNotNull(int value) {
        return !isNull(value);
    }

    protected static Integer getColor(String value) {
        return Util.parseColor(value);
    }

    /**
     * Hands the intent and root to each category or screen child, and that child's setTaskerIntent
     * repeats this for its own children, so the whole tree is reached depth first. A group
     * getter's value is cast to TaskerDynamicInput, so it must return one.
     */
    private static void setTaskerIntentNested(IntentTaskerActionPluginDynamic taskerIntent, TaskerDynamicInput taskerInput, TaskerDynamicInput root) {
        for (TaskerDynamicInputMethod inputMethod : CollectionUtils.filter(taskerIntent.getContext(), taskerInput.getInputMethods(taskerIntent.getContext()), new ThrowingFunction<TaskerDynamicInputMethod, Boolean>() {
            @Override
            public Boolean call(TaskerDynamicInputMethod taskerDynamicInputMethod) throws Exception {
                return isGroup(taskerDynamicInputMethod.getTaskerInput());
            }
        })) {

            TaskerDynamicInput value = (TaskerDynamicInput) inputMethod.getValue();
            value.setTaskerIntent(taskerIntent, root);
        }
    }

    public static ArrayList<TaskerDynamicInputMethod> getFlatInputMethods(TaskerDynamicInput taskerInput) {
        return getFlatInputMethods(taskerInput, null);
    }

    /**
     * Each group is replaced in place by its own flattened fields, so the result follows Order
     * within each level. For a root with fields ordered A, group G (holding X, Y), B, the list is
     * A, X, Y, B, and X and Y carry G's method as their originating input.
     */
    public static ArrayList<TaskerDynamicInputMethod> getFlatInputMethods(TaskerDynamicInput taskerInput, TaskerDynamicInputMethod originatingInputMethod) {
        ArrayList<TaskerDynamicInputMethod> flatInputs = new ArrayList<>();
        for (TaskerDynamicInputMethod inputMethod : taskerInput.getInputMethods(taskerInput.getTaskerIntent().getContext(), originatingInputMethod)) {
            if (isGroup(inputMethod.getTaskerInput())) {
                TaskerDynamicInput value = (TaskerDynamicInput) inputMethod.getValue();
                flatInputs.addAll(getFlatInputMethods(value, inputMethod));
            } else {
                flatInputs.add(inputMethod);
            }
        }
        return flatInputs;
    }

    public static String getGeneratedKey(String prefix, String key) {
        return prefix + key;
    }

    public SettingAction getSettingAction(String value) {
        return Util.parseEnum(value, SettingAction.class);
    }

    /**
     * Enable and Disable give true and false directly; otherwise the stored boolean preference is
     * read, DontChange keeps it, and any other parsed result inverts it, so a stored true becomes
     * false.
     */
    public boolean getSettingsTogglePreferenceStateToPutIn(String value, int preferenceResId, boolean preferenceDefault) {
        SettingAction taskerState = getSettingAction(value);
        if (taskerState == SettingAction.Enable) return true;
        if (taskerState == SettingAction.Disable) return false;

        boolean globalState = SharedPrefs.getBooleanResOr(CommonApplication.getInstance(), preferenceResId, preferenceDefault);
        if (taskerState == SettingAction.DontChange) return globalState;

        return !globalState;
    }

    /**
     * DontChange is reported as null so callers such as getSettingActionBlurb can show nothing for
     * it.
     */
    public SettingAction getSettingsToggleEnum(String value) {
        SettingAction action = Util.parseEnum(value, SettingAction.class);
        if (action == SettingAction.DontChange) return null;
        return action;
    }

    public String getSettingActionBlurb(String value) {
        SettingAction action = getSettingsToggleEnum(value);
        if (action == null) return null;
        return action.name();
    }

    public void resetSeparator() {
        separatorFromInput = null;
    }

    public void setInitialValues() {

    }

    /**
     * The search runs over the root's flattened fields, so one separator field anywhere in the
     * tree serves all of them.
     */
    public String getSeparatorFromInput() {
        if (separatorFromInput != null) return separatorFromInput;
        try {
            Context context = getTaskerIntent().getContext();
            // The first field flagged IsSeparator wins; its getter must return a String because of
            // the cast below.
            TaskerDynamicInputMethod inputSeparator = CollectionUtils.find(context, root.getFlatInputMethods(), new ThrowingFunction<TaskerDynamicInputMethod, Boolean>() {
                @Override
                public Boolean call(TaskerDynamicInputMethod taskerDynamicInputMethod) throws Exception {
                    return taskerDynamicInputMethod.getTaskerInput().IsSeparator();
                }
            });
            if (inputSeparator != null) {
                separatorFromInput = (String) inputSeparator.getValue();
                if (separatorFromInput == null) {
                    // DefaultValue holds a string resource id here; the int sentinel means no
                    // default, and the comma fallback applies.
                    int defaultSeperatorResId = inputSeparator.getTaskerInput().DefaultValue();
                    if (isNotNull(defaultSeperatorResId))
                        separatorFromInput = context.getString(defaultSeperatorResId);
                }
            }
            if (separatorFromInput == null) {
                separatorFromInput = DEFAULT_SEPARATOR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.handleException(taskerIntent.getContext(), e);
        }
        return separatorFromInput;
    }

    public TaskerDynamicInput getRoot() {
        return root;
    }

    public void setRoot(TaskerDynamicInput root) {
        // Passing null makes this object its own root, which is how the top of a tree is created.
        this.root = root == null ? this : root;
    }

    public void setTaskerIntent(IntentTaskerActionPluginDynamic taskerIntent, TaskerDynamicInput root) {
        this.taskerIntent = taskerIntent;
        setRoot(root);
        // The root must be resolved before recursing, because children receive this.root, which
        // already has the null case replaced by this.
        setTaskerIntentNested(taskerIntent, this, this.root);

    }

    public IntentTaskerActionPluginDynamic getTaskerIntent() {
        return taskerIntent;
    }

    public ArrayList<TaskerDynamicInputMethod> getInputMethods(Context context) {
        return getInputMethods(context, null);
    }

    protected String getGeneratedInputPrefix() {
        return "";
    }

    /**
     * Keys are looked up with this object's prefix, so subclasses that override
     * getGeneratedInputPrefix keep their generated values apart in the shared map.
     */
    public Object getGeneratedInputValue(String key) {
        return getGeneratedValue(getGeneratedKey(key));
    }

    /**
     * A missing itemSeparator value falls back to a comma.
     */
    public String getItemSeparator() {
        String separator = (String) getGeneratedInputValue("itemSeparator");
        if (separator == null) separator = DEFAULT_SEPARATOR;
        return separator;
    }

    private String getGeneratedKey(String key) {
        return getGeneratedKey(getGeneratedInputPrefix(), key);
    }

    /**
     * Stores under the prefixed key, the same key getGeneratedInputValue reads, so a value set for
     * "itemSeparator" is found by getItemSeparator.
     */
    public TaskerDynamicInput setGeneratedValueForSimpleKey(String key, String value) {
        setGeneratedValue(getGeneratedKey(getGeneratedInputPrefix(), key), value);
        return this;
    }

    /**
     * Without invalidate the last list is returned as is; with it the subclass rebuilds its inputs
     * and the value map is rebuilt to hold exactly their keys.
     */
    protected ArrayList<TaskerDynamicGeneratedInput> getGeneratedInputs(ActivityConfigDynamic activityConfig, boolean invalidate) {
        if (invalidate) {
            taskerDynamicGeneratedInputs = getGeneratedInputsSpecific(activityConfig);
            if (taskerDynamicGeneratedInputs != null) {
                HashMap<String, Object> newGeneratedValues = new HashMap<>();
                for (TaskerDynamicGeneratedInput taskerDynamicGeneratedInput : taskerDynamicGeneratedInputs) {
                    // Subclasses return unprefixed keys, and the prefix is added here once, so
                    // getValue and setValue on each input use the same key as the map.
                    taskerDynamicGeneratedInput.setKey(getGeneratedKey(taskerDynamicGeneratedInput.getKey()));
                    String key = taskerDynamicGeneratedInput.getKey();
                    // Existing values are carried over by key and new keys map to null. With old
                    // keys a and b and new inputs b and c, the map ends with b holding its old
                    // value and c holding null, and a is dropped.
                    newGeneratedValues.put(key, getGeneratedValue(key));
                }
                generatedValues = newGeneratedValues;
            }
        }
        // When the subclass returns null the old value map is kept and callers get an empty list
        // rather than null.
        if (taskerDynamicGeneratedInputs == null)
            taskerDynamicGeneratedInputs = new ArrayList<>();
        return taskerDynamicGeneratedInputs;
    }

    protected void resetGeneratedInputs() {
        taskerDynamicGeneratedInputs = null;
    }

    protected ArrayList<TaskerDynamicGeneratedInput> getGeneratedInputsSpecific(ActivityConfigDynamic activityConfig) {
        return new ArrayList<>();
    }

    /**
     * Every call builds new wrapper objects bound to this instance, even on a cache hit, because a
     * cached Method is shared by the class but must be invoked on a particular object.
     */
    public ArrayList<TaskerDynamicInputMethod> getInputMethods(Context context, TaskerDynamicInputMethod originatingInputMehod) {
        ArrayList<TaskerDynamicInputMethod> inputs = new ArrayList<>();
        Class<?> thisClass = getClass();
        ArrayList<MethodAndTaskerInput> methods = classMethods.get(thisClass);
        if (methods == null) {
            methods = new ArrayList<>();
            // getMethods lists public methods including inherited ones, so annotated getters in
            // superclasses count too; non-public getters are never found.
            for (Method declaredMethod : thisClass.getMethods()) {
                TaskerInput annotation = declaredMethod.getAnnotation(TaskerInput.class);
                if (annotation == null) continue;
                inputs.add(new TaskerDynamicInputMethod(getTaskerIntent().getContext(), declaredMethod, annotation, originatingInputMehod));
                methods.add(new MethodAndTaskerInput(declaredMethod, annotation));
            }
            classMethods.put(thisClass, methods);
        } else {
            for (MethodAndTaskerInput method : methods) {
                inputs.add(new TaskerDynamicInputMethod(getTaskerIntent().getContext(), method.method, method.taskerInput, originatingInputMehod));

            }
        }

        // Sorts ascending by Order; the sort is stable, so equal Order values keep the order
        // getMethods returned, which the JDK leaves unspecified.
        Collections.sort(inputs, new Comparator<TaskerDynamicInputMethod>() {
            @Override
            public int compare(TaskerDynamicInputMethod lhs, TaskerDynamicInputMethod rhs) {
                return Integer.valueOf(lhs.getTaskerInput().Order()).compareTo(rhs.getTaskerInput().Order());
            }
        });
        return inputs;
    }

    /**
     * Returns the first public method with this name, or null when none matches; with overloads,
     * which one comes first is left to getMethods.
     */
    public Method getRootMethod(final String methodName) {
        return CollectionUtils.find(CommonApplication.getInstance(), Arrays.asList(getClass().getMethods()), new ThrowingFunction<Method, Boolean>() {
            @Override
            public Boolean call(Method method) throws Exception {
                return method.getName().equals(methodName);
            }
        });
    }

    public ArrayList<TaskerDynamicInputMethod> getFlatInputMethods() {
        return getFlatInputMethods(this);
    }

    /**
     * Only String[] fields holding exactly one element are changed: {"a,b"} is passed to
     * Util.splitString as "a,b" with the root's separator, while null, empty or multi-element
     * arrays are left alone.
     */
    public void convertEligibleFieldsToArrays() {
        ArrayList<TaskerDynamicInputMethod> flatInputMethods = getFlatInputMethods();
        for (TaskerDynamicInputMethod flatInputMethod : flatInputMethods) {
            if (flatInputMethod.getType().equals(String[].class)) {
                String[] value = (String[]) flatInputMethod.getValue();
                if (value != null && value.length == 1) {
                    String stringValue = value[0];
                    flatInputMethod.setValue(Util.splitString(stringValue, flatInputMethod.getSeparator()));
                }
            }
        }
    }

    public void addTaskerVariablesForActivity(ArrayList<TaskerVariableInfo> variables) {

    }

    /**
     * Creates the map lazily under this object's lock; the private get and set helpers and the
     * generated inputs all go through it.
     */
    public synchronized HashMap<String, Object> getGeneratedValues() {
        if (generatedValues == null) generatedValues = new HashMap<>();
        return generatedValues;
    }

    private Object getGeneratedValue(String key) {
        return getGeneratedValues().get(key);
    }

    private void setGeneratedValue(String key, Object value) {
        getGeneratedValues().put(key, value);
    }

    public interface TaskerDynamicInputBase<TTaskerInput extends TaskerInput> {
        Object getValue();

        void setValue(Object value);

        String getSeparator();

        Class<?> getType();

        TTaskerInput getTaskerInput();

        String getKey();

        TaskerDynamicInputBase getOriginatingInputMethod();
    }

    public static class MethodAndTaskerInput {
        public Method method;
        public TaskerInput taskerInput;

        public MethodAndTaskerInput(Method method, TaskerInput taskerInput) {
            this.method = method;
            this.taskerInput = taskerInput;
        }
    }

    /**
     * An inner class, so TaskerDynamicInput.this is the object that created the wrapper, and the
     * getter and setter are invoked on that object.
     */
    public class TaskerDynamicInputMethod implements TaskerDynamicInputBase<TaskerInput> {
        private Context context;
        private Method getMethod;
        private Method setMethod;
        private TaskerInput taskerInput;
        private TaskerDynamicInputMethod originatingInputMethod;

        public TaskerDynamicInputMethod(Context context, Method getMethod, TaskerInput taskerInput, TaskerDynamicInputMethod originatingInputMehod) {
            this.context = context;
            this.getMethod = getMethod;
            this.taskerInput = taskerInput;
            this.originatingInputMethod = originatingInputMehod;

        }

        private Method getGetMethod() {
            return getMethod;
        }

        @Override
        public Object getValue() {
            try {
                // A failing getter is reported and null is returned, the same as a getter that
                // returns null.
                return getGetMethod().invoke(TaskerDynamicInput.this);
            } catch (Exception e) {
                Util.handleException(taskerIntent.getContext(), e);
            }
            return null;
        }

        @Override
        public void setValue(Object value) {
            try {
                getSetMethod().invoke(TaskerDynamicInput.this, value);
            } catch (Exception e) {
                Util.handleException(taskerIntent.getContext(), e);
            }
        }

        /**
         * Found once and cached. The setter is the getter's name with its first "get" replaced by
         * "set", and it takes the getter's return type.
         */
        private Method getSetMethod() {
            if (setMethod == null) {
                Method getMethod = getGetMethod();
                try {
                    // If no such setter exists, the exception is reported and null is returned, so
                    // setValue's invoke fails and that failure is reported in turn.
                    this.setMethod = TaskerDynamicInput.this.getClass().getMethod(getMethod.getName().replaceFirst("get", "set"), getMethod.getReturnType());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    Util.handleException(taskerIntent.getContext(), e);
                }
            }
            return setMethod;
        }


        @Override
        public TaskerInput getTaskerInput() {
            return taskerInput;
        }

        @Override
        public String getKey() {
            // The getter name without its first "get", for example getTitle gives "Title".
            return getGetMethod().getName().replaceFirst("get", "");
        }

        @Override
        public Class<?> getType() {
            return getGetMethod().getReturnType();
        }

        @Override
        public String getSeparator() {
            // Delegates to the root, so every field in the tree shares the root's cached
            // separator.
            return root.getSeparatorFromInput();
        }

        public TaskerDynamicInput getRoot() {
            return root;
        }

        public Method getRootMethod(String methodName) {
            return root.getRootMethod(methodName);
        }

        public <T> T callMethod(String name, Object... args) {
            return callMethod(getRootMethod(name), args);
        }

        /**
         * Runs on the root, not on the object that owns this field. Null is returned when the
         * method is null or when invoke throws an IllegalAccessException or
         * InvocationTargetException.
         */
        public <T> T callMethod(Method methodToCall, Object... args) {
            if (methodToCall != null) {
                try {
                    return (T) methodToCall.invoke(root, args);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public TaskerDynamicInputMethod getOriginatingInputMethod() {
            return originatingInputMethod;
        }
    }

    /**
     * An input made at run time rather than from an annotated getter; its value lives in the outer
     * object's generated value map under its key.
     */
    public class TaskerDynamicGeneratedInput implements TaskerDynamicInputBase<TaskerInputGenerated> {
        private String key;
        private TaskerInputGenerated taskerInput;
        private Class<?> type;
        private ActivityConfigDynamic.PreferencePaths path;


        public TaskerDynamicGeneratedInput() {

        }

        public TaskerDynamicGeneratedInput(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }

        public TaskerDynamicInputBase setKey(String key) {
            this.key = key;
            return this;
        }

        @Override
        public TaskerInputGenerated getTaskerInput() {
            return taskerInput;
        }

        public TaskerDynamicGeneratedInput setTaskerInput(TaskerInputGenerated taskerInput) {
            this.taskerInput = taskerInput;
            return this;
        }

        @Override
        public Object getValue() {
            // Reads the outer map by the key as stored, which getGeneratedInputs has already
            // prefixed.
            return getGeneratedValue(key);
        }

        @Override
        public void setValue(Object value) {
            setGeneratedValue(key, value);
        }

        @Override
        public String getSeparator() {
            // Generated inputs have no separator, so callers get null instead of the root's
            // separator.
            return null;
        }

        @Override
        public Class<?> getType() {
            // Type defaults to String when none was set.
            if (type == null) return String.class;
            return type;
        }

        public TaskerDynamicGeneratedInput setType(Class<?> type) {
            this.type = type;
            return this;
        }

        @Override
        public TaskerDynamicGeneratedInput getOriginatingInputMethod() {
            return null;
        }

        public ActivityConfigDynamic.PreferencePaths getPath() {
            return path;
        }

        public TaskerDynamicGeneratedInput setPath(ActivityConfigDynamic.PreferencePaths path) {
            this.path = path;
            return this;
        }
    }
}
