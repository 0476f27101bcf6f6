/*
 * Adapts the generic field editor to inputs described by a TaskerInputGenerated object. Title,
 * description, hint, default value and icon come straight from that object's getters. These
 * editors are never hidden, have no on-change handler name, and ignore preference change events.
 * Edit-text setup is handed to the activity.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditorBase;

public abstract class TaskerFieldEditorGenerated<T, TPreference extends Preference> extends TaskerFieldEditorBase<T, TPreference, TaskerDynamicInput.TaskerDynamicGeneratedInput, TaskerInputGenerated> {
    public TaskerFieldEditorGenerated(Class<T> type, ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput info, Object parentObject) {
        super(type, context, info, parentObject);
    }

    @Override
    protected boolean isHidden(TaskerInputGenerated value) {
        return false;
    }

    @Override
    protected String doOnPrefChanged(TaskerInputGenerated value) {
        return null;
    }

    @Override
    protected void doOnPreferenceChanged(Preference p, Object newValue, String key) {
    }

    @Override
    protected void addEditTextProperties(ActivityConfigDynamic context, EditTextPreference preference, TaskerInputGenerated value) {
        context.addEditTextProperties(preference, value);
    }

    @Override
    protected String getDescription(TaskerInputGenerated value) {
        return value.getDescription();
    }

    @Override
    protected String getDefaultValue(TaskerInputGenerated value) {
        return value.getDefaultValue();
    }

    @Override
    protected String getHint(TaskerInputGenerated value) {
        return value.getHint();
    }

    @Override
    protected String getTitle(TaskerInputGenerated value) {
        return value.getTitle();
    }

    @Override
    protected void setIcon(TaskerInputGenerated value) {
        Bitmap icon = value.getIcon();
        // When there is no bitmap, the preference keeps whatever icon it already had.
        if (Util.allNotNull(icon)) {
            // Wrapping the bitmap with the context's Resources lets BitmapDrawable apply the
            // display density.
            preference.setIcon(new BitmapDrawable(context.getResources(), icon));
        }
    }
}
