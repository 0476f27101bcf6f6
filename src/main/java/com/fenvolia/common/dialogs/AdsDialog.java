/*
 * Shows a dialog listing other apps as ads, read from a JSON list stored in shared preferences
 * under "adsjsonpref". The constructor draws the list at once from that stored JSON, or from a
 * built-in default it stores on first use. It then starts a background download whose non-empty
 * result replaces the stored JSON and redraws the list. Tapping a row opens the store page for
 * that row's package and logs an analytics event, and closing the dialog runs the caller's dismiss
 * action.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.common.PlayStoreIntents;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.view.AdControl;
import com.fenvolia.common.view.AdControlFactory;
import com.fenvolia.common.view.AdList;
import com.fenvolia.common.view.AdsAdapter;
import com.fenvolia.common.web.HttpRequest;

import java.io.IOException;

import org.apache.http.ParseException;

public class AdsDialog extends Dialog {
	private Activity activity;
	private ListView adsList;
	/**
	 * Returns null and shows nothing when disabled, so callers must handle a null result.
	 */
	public static AdsDialog showAds(Activity activity, boolean enabled, Runnable onDismissAction){
		if (!enabled) return null;
		AdsDialog adsDialog = new AdsDialog(activity,enabled, onDismissAction);
		adsDialog.show();
		return adsDialog;
	}
	/**
	 * With enabled false the dialog gets no content or listeners. When enabled, onDismissAction
	 * must be non-null, since the dismiss listener runs it without a check.
	 */
	public AdsDialog(final Activity activity, boolean enabled, final Runnable onDismissAction) {
		super(activity);
		this.activity = activity;
		if (enabled){
			setContentView(ResourceIds.Layouts.activity_ad);
			setTitle("Example Apps");
			adsList = (ListView) findViewById(ResourceIds.Ids.listViewAds);
			// The list is drawn from stored data before the download starts, so it has content
			// while the network request is pending.
			populateList();
			fetchAds();
			adsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,int arg2, long arg3) {
					// Each row view is cast to AdControl, matching the AdControlFactory handed to
					// the adapter in populateList.
					String packageName = ((AdControl)view).getItem().getPackageName();
					AdsDialog.this.activity.startActivity(PlayStoreIntents.forPackage(packageName));
					ActivityTracker.trackEvent(activity, "ExampleAds", "Clicked", packageName);
				}
			});
	
			View buttonOk = findViewById(ResourceIds.Ids.buttonOk);
			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdsDialog.this.dismiss();
				}
			});
			
			this.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					onDismissAction.run();
				}
			});
		}
	}

	/**
	 * Runs on a plain thread. Parse and network failures are dropped, and the list already shown
	 * stays as it is.
	 */
	public void fetchAds(){
		new Thread(){
			public void run(){
				HttpRequest httpRequest = new HttpRequest();
				try {
					String jsonAds = httpRequest.sendGet("https://apps.example/AutoApps/Ads/ads.json").getResult();
					AdList ads = AdList.fromJson(jsonAds);
					// An empty download never overwrites the stored list, so the dialog keeps
					// showing the last non-empty one.
					if (ads.size()>0){
						SharedPrefs.putString(activity, "adsjsonpref",jsonAds);
						populateList();
					}
				}catch (ParseException e1) {
				}catch (IOException e){
				
				}
			}
		}.start();

	}

	/**
	 * Can be called from the download thread because the work is posted to the UI thread with
	 * runOnUiThread.
	 */
	public void populateList(){
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				String jsonAds = SharedPrefs.getString2(activity, "adsjsonpref");
				if (jsonAds==null){
					// built-in list used until ads have been fetched once
					jsonAds = "{" +
								"\t\"header\": \"These are not generic ads. These are other Tasker plugins that I think you might find useful.\"," +
								"\t\"ads\" :[" +
								"\t\t{" +
								"\t\t\t\"name\": \"AutoRemote\"," +
								"\t\t\t\"desc\": \"Remotely control Tasker from any webrowser: from your PC or another device!\"," +
								"\t\t\t\"package\": \"com.example.autoremote\"," +
								"\t\t\t\"icon\": \"https://files.example/ads/autoremote.png\"" +
								"\t\t},{" +
								"\t\t\t\"name\": \"AutoBarcode\"," +
								"\t\t\t\"desc\": \"Control Tasker with QR-Codes\"," +
								"\t\t\t\"package\": \"com.example.autobarcode\"," +
								"\t\t\t\"icon\": \"https://files.example/ads/autobarcode.png\"" +
								"\t\t}" +
								"\t]" +
								"}";
					// Storing the default means later calls read it from preferences, just like a
					// downloaded list.
					SharedPrefs.putString(activity, "adsjsonpref",jsonAds);
				}
				AdList ads = AdList.fromJson(jsonAds);
				TextView headerView = ((TextView)findViewById(ResourceIds.Ids.textViewHeader));
				headerView.setText(ads.getHeader());
				AdsAdapter adsAdapter = new AdsAdapter(activity, ads,new AdControlFactory(), adsList);
				adsList.setAdapter(adsAdapter);
			}
			
		});

	}
}
