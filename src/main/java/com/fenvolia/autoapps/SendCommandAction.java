/*
 * Sends a command string as an extra to the fixed receiver component. Incoming intents with its
 * action are claimed and ignored.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

public class SendCommandAction extends BroadcastReceiverAutoAppsAction<SendCommandArgs> {
    public SendCommandAction(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_SEND_COMMAND";
    }

    @Override
    public void putExtras(Intent intent, SendCommandArgs args) {
        intent.putExtra("com.fenvolia.autoapps.EXTRA_COMMAND", args.command);
    }

    @Override
    protected void handleResponse(Intent intent) {

    }

    @Override
    protected Direction getDirection() {
        return Direction.AppToAutoApps;
    }
}
