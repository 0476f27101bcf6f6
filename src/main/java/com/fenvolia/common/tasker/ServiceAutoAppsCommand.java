package com.fenvolia.common.tasker;

import android.app.IntentService;
import android.content.Intent;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ServiceAutoAppsCommand extends IntentService {
    public ServiceAutoAppsCommand() {
        super("ServiceAutoAppsCommand");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped; otherwise the command extra is passed on as the message text.
        if (intent != null)
            ReceivedMessageSender.sendMessage(this, intent.getStringExtra("com.fenvolia.common.tasker.extra.COMMAND"));
    }
}
