package com.fenvolia.autoapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's entry that AutoApps opens, and switches on or off (EnableDisableAppAction): it opens
 * the app's launch activity (the string launch_activity_class, else the launcher) and closes.
 */
public class ActivityLaunchApp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new AppInfo(this).getLaunchIntent();
        if (intent != null)
            startActivity(intent);
        finish();
    }
}
