/*
 * Receives the billing setup result for one lite check: on success it passes itself to a
 * PurchaseQueryListener, otherwise it falls back to the stored unlock flag. Each path ends in
 * disposeAndNotify, which releases the helper and gives the lite result to the optional callback.
 */
package com.fenvolia.common.billing;

import android.content.Context;

import com.fenvolia.common.functions.Callback;
import com.fenvolia.log.ActivityLogTabs;

final class LiteCheckCallback implements
		BillingHelper.OnSetupFinishedListener {
	void disposeAndNotify(boolean isLite){
		try{
			helper.dispose();
		} catch (Exception e){
			ActivityLogTabs.writeLog(context, "Error disposing IabHelper: " + e.toString(),"IAP");					
		}
		if (callback != null)
			callback.run(isLite);
	}

	final Context context;
	final BillingHelper helper;
	final Callback callback;
	LiteCheckCallback(BillingHelper helper, Context context,
			Callback callback) {
		super();
		this.helper = helper;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		
		if (result.isSuccess()) {
			helper.queryInventory(new PurchaseQueryListener(this));
		} else {
			disposeAndNotify(LiteChecker.isNotUnlockedStored(context));
		}
	}
}
