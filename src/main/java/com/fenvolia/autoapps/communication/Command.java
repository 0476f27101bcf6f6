package com.fenvolia.autoapps.communication;

import android.content.Context;

import com.fenvolia.autoapps.communiationservice.Communication;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.tasker.CommandPreferenceFragment;
import com.fenvolia.common.tasker.ConditionPluginManager;
import com.fenvolia.common.tasker.ReceivedMessageSender;
import com.fenvolia.common.tasker.TaskerIntentBase;

/**
 * A command that AutoApps sends the app (type "Command", JSON {"message": "..."}): it becomes the
 * last message received, which the command condition (IntentCommand) matches, and Tasker is asked
 * to query that condition.
 */
public class Command extends ReceivedMessageSender implements Communication {
    @Override
    public void execute() {
        Context context = CommonApplication.getInstance();
        int messageId = TaskerIntentBase.RequestQuerySetOk(context, CommandPreferenceFragment.class);
        ConditionPluginManager.addMessage(context, this, messageId);
    }
}
