/*
 * Runs the unlock flow for the full version of the app. onCreate reads the public key and the
 * options from the launching intent, sets up BillingHelper and then queries the inventory. If the
 * one-time item "full" or the subscription "fullsub" is already owned, the unlock flag is stored
 * and the screen closes. Otherwise the user either buys the item, starts a subscription trial or
 * is sent to an external app, depending on the intent flags. Purchase outcomes come back through
 * onActivityResult to the helper and then to one PurchaseListener, which records the unlock and
 * closes the activity.
 */
package com.fenvolia.common.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.PlayStoreIntents;
import com.fenvolia.common.Util;
import com.fenvolia.common.billing.BillingHelper.InventoryListener;
import com.fenvolia.common.billing.BillingHelper.PurchaseListener;
import com.fenvolia.common.billing.BillingHelper.SetupListener;
import com.fenvolia.common.dialogs.AlertDialogs;
import com.fenvolia.common.dialogs.MessageDialog;
import com.fenvolia.log.ActivityLogTabs;

public class ActivityBuyFullVersion extends Activity {
	private Activity activity;
	/**
	 * Created in onCreate and used by every later step, including onActivityResult, so it has to
	 * exist before any purchase result can arrive.
	 */
	BillingHelper billingHelper;
	ProgressDialog progressDialog=null;
	String publicKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		
		// Covers both the billing setup and the inventory query; it is dismissed on a setup
		// failure or as soon as the inventory callback runs.
		progressDialog=new ProgressDialog(activity);
		progressDialog.setTitle("Checking purchase...");
		progressDialog.show();
		
		publicKey=getIntent().getStringExtra("publickey");
		final boolean subscriptionOption=getIntent().getBooleanExtra("subscriptionoption",false);
		// Falls back to a 7 day trial length when the launching intent carries no int for this
		// key.
		final int subscriptionOptionNumberOfDays=getIntent().getIntExtra("subscriptionoptionnumberofdays",7);
		final boolean goThroughAutoApps=getIntent().getBooleanExtra("buythroughautoapps",false);
		billingHelper=new BillingHelper(this,publicKey);
		logStatus("Starting Purchase Activity");
		billingHelper.startSetup(new SetupListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				// On a failed setup the user sees the helper's reason, and the activity only
				// finishes once that message is dismissed.
				if(!result.isSuccess()){
					String resultMessage="Can't do in app purchases on this device... Sorry!"+"\n\n"+result.getMessage();
					logStatus(resultMessage);
					Util.dismissDialog(progressDialog);
					MessageDialog.showMessage(activity,"Billing not supported",resultMessage,new Runnable() {
						
						@Override
						public void run() {
							finish();
						}
					});
				}else{
					try {
						logStatus("Checking purchases");
						billingHelper.queryInventory(new InventoryListener() {
							
							@Override
							public void onInventoryReceived(BillingResult result, BillingInventory inventory) {
								Util.dismissDialog(progressDialog);
								// A failed inventory query ends the flow with a short toast,
								// without any purchase attempt.
								if (result.isFailure()) {
									String errorMessage="Purchase not successful... "+result.getMessage();
									Toast.makeText(activity,
											errorMessage,
											Toast.LENGTH_SHORT).show();
									logStatus(errorMessage);
									finish();
								}
								else {
									// The flag is written in both cases, so a stored unlock is
									// also cleared when neither item is owned any more.
									boolean isUnlocked=inventory.hasPurchase("full") || inventory.hasPurchase("fullsub");
									LiteChecker.setFullUnlocked(activity, isUnlocked);
									if(isUnlocked){
										Toast.makeText(activity, "Full version already bought. Unlocking...", Toast.LENGTH_LONG).show();
										logStatus("Full version already bought. Unlocking...");
										finish();
									}else{
										final PurchaseListener purchaseListener=createPurchaseListener();
										if (subscriptionOption) {
											// The first runnable starts the "fullsub" subscription
											// (the trial), and the second buys or routes the
											// one-time "full" item.
											AlertDialogs.showAlert(activity, "Trial", "Would you like to trial the app and unlock it for free for "+subscriptionOptionNumberOfDays+" days?\n\nAfter the "+subscriptionOptionNumberOfDays+" days are up you can either subscribe to the app for a monthly fee, or simply buy the unlock key to activate it permanently.", "Trial", "Purchase", new Runnable() {
												
												@Override
												public void run() {
													startPurchase();
												}
											}, new Runnable() {
												
												@Override
												public void run() {
													purchaseFull(goThroughAutoApps, purchaseListener);
												}

											});
										}else{
											purchaseFull(goThroughAutoApps, purchaseListener);
										}
									}
								}
							}

							// Sends the one-time purchase either to the external unlock app or to
							// an in-app billing purchase of "full".
							public void purchaseFull(final boolean goThroughAutoApps,PurchaseListener purchaseListener) {
								if (goThroughAutoApps) {
									goThroughAutoApps();
								}else{
									// Request code 10001 is shared with the subscription purchase;
									// onActivityResult hands it to the helper, which tells the two
									// apart.
									billingHelper.purchase(activity, "full", 10001, purchaseListener,"",false);
								}
							}
						});
					} catch (final IllegalStateException e) {
						new MainThreadRunner().runOnMainThread(new Runnable() {
							
							@Override
							public void run() {
								MessageDialog.showMessage(activity,"In Progress...","Another operation is in progress.\n\nPlease try again and if it strill doesn't work please contact me.\n\nThank you.");
							}
						});
					}
				}
			}
		});
	}
	private void logStatus(String status){
		ActivityLogTabs.writeLog(activity, status, "Purchase");
	}

	/**
	 * If the external package is installed, the app opens that package's main activity directly
	 * and passes its own package name so it can be unlocked there; if not, it opens the store page
	 * for that package. Both paths log the choice, track the event and finish only after the user
	 * acknowledges the message.
	 */
	public void goThroughAutoApps() {
		logStatus("Going through AutoApps");
		if(Util.isAppInstalled(activity, "com.fenvolia.autoappshub")){
			logStatus("AutoApps is installed");
			MessageDialog.showMessage(activity, "Unlock", "AutoApps serves as an unlock key to get access to the full version of this app.\n\nNo subscription necessary.\n\nOpening 'AutoApps' app so you can unlock this app there.", new Runnable() {
				
				@Override
				public void run() {
					Intent intent=new Intent();
					intent.setComponent(new ComponentName("com.fenvolia.autoappshub", "com.fenvolia.autoappshub.activity.ActivityMain"));
					intent.putExtra("com.fenvolia.common.EXTRA_PACKAGE_NAME", activity.getPackageName());
					startActivity(intent);
					ActivityTracker.trackEvent(activity,"GetFullVersion","AutoApps","Installed");
					finish();
				}
			});
		}else{
			logStatus("AutoApps is not installed");
			MessageDialog.showMessage(activity, "Unlock", "To unlock this app, get the AutoApps app.\n\nThere you can unlock every Tasker Plugin by this developer and access other cool AutoApps related features!\n\nNo subscription necessary.\n\nCick OK to get it now!", new Runnable() {
				
				@Override
				public void run() {
					startActivity(PlayStoreIntents.forPackage("com.fenvolia.autoappshub"));
					ActivityTracker.trackEvent(activity,"GetFullVersion","AutoApps","Not Installed");
					finish();
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper returns true when it consumed the result as a purchase response; any other
		// result goes to the default handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Starts the subscription (trial) path with a new listener.
	 */
	public void startPurchase() {
		launchPurchase(null);
	}
	public void launchPurchase(PurchaseListener purchaseListener) {
		if(purchaseListener==null) {
			purchaseListener=createPurchaseListener();
		}
		
		// The subscription also uses request code 10001, so onActivityResult routes it the same
		// way as the one-time purchase.
		billingHelper.purchaseSubscription(activity, "fullsub", 10001, purchaseListener,"",false);
	}
	public PurchaseListener createPurchaseListener() {
		// Shared by both purchase kinds. A failure shows a toast. Success with either known item
		// stores the unlock flag.
		return new PurchaseListener(){

			@Override
			public void onPurchaseFinished(BillingResult result, Purchase info) {
				if (result.isFailure()) {
					Toast.makeText(activity,
							"Purchase not successful... "+result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				else if (info.getSku().equals("full") || info.getSku().equals("fullsub")) {
					MessageDialog.showMessage(activity, "Success!", "You are now running the full version!");
					LiteChecker.setFullUnlocked(activity, true);
				}
				// Reached in every case, including success with another item, so the activity
				// never waits after a purchase callback.
				finish();
			}	
		};
	}
	
	/**
	 * Convenience overload with no subscription option and no day count.
	 */
	public static void start(Context context, final String publicKey,final boolean goThroughAutoApps) {
		start(context, publicKey, false, null,goThroughAutoApps);
	}

	public static void start(Context context, final String publicKey,final boolean subscriptionAvailable,Integer subscriptionNumberOfDays,final boolean goThroughAutoApps) {
		context.startActivity(createIntent(context, publicKey, subscriptionAvailable, subscriptionNumberOfDays, goThroughAutoApps));
	}

	public static Intent createIntent(Context context, final String publicKey,final boolean subscriptionAvailable,Integer subscriptionNumberOfDays,final boolean goThroughAutoApps) {
		Intent intent = new Intent(context, ActivityBuyFullVersion.class);
		intent.putExtra("publickey", publicKey);
		intent.putExtra("subscriptionoption", subscriptionAvailable);
		intent.putExtra("subscriptionoptionnumberofdays",subscriptionNumberOfDays);
		intent.putExtra("buythroughautoapps",goThroughAutoApps);
		// NEW_TASK lets a non-Activity context, such as a service or receiver, start this screen.
		intent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Asks the user whether to buy in-app (or start a trial) or to go to the store page of the
	 * given package; when goThroughAutoApps is set, the question is skipped and the purchase
	 * screen opens at once.
	 */
	public static void showOptionsDialog(final Context context,final String packageNameInPlayStore,
			final String publicKey,final boolean subscriptionAvailable,Integer subscriptionNumberOfDays,final boolean goThroughAutoApps) {
		try {
			String title = "Full options";
			String message = "Get full version in-app, or get a separate app from Google Play?";
			String positive = "In-App";
			if(subscriptionAvailable) {
				title = "Unlock options";
				// A null day count is shown as 7 in the message, which matches the default
				// onCreate uses.
				message = "Get free "+(subscriptionNumberOfDays==null?7:subscriptionNumberOfDays)+" day trial to unlock the app or buy unlock key from Google Play?";
				positive = "Trial";
			}
			String negative = subscriptionAvailable ? "Unlock Key" : "Separate";

			if (!goThroughAutoApps)
				AlertDialogs.showAlert(context, title,
						message, positive, negative,
						new Runnable() {

							@Override
							public void run() {
								start(context, publicKey,subscriptionAvailable,subscriptionNumberOfDays,goThroughAutoApps);
							}
						}, new Runnable() {

							@Override
							public void run() {
								context.startActivity(PlayStoreIntents
										.forPackage(packageNameInPlayStore));
							}
						});
			else
				start(context, publicKey,subscriptionAvailable,subscriptionNumberOfDays,goThroughAutoApps);

		} catch (WindowManager.BadTokenException e) {
			// Showing the dialog fails with this exception when the context cannot host a window,
			// for example an activity that has already gone; the user gets a toast instead.
			Toast.makeText(context, "Buy full version cancelled",
					Toast.LENGTH_SHORT).show();
		}
	}

}
