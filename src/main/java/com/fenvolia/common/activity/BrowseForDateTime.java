/*
 * Preference picker for a date and time. runAction reads the preference's current text as JSON
 * into a DateTimeResult, opens the date-time dialog seeded with it, and passes the pick to
 * applyValue. Prompt text and extra name are both null.
 */
package com.fenvolia.common.activity;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.dialogs.DialogDateTimePicker;

public class BrowseForDateTime extends PreferenceActivityPicker {
    @Override
    public String getPromptText() {
        return null;
    }

    @Override
    public String getTitle() {
        return activity.getString(ResourceIds.Strings.date_and_time);
    }

    @Override
    public String getBody() {
        return activity.getString(ResourceIds.Strings.do_you_want_to_pick_date_and_time);
    }

    @Override
    public void runAction() {
        // pickDateTime returns the user's choice directly, so the whole exchange runs on a new
        // thread instead of the caller's.
        new Thread() {
            @Override
            public void run() {
                DialogDateTimePicker.DateTimeResult initialValue = DialogDateTimePicker.DateTimeResult.fromJson(getPreference().getText());
                DialogDateTimePicker.DateTimeResult dateTime = DialogDateTimePicker.pickDateTime(activity, getTitle(), initialValue);
                applyValue(dateTime);
            }
        }.start();
    }

    @Override
    protected String getExtraName() {
        return null;
    }

    protected BrowseForDateTime() {
        super(null, 0, null);
    }
}
