/*
 * Connects to Play's in-app billing service, lists the purchases the user owns and runs purchases
 * through it. setup binds and stores the service in a field that queryPurchases and
 * launchPurchaseFlow call, so those need setup to have connected first; dispose clears it again. A
 * purchase flow saves its listener, request code and item type, which handleActivityResult reads
 * once when the activity passes Play's answer back. The listener interfaces and overloads all lead
 * into three paths: setup, queryPurchases and launchPurchaseFlow.
 */
package com.fenvolia.common.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.fenvolia.common.MainThreadRunner;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of Google Play's in-app billing service (version 3), which Play offers to apps through
 * bindService: sets the connection up, reads the purchases the user owns and runs Play's purchase
 * screen. One helper serves one connection; dispose unbinds it. Listeners run on the main thread.
 * Purchases are taken as Play reports them: their signatures are not checked against the public key.
 */
public class BillingHelper {
	/**
	 * Codes 0, 3 and 7 are Play's own response codes, while the negative ones are made here for
	 * failures on this side, so the two ranges never overlap in getResponseText.
	 */
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;
	static final int ERROR_REMOTE_EXCEPTION = -1001;
	static final int ERROR_BAD_RESPONSE = -1002;
	static final int ERROR_SEND_INTENT_FAILED = -1004;
	static final int ERROR_USER_CANCELLED = -1005;

	private static final int API_VERSION = 3;
	/**
	 * Index 0 is for one-time products and index 1 for subscriptions; queryPurchases walks both in
	 * this order.
	 */
	private static final String[] ITEM_TYPES = {"inapp", "subs"};

	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface SetupListener extends OnSetupFinishedListener {
	}

	public interface OnInventoryQueriedListener {
		void onInventoryQueried(BillingResult result, BillingInventory inventory);
	}

	public interface InventoryListener {
		void onInventoryReceived(BillingResult result, BillingInventory inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	private final Context context;
	private IInAppBillingService service;
	private ServiceConnection connection;
	// the purchase flow whose answer handleActivityResult waits for
	private PurchaseListener purchaseListener;
	private int purchaseRequestCode;
	private String purchaseItemType;

	public BillingHelper(Context context, String publicKey) {
		// The application context is kept rather than the one passed in, so binding and unbinding
		// go through the same long-lived context.
		this.context = context.getApplicationContext();
	}

	public void startSetup(SetupListener listener) {
		setup(listener);
	}

	/** Binds to Play's billing service and checks that it offers in-app billing to this app. */
	public void setup(final OnSetupFinishedListener listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The service is stored before the listener is told, because checkBillingSupported
				// reads this field.
				service = IInAppBillingService.Stub.asInterface(binder);
				listener.onSetupFinished(checkBillingSupported());
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
				BillingHelper.this.onServiceDisconnected();
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding is refused, connection is reset to null so that dispose does not try to
		// unbind a connection that was never made.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	private BillingResult checkBillingSupported() {
		if (service == null)
			return new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		try {
			// Support is checked only for the in-app type; subscriptions are not tested during
			// setup.
			int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPES[0]);
			return new BillingResult(response, response == RESULT_OK ? "Setup successful." : "Error checking for billing support.");
		} catch (RemoteException e) {
			return new BillingResult(ERROR_REMOTE_EXCEPTION, "Remote exception while setting up in-app billing.");
		}
	}

	protected void onServiceDisconnected() {
	}

	/**
	 * Reads the owned purchases, in-app and subscriptions, on the calling thread. No caller reads
	 * product details, so querySkuDetails and moreSkus ask for nothing more.
	 */
	public BillingInventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		BillingInventory inventory = new BillingInventory();
		BillingResult result = queryPurchases(inventory);
		// Unlike the listener overloads, this one turns any failure into an IllegalStateException
		// carrying the result's message.
		if (result.isFailure())
			throw new IllegalStateException(result.getMessage());
		return inventory;
	}

	/** Reads the owned purchases on a thread of its own and hands them to the listener on the main thread. */
	public void queryInventory(final OnInventoryQueriedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BillingInventory inventory = new BillingInventory();
				final BillingResult result = queryPurchases(inventory);
				new MainThreadRunner().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onInventoryQueried(result, inventory);
					}
				});
			}
		}).start();
	}

	public void queryInventory(final InventoryListener listener) {
		queryInventory(new OnInventoryQueriedListener() {
			@Override
			public void onInventoryQueried(BillingResult result, BillingInventory inventory) {
				listener.onInventoryReceived(result, inventory);
			}
		});
	}

	private BillingResult queryPurchases(BillingInventory inventory) {
		try {
			// Stops at the first type whose response is not OK, keeping purchases already added.
			// For example, if in-app returns two purchases and subscriptions then fail, the caller
			// gets the subscription error with those two purchases already in the inventory.
			for (String itemType : ITEM_TYPES) {
				// The null continuation token asks for the first page of purchases only; later
				// pages are not followed.
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, null);
				int response = owned.getInt("RESPONSE_CODE");
				if (response != RESULT_OK)
					return new BillingResult(response, "Error refreshing inventory (querying owned items).");
				ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				for (String json : purchases)
					inventory.addPurchase(new Purchase(itemType, json));
			}
			return new BillingResult(RESULT_OK, "Inventory refresh successful.");
		} catch (RemoteException e) {
			return new BillingResult(ERROR_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new BillingResult(ERROR_BAD_RESPONSE, "Error parsing purchase data while refreshing inventory.");
		}
	}

	public void purchase(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload, boolean handOnOwned) {
		launchPurchaseFlow(activity, sku, ITEM_TYPES[0], requestCode, listener, payload, handOnOwned);
	}

	public void purchaseSubscription(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload, boolean handOnOwned) {
		launchPurchaseFlow(activity, sku, ITEM_TYPES[1], requestCode, listener, payload, handOnOwned);
	}

	/**
	 * Opens Play's purchase screen for the sku; its answer comes back to the activity's
	 * onActivityResult, which hands it to handleActivityResult. With handOnOwned, an sku that the
	 * user owns already goes to the listener with Play's "already owned" response and the purchase.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, PurchaseListener listener, String payload, boolean handOnOwned) {
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload);
			int response = buy.getInt("RESPONSE_CODE");
			// With handOnOwned, the owned list is read again and the listener gets response 7 with
			// whatever the inventory holds for the sku; the result of that read is not checked.
			// Without handOnOwned, 7 falls through to the next branch as a failure with no
			// purchase.
			if (response == RESULT_ITEM_ALREADY_OWNED && handOnOwned) {
				BillingInventory inventory = new BillingInventory();
				queryPurchases(inventory);
				listener.onPurchaseFinished(new BillingResult(response, null), inventory.getPurchase(sku));
			} else if (response != RESULT_OK) {
				listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
			} else {
				// These are saved before the screen opens so handleActivityResult can match the
				// request code. Only one flow is tracked, so a second launch replaces the first
				// flow's listener.
				purchaseListener = listener;
				purchaseRequestCode = requestCode;
				purchaseItemType = itemType;
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
			}
		} catch (RemoteException e) {
			// Only getBuyIntent can throw this, and it runs before the flow fields are set, so
			// nothing needs clearing.
			listener.onPurchaseFinished(new BillingResult(ERROR_REMOTE_EXCEPTION, "Remote exception while starting the purchase."), null);
		} catch (IntentSender.SendIntentException e) {
			// The fields were set just before the launch failed, so the listener is dropped to
			// keep a later result with this request code from being claimed.
			purchaseListener = null;
			listener.onPurchaseFinished(new BillingResult(ERROR_SEND_INTENT_FAILED, "Failed to open the purchase screen."), null);
		}
	}

	/** Takes Play's answer to the running purchase flow; false when the result belongs to something else. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		PurchaseListener listener = purchaseListener;
		if (listener == null || requestCode != purchaseRequestCode)
			return false;
		// Cleared before the listener runs, so each flow is answered once and a repeated result
		// with the same code returns false.
		purchaseListener = null;
		// A missing response extra counts as OK, leaving the outcome to resultCode and the
		// purchase JSON; no intent at all counts as a bad response.
		int response = data == null ? ERROR_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", RESULT_OK);
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onPurchaseFinished(new BillingResult(ERROR_USER_CANCELLED, null), null);
		} else if (resultCode != Activity.RESULT_OK || response != RESULT_OK || json == null) {
			listener.onPurchaseFinished(new BillingResult(response == RESULT_OK ? ERROR_BAD_RESPONSE : response, "Problem purchasing item."), null);
		} else {
			try {
				listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Purchase successful."), new Purchase(purchaseItemType, json));
			} catch (JSONException e) {
				listener.onPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	public void dispose() {
		// connection is non-null only after a bind that succeeded, so unbinding is skipped after a
		// failed setup or a second dispose.
		if (connection != null)
			context.unbindService(connection);
		connection = null;
		service = null;
		purchaseListener = null;
	}

	public static String getResponseText(int response) {
		// Cases 1 to 8 cover Play's codes, including ones with no constant here; any other value
		// is reported with its number.
		switch (response) {
			case 0: return "OK";
			case 1: return "User Canceled";
			case 2: return "Service Unavailable";
			case 3: return "Billing Unavailable";
			case 4: return "Item unavailable";
			case 5: return "Developer Error";
			case 6: return "Error";
			case 7: return "Item Already Owned";
			case 8: return "Item not owned";
			case ERROR_REMOTE_EXCEPTION: return "Remote exception during operation";
			case ERROR_BAD_RESPONSE: return "Bad response received";
			case ERROR_SEND_INTENT_FAILED: return "Send intent failed";
			case ERROR_USER_CANCELLED: return "User cancelled";
			default: return "Unknown response: " + response;
		}
	}
}
