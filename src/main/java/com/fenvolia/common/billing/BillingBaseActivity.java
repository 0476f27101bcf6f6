/*
 * Base Tasker configuration screen that ties ads and purchase prompts to the app's unlock status.
 * After creation it writes the public key to preferences and starts an async lite check; once the
 * app is found unlocked, that check dismisses any ad dialog and may finish the activity. When ads
 * close it checks again and, if still lite, asks the user to unlock. Depending on overridable
 * hooks, that leads to a trial options dialog, a separate full-version package, or the in-app
 * purchase screen. Ad visibility is decided synchronously from the stored unlock flag.
 */
package com.fenvolia.common.billing;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.ConfirmDialog;
import com.fenvolia.common.dialogs.InfoDialog;
import com.fenvolia.common.dialogs.MessageDialog;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.tasker.TaskerIntentBase;
import com.fenvolia.common.tasker.TaskerPreferenceActivity;

public abstract class BillingBaseActivity<TIntent extends TaskerIntentBase> extends TaskerPreferenceActivity<TIntent> {
	protected String getPublicKey() {		
		return PUBLIC_KEY;
	}

	/**
	 * Returns false and leaves the activity open unless the ad flow is set to end with a Tasker
	 * intent, in which case it returns whatever finishWithTaskerIntent returns.
	 */
	public boolean finishIfIsNoPreferenceActivity() {
		if (shouldFinishWithTaskerIntentAfterAds()){
			return super.finishWithTaskerIntent();
		}  else {
			return false;
		}	
	}

	@Override
	protected void notifyException(Throwable ex) {
		Util.notifyException(context, ex);
	}
	
	protected boolean showHelpScreenOnTheFirstTime(){
		return false;
	}
	
	@Override
	protected void doAfterOnCreated(){
		super.doAfterOnCreated();
		if (showHelpScreenOnTheFirstTime()){
  			// The key includes the concrete class name, so each subclass shows its help dialog
  			// once, on its own first launch.
  			String key = "helpfirsttimee" + this.getClass().getName();
  			if (!SharedPrefs.getBoolean2(context, key)) {
  				showDialogInfo(true);
  				// Marked after showing so later creations of the same class skip the dialog.
  				SharedPrefs.putBoolean(context, key, true);
  			}
			
		}
		// Written on every creation, overwriting any earlier value under this key.
		SharedPrefs.putString(this, "publickeysetting", getPublicKey());
		isLiteWithCheck(new Callback<Boolean>(){
			@Override
			public void run(Boolean arg1) {
				onLiteChecked(arg1);
			}
			public void onLiteChecked(Boolean isLite) {
				// Only an unlocked result acts here: the ad dialog, if any, is closed and the
				// activity may finish.
				if (!isLite) {
					if (dialogAds != null)
						Util.dismissDialog(dialogAds);
					finishIfIsNoPreferenceActivity();
				}
			}
		});
	}
	
	protected boolean shouldPurchaseThroughAutoApps(){
		return false;
	}
	
	private static final String PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";
	ProgressDialog progressPurchase = null;

	@Override
	protected void doAfterClosingAds() {
		isLiteWithCheck(new Callback<Boolean>(){
			@Override
			public void run(Boolean arg1) {
				onLiteChecked(arg1);
			}
			public void onLiteChecked(Boolean isLite) {
				// Prompts only while still lite; an unlocked result does nothing.
				if (isLite){
					final String packageName = getSeparateFullVersionPackageName();
					ConfirmDialog.showConfirm(context, "Unlock", "Unlock app now?", new Runnable(){
						@Override
						public void run() {
							// With a trial, the options dialog opens with its trial flag true.
							// Without one, a missing separate package leads through a confirm to
							// the in-app purchase screen, and a known package opens the options
							// dialog with the flag false.
							if (offerTrial()){							
								ActivityBuyFullVersion.showOptionsDialog(BillingBaseActivity.this, packageName,getPublicKey(), true, getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());
							} else {
								if (packageName == null){
			      					ConfirmDialog.showConfirm(BillingBaseActivity.this, "Full Version", getFullVersionSentence(), new Callback<DialogInterface>() {						
										@Override
										public void run(DialogInterface arg1) {
											onFullVersionConfirmed(arg1);
										}

										public void onFullVersionConfirmed(
												DialogInterface arg1) {
											Util.dismissDialog(arg1);
											ActivityBuyFullVersion.start(BillingBaseActivity.this,getPublicKey(),shouldPurchaseThroughAutoApps());
											
										}
									},new Callback<DialogInterface>(){
										@Override
										public void run(DialogInterface arg1) {
											onFullVersionCancelled(arg1);
										}

										public void onFullVersionCancelled(
												DialogInterface arg1) {
											// Declining still lets the activity close with its
											// Tasker intent when that is configured.
											finishIfIsNoPreferenceActivity();
											
										}
			      						
			      					});				
								} else {
									ActivityBuyFullVersion.showOptionsDialog(BillingBaseActivity.this, packageName, getPublicKey(), false, getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());
								}
							}
						}					
					});				
				}
			}
   		});
	}
	
	public String getFullVersionSentence() {
		// With the default benefits this gives "Get full version now to disable these ads?".
		return "Get full version now to " + getFullVersionBenefits() + "?";
	}
	
	public String getTrialVersionSentence() {
		return "Get 7 day trial of full version now to " + getFullVersionBenefits() + "?";
	}
	
	protected boolean isLite(){
		// Starts a purchase query through LiteChecker and returns the negated stored unlock flag,
		// which the query updates only when its listener runs.
		return LiteChecker.refreshLiteInApp(this, getPublicKey());
	}

	public void isLiteWithCheck(Callback<Boolean> callback){
		// The callback receives true when lite; the flag returned by refreshLiteAsync is ignored
		// here.
		LiteChecker.refreshLiteAsync(this,getPublicKey(),callback);
	}
	
	@Override
	protected boolean shouldShowAds() {
		// Regular ads are also suppressed when purchases go through AutoApps, while AdMob ads
		// depend on lite status alone.
		return isLiteNoTrial() && !shouldPurchaseThroughAutoApps();
	}
	
	@Override
	protected boolean shouldShowAdsAdmob() {
		return isLiteNoTrial();
	}
	
	protected boolean isLiteNoTrial(){
		boolean isLiteNoTrial = isLite();
		return isLiteNoTrial;
	}

	protected String getFullVersionBenefits() {
		return "disable these ads";
	}

	protected String getSeparateFullVersionPackageName() {
		return null;
	}

	protected boolean offerTrial() {
		return false;
	}
	
	protected Integer getNumberOfTrialDays(){
		return 7;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		// Accept returns the Tasker intent, cancel finishes without it, help shows the info
		// dialog, and any other item goes to the parent.
		if (item.getItemId() == R.id.config_accept) {
			processed = true;
			finishWithTaskerIntent();
		} else if (item.getItemId() == R.id.config_cancel) {
			processed = true;
			finish();
		} else if (item.getItemId() == R.id.config_help){
			processed = true;
			showDialogInfo(false);
		}else if (!processed) {
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}
	
	protected void showDialogInfo(boolean first) {
		InfoDialog infoDialog = new InfoDialog(this);
		infoDialog.show();
		// Only the first-time display attaches the dismiss listener, which shows a one-time hint
		// about the info icon.
		if (first){
			infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0) {
					Util.runOnce(context, "reminduserthathecancheckdialoginfo", new Runnable(){
						@Override
						public void run() {
				 			MessageDialog.showMessage(context, "Info Always Available", "You can always click the (i) icon on the top right over there to find out more about the particular condition/action you're configuring.\n\nJust FYI ;)");
						}						
					});
				 	
					}
				}
				);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflated before calling super, so subclasses change the menu by overriding getMenuResId.
		getMenuInflater().inflate(getMenuResId(), menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	protected int getMenuResId(){
		return R.menu.menu_info_tasker;
	}
}
