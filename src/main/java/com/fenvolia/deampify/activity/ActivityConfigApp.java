/*
 * Gives ActivityConfigDynamic the IntentApp that the screen edits, either blank or built from a
 * given intent; the base class builds the fields of InputApp from it.
 */
package com.fenvolia.deampify.activity;

import android.content.Intent;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.deampify.app.json.InputApp;
import com.fenvolia.deampify.intent.IntentApp;

/**
 * Tasker's screen for the app action (EDIT_SETTING): the fields of InputApp.
 */
public class ActivityConfigApp extends ActivityConfigDynamic<IntentApp, InputApp> {
    @Override
    protected IntentApp instantiateTaskerIntent() {
        // The blank intent, for an action that has no saved settings yet.
        return new IntentApp(this);
    }

    @Override
    protected IntentApp instantiateTaskerIntent(Intent intent) {
        // Built from an intent that carries settings, so the fields open with those values.
        return new IntentApp(this, intent);
    }
}
