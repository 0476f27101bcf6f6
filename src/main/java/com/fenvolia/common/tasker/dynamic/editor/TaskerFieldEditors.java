/*
 * Chooses and builds the preference editor for a dynamic Tasker input, and converts values to and
 * from strings. Each getEditors overload builds fresh candidate editors in a fixed order, and
 * getFieldEditor returns the first candidate whose isRightType accepts the input, so the list
 * order sets precedence. One overload handles method-backed inputs and the other handles generated
 * inputs. String conversion goes through a shared map of converters keyed by class, which is
 * filled on the first lookup.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.os.Build;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGenerated;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedCheckbox;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedOptions;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedSwitch;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedText;
import com.fenvolia.common8.AndroidVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TaskerFieldEditors extends ArrayList<TaskerFieldEditorBase> {
    /**
     * Keyed by exact class: HashMap.get does not walk the class hierarchy, so only Boolean, String
     * and String[] values have a converter.
     */
    private static HashMap<Class<?>, StringConverter> stringConverters;

    /**
     * Every call creates new editor objects bound to the given context and parent, so the editors
     * are not shared between inputs.
     */
    public static ArrayList<TaskerFieldEditorBase> getEditors(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        ArrayList<TaskerFieldEditorBase> fieldEditors = new ArrayList<>();

        fieldEditors.add(new TaskerFieldEditorText(context, inputMethod, parentObject));
        fieldEditors.add(new TaskerFieldEditorMultiOptions(context, inputMethod, parentObject));
        fieldEditors.add(new TaskerFieldEditorOptions(context, inputMethod, parentObject));
        // Older platforms get a checkbox instead of a switch
        if (AndroidVersion.isOlderThan(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            fieldEditors.add(new TaskerFieldEditorCheckbox(context, inputMethod, parentObject));
        } else {
            fieldEditors.add(new TaskerFieldEditorSwitch(context, inputMethod, parentObject));
        }
        fieldEditors.add(new TaskerFieldEditorTexts(context, inputMethod, parentObject));
        fieldEditors.add(new TaskerFieldEditorCategory(context, inputMethod, parentObject));
        fieldEditors.add(new TaskerFieldEditorScreen(context, inputMethod, parentObject));

        return fieldEditors;
    }

    /**
     * The generated set has only text, one two-state editor and options. The same platform check
     * as the other overload picks a checkbox or a switch.
     */
    public static ArrayList<TaskerFieldEditorBase> getEditors(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput generatedInput, Object parentObject) {
        ArrayList<TaskerFieldEditorBase> fieldEditors = new ArrayList<>();

        fieldEditors.add(new TaskerFieldEditorGeneratedText(context, generatedInput, parentObject));
        if (AndroidVersion.isOlderThan(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            fieldEditors.add(new TaskerFieldEditorGeneratedCheckbox(context, generatedInput, parentObject));
        } else {
            fieldEditors.add(new TaskerFieldEditorGeneratedSwitch(context, generatedInput, parentObject));

        }
        fieldEditors.add(new TaskerFieldEditorGeneratedOptions(context, generatedInput, parentObject));

        return fieldEditors;
    }

    /**
     * The cast is safe on null, so when no candidate accepts the input this returns null rather
     * than throwing.
     */
    public static TaskerFieldEditor getFieldEditor(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        return (TaskerFieldEditor) getFieldEditor(inputMethod, getEditors(context, inputMethod, parentObject));
    }

    public static TaskerFieldEditorGenerated getFieldEditor(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput generatedInput, Object parentObject) {
        return (TaskerFieldEditorGenerated) getFieldEditor(generatedInput, getEditors(context, generatedInput, parentObject));
    }

    /**
     * Linear scan where the first match wins; an input that several editors would accept gets the
     * earliest one in the list.
     */
    private static TaskerFieldEditorBase getFieldEditor(TaskerDynamicInput.TaskerDynamicInputBase input, ArrayList<TaskerFieldEditorBase> fieldEditors) {
        for (TaskerFieldEditorBase taskerFieldEditor : fieldEditors) {
            if (taskerFieldEditor.isRightType(input)) {
                return taskerFieldEditor;
            }
        }
        return null;
    }

    /**
     * Returns null for any class other than the three registered ones; callers must handle that.
     */
    public static StringConverter getStringConverter(Class<?> type) {
        if (stringConverters == null) {
            stringConverters = new HashMap<>();
            stringConverters.put(Boolean.class, new StringConverterBoolean());
            stringConverters.put(String.class, new StringConverterString());
            stringConverters.put(String[].class, new StringConverterStringArray());

        }
        return stringConverters.get(type);
    }

    /**
     * Yields null when stringValue is null or the type has no converter. For example,
     * convert(Boolean.class, "true", sep) goes through the Boolean converter.
     */
    public static <T> T convert(Class<T> type, String stringValue, String separator) {
        T classValue = null;
        if (stringValue != null) {
            StringConverter converter = getStringConverter(type);
            if (converter != null) {
                classValue = (T) converter.convert(stringValue, separator);
            }
        }
        return classValue;
    }

    /**
     * Reads the input's current value and its separator and formats them with the overload below.
     */
    public static <T> String convert(TaskerDynamicInput.TaskerDynamicInputBase input) {
        return convert(input.getValue(), input.getSeparator());
    }

    /**
     * A null value gives "", but a non-null value of an unsupported runtime class (for example an
     * Integer) gives null, so the two cases can be told apart.
     */
    public static <T> String convert(T value, String separator) {
        String stringValue = "";
        if (value != null) {
            StringConverter converter = getStringConverter(value.getClass());
            if (converter != null) {
                stringValue = converter.convert(value, separator);
            } else {
                stringValue = null;
            }
        }
        return stringValue;
    }
}
