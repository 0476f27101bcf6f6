/*
 * Mutable, runtime-built implementation of the TaskerInput interface, used by the generated
 * editors instead of declared metadata. Setters return this so they can be chained. The String and
 * Bitmap getters supply what the editors display, while the interface's integer getters return 0.
 * Order, the color flag, file settings and options are forwarded from fields. The flags for sound,
 * vibration, hidden, category, screen and separator are fixed at false, so a generated input is
 * always a plain field.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.graphics.Bitmap;

import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.lang.annotation.Annotation;

public class TaskerInputGenerated implements TaskerInput {
    private String description;

    private String defaultValue;
    private String hint;
    private String title;
    private int order;
    private Bitmap icon;
    private boolean isColor;

    private boolean isFile;
    private String fileType;
    private boolean isFileMultiple;
    private boolean isFileIPack;

    /**
     * Each entry is later split as "key:value" by TaskerFieldEditorGeneratedOptionsBase.
     */
    private String[] options;

    public String getDescription() {
        return description;
    }

    public TaskerInputGenerated setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public TaskerInputGenerated setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public String getHint() {
        return hint;
    }

    public TaskerInputGenerated setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public TaskerInputGenerated setTitle(String title) {
        this.title = title;
        return this;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public TaskerInputGenerated setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Not a real annotation instance, so there is no annotation type to report.
     */
    @Override
    public Class<? extends Annotation> annotationType() {
        return null;
    }

    /**
     * Name, Description, Hint, Icon and DefaultValue return 0 here; TaskerFieldEditorGenerated
     * reads getTitle, getDescription, getHint, getIcon and getDefaultValue instead.
     */
    @Override
    public int Name() {
        return 0;
    }

    @Override
    public int Description() {
        return 0;
    }

    @Override
    public int Hint() {
        return 0;
    }

    /**
     * Order is the only integer interface value that can be set, through setOrder.
     */
    @Override
    public int Order() {
        return order;
    }

    @Override
    public int Icon() {
        return 0;
    }

    @Override
    public int DefaultValue() {
        return 0;
    }

    /**
     * The interface-style methods forward to the field getters, so setColor and setFile change
     * what callers of TaskerInput see.
     */
    @Override
    public boolean IsColor() {
        return isColor();
    }

    @Override
    public boolean HasColorTransparency() {
        return false;
    }

    @Override
    public boolean IsFile() {
        return isFile();
    }

    @Override
    public boolean IsSound() {
        return false;
    }

    @Override
    public boolean IsVibration() {
        return false;
    }

    @Override
    public boolean IsFileMultiple() {
        return isFileMultiple();
    }

    @Override
    public boolean IsFileIpack() {
        return isFileIPack();
    }

    @Override
    public String FileType() {
        return getFileType();
    }

    /**
     * Never returns null: with no options set, the result is a one-element array holding
     * NULL_VALUE_TASKER_INPUT.
     */
    @Override
    public String[] Options() {
        String[] options = getOptions();
        if (options == null) {
            options = new String[]{NULL_VALUE_TASKER_INPUT};
        }
        return options;
    }

    @Override
    public String OptionsBlurb() {
        return null;
    }

    @Override
    public boolean IsOptionsMultiple() {
        return false;
    }

    /**
     * Always null, so for generated inputs only the static options from Options() are offered.
     */
    @Override
    public String OptionsDynamic() {
        return null;
    }

    @Override
    public boolean IsHidden() {
        return false;
    }

    @Override
    public boolean IsCategory() {
        return false;
    }

    @Override
    public boolean IsScreen() {
        return false;
    }

    @Override
    public boolean IsSeparator() {
        return false;
    }

    @Override
    public String ObjectKey() {
        return null;
    }

    @Override
    public String OnPrefChanged() {
        return null;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Setters chain, for example new
     * TaskerInputGenerated().setTitle(title).setOrder(2).setOptions(opts).
     */
    public TaskerInputGenerated setOrder(int order) {
        this.order = order;
        return this;
    }

    public boolean isColor() {
        return isColor;
    }

    public TaskerInputGenerated setColor(boolean color) {
        isColor = color;
        return this;
    }

    public boolean isFile() {
        return isFile;
    }

    public TaskerInputGenerated setFile(boolean file) {
        isFile = file;
        return this;
    }

    public String getFileType() {
        return fileType;
    }

    public TaskerInputGenerated setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public boolean isFileMultiple() {
        return isFileMultiple;
    }

    public TaskerInputGenerated setFileMultiple(boolean fileMultiple) {
        isFileMultiple = fileMultiple;
        return this;
    }

    public boolean isFileIPack() {
        return isFileIPack;
    }

    public TaskerInputGenerated setFileIPack(boolean fileIPack) {
        isFileIPack = fileIPack;
        return this;
    }

    public String[] getOptions() {
        return options;
    }

    public TaskerInputGenerated setOptions(String[] options) {
        this.options = options;
        return this;
    }
}
