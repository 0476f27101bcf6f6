/*
 * Handles the inventory result of a lite check started by LiteCheckCallback. A failed query keeps
 * the stored unlock flag. A successful one treats owning "full" or "fullsub" as unlocked and
 * stores that; it starts ServiceCheckLicense only when the stored state was still locked. Either
 * way the owner disposes the helper and reports lite.
 */
package com.fenvolia.common.billing;

import com.fenvolia.common.license.ServiceCheckLicense;
import com.fenvolia.log.ActivityLogTabs;

class PurchaseQueryListener implements
		BillingHelper.OnInventoryQueriedListener {
	final LiteCheckCallback owner;
	PurchaseQueryListener(LiteCheckCallback ref) {
		this.owner = ref;
	}

	@Override
	public void onInventoryQueried(BillingResult result, BillingInventory inv) {
		if (result.isFailure()) {
			if (result!=null)
				ActivityLogTabs.logLicensing(owner.context, "In-app licence failed: " + result.getMessage());
			boolean isNotFull = LiteChecker.isNotUnlockedStored(owner.context);
			owner.disposeAndNotify(isNotFull);
			return;
		} else {
			boolean isFullVersion = inv.hasPurchase("full") || inv.hasPurchase("fullsub");
			if (isFullVersion && LiteChecker.isNotUnlockedStored(owner.context))
				ServiceCheckLicense.start(owner.context);
			LiteChecker.setFullUnlocked(owner.context, isFullVersion);
			owner.disposeAndNotify(!isFullVersion);
		}
	}
}
