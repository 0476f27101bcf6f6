/*
 * Handles incoming app-to-app intents on the IntentService worker thread. It logs the JSON
 * payload, resolves the type extra through CommunicationDispatcher, and runs the resulting
 * Communication. The inline MessageParser deserialises with the shared Gson instance. On a
 * JsonSyntaxException it writes an error log and returns null, so that message does nothing.
 */
package com.fenvolia.autoapps.communiationservice;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.JsonSyntaxException;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.JsonHelper;
import com.fenvolia.log.ActivityLogTabs;

public class ServiceCommunicate extends IntentService {

    public ServiceCommunicate() {
        super("ServiceCommunicate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no extras, so it is ignored.
        if (intent == null)
            return;
        String messageString = intent.getStringExtra("com.example.autoapps.EXTRA_DATA");
        ActivityLogTabs.log("Received communication :" + messageString, "App-App Communication");
        final Communication data = CommunicationDispatcher.dispatch(intent.getStringExtra("com.example.autoapps.EXTRA_DATA_TYPE"), messageString, new MessageParser() {
            @Override
            public Communication parseMessageJson(String jsonMessage, Class<? extends Communication> communicationClass) {
                Communication communicationReturn = null;
                try {
                    communicationReturn = JsonHelper.getGson().fromJson(jsonMessage, communicationClass);
                } catch (JsonSyntaxException e) {
                    ActivityLogTabs.writeLog(CommonApplication.getInstance(),"Error processing communication: " + jsonMessage,"Communication");
                }
                return communicationReturn;
            }
        });
        // Null covers both an unknown type name and unparsable JSON; neither of these throws out
        // of the service.
        if (data != null)
            data.execute();
    }
}
