/*
 * Plugs the app condition into BillingBaseActivity: the layout resource, the IntentCondition to
 * build (blank or from an intent) and a validity check that accepts everything.
 */
package com.fenvolia.deampify.activity;

import android.content.Intent;

import com.fenvolia.common.billing.BillingBaseActivity;
import com.fenvolia.deampify.R;
import com.fenvolia.deampify.intent.IntentCondition;

/**
 * Tasker's screen for the app condition (EDIT_CONDITION), which has no settings.
 */
public class ActivityConfigCondition extends BillingBaseActivity<IntentCondition> {
    @Override
    protected int getLayoutId() {
        // The layout comes from an XML resource, not a layout resource, and holds no setting for
        // the user to fill in.
        return R.xml.config_condition;
    }

    @Override
    protected IntentCondition instantiateTaskerIntent() {
        return new IntentCondition(this);
    }

    @Override
    protected IntentCondition instantiateTaskerIntent(Intent intent) {
        return new IntentCondition(this, intent);
    }

    @Override
    protected boolean isResultValid(IntentCondition condition) {
        // The condition has no settings that could be wrong, so every result is accepted and
        // saved.
        return true;
    }
}
