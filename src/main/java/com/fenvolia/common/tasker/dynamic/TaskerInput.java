/*
 * A runtime-retained method annotation that describes one input field: its name and description
 * resource ids, sort order and flags for how it is shown and edited. TaskerDynamicInput reads it
 * through reflection, and the sentinel constants act as defaults meaning that an attribute was not
 * set.
 */
package com.fenvolia.common.tasker.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required, because getInputMethods reads the annotation with getAnnotation
 * while the app runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerInput {
    /**
     * Sentinels that the isNull helpers in TaskerDynamicInput compare against to tell that an
     * optional attribute was left unset.
     */
    public static final int NULL_VALUE_TASKER_INPUT_INT = 141412421;
    public static final String NULL_VALUE_TASKER_INPUT = "!)!$)=!\"/$)=/)!=";
    public static final String FILE_TYPE_HTML = "text/html";
    public static final String FILE_TYPE_IMAGE = "image/*";
    public static final String FILE_TYPE_ANY = "*/*";
    public static final String FILE_TYPE_SOUND = "audio/*";

    boolean IsCategory() default false;

    boolean IsScreen() default false;

    boolean HasColorTransparency() default false;

    boolean IsSeparator() default false;

    boolean IsFile() default false;

    boolean IsFileIpack() default false;

    boolean IsSound() default false;

    boolean IsHidden() default false;

    boolean IsFileMultiple() default false;


    /**
     * Description, Name and Order have no defaults, so every annotated getter must give them.
     */
    int Description();

    String OnPrefChanged() default NULL_VALUE_TASKER_INPUT;

    int Name();

    /**
     * The default is a one-element array holding the sentinel, which isNull(String[]) treats as no
     * options.
     */
    String[] Options() default {NULL_VALUE_TASKER_INPUT};

    String OptionsDynamic() default NULL_VALUE_TASKER_INPUT;

    boolean IsOptionsMultiple() default false;

    String ObjectKey() default NULL_VALUE_TASKER_INPUT;

    String OptionsBlurb() default NULL_VALUE_TASKER_INPUT;

    int Hint() default NULL_VALUE_TASKER_INPUT_INT;

    int Order();

    int Icon() default NULL_VALUE_TASKER_INPUT_INT;

    /**
     * For a separator field this is a string resource id that getSeparatorFromInput uses when the
     * field's value is null.
     */
    int DefaultValue() default NULL_VALUE_TASKER_INPUT_INT;

    boolean IsVibration() default false;

    boolean IsColor() default false;

    String FileType() default TaskerInput.FILE_TYPE_ANY;
}
