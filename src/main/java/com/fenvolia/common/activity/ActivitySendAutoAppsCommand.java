/*
 * Forwards the intent's EXTRA_AUTOAPPS_COMMAND string to ReceivedMessageSender.sendMessage and
 * finishes at once, so the activity lives only through onCreate.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fenvolia.common.tasker.ReceivedMessageSender;

public class ActivitySendAutoAppsCommand extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReceivedMessageSender.sendMessage(this,getIntent().getStringExtra("EXTRA_AUTOAPPS_COMMAND"));
        finish();
    }
}
