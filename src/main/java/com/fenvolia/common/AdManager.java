/*
 * Adds a smart banner at the top of an activity's layout and preloads a full-screen interstitial,
 * both only on API 14 and up. The constructor passes the activity's root layout through loadAds to
 * loadAdsInto. loadAdsInto builds both ads from string-resource ad unit IDs and keeps the context
 * for showInterstitial. A SharedPrefs timestamp throttles interstitials: one is created only once
 * isSecondsPast reports 30 * 60 seconds since the stamp, and showing one restamps it.
 */
package com.fenvolia.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvolia.common8.AndroidVersion;

public class AdManager {
	private AdView bannerView;
	private InterstitialAd interstitialAd;
	private Context context;
	private Point screenSize;

	public AdManager(Activity context, boolean showAd, boolean showFullScreen) {
		// The first child of android.R.id.content is the layout set through setContentView, so the
		// banner goes inside that layout.
		ViewGroup view = (ViewGroup) ((FrameLayout) context.findViewById(android.R.id.content)).getChildAt(0);
		loadAds(context, showAd, showFullScreen, view);
	}

	private void loadAds(Context context, boolean showAd, boolean showFullscreenAd, ViewGroup view) {
		loadAdsInto(context, showAd, showFullscreenAd, view, true);
	}

	/**
	 * Cached after the first call; getRealSize needs API 17, and loadAdsInto calls this only on
	 * API 18 and up, giving the banner full screen width.
	 */
	@TargetApi(17)
	public Point getScreenSize(Context context) {
		if (this.screenSize==null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			screenSize = new Point();
			display.getRealSize(screenSize);
		}
		return this.screenSize;
	}

	private void loadAdsInto(Context context, boolean showAd, boolean showFullscreenAd, ViewGroup view, boolean top) {
		this.context =context;
		String fullScreenAdUnit = context.getString(R.string.ad_unit_full_screen);
		if (showAd) {
			// Look up the AdView as a resource and load a request.
			if (AndroidVersion.isAtLeast(14)) {
				String adUnit = context.getString(R.string.ad_unit_screens);
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("5E36A7B23A74C5973378C82FD1435130").addTestDevice("608D22355FD378A277B06E9F81C42C32").build();
				// A missing or empty banner unit, or a missing root view, skips only the banner;
				// the interstitial below is still considered.
				if (adUnit!=null && !"".equals(adUnit) && view!=null) {
					bannerView = new AdView(context);
					if (AndroidVersion.isAtLeast(18)) {
						Point point = getScreenSize(context);
						bannerView.setLayoutParams(new LinearLayout.LayoutParams(point.x,
								LinearLayout.LayoutParams.WRAP_CONTENT));

					}
					bannerView.setAdSize(AdSize.SMART_BANNER);
					bannerView.setAdUnitId(adUnit);
					// loadAds always passes true, which puts the banner first, above the existing
					// content.
					if(top)
						view.addView(bannerView, 0);
					else
						view.addView(bannerView);
					bannerView.loadAd(adRequest);
					bannerView.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							Log.v("ADS","Ad loaded");
						}
					});
				}
				if (showFullscreenAd && fullScreenAdUnit!=null && !"".equals(fullScreenAdUnit)) {
					// On a first run the stamp is set to now, so no interstitial is requested
					// until the 30-minute check passes on a later AdManager.
					if (!SharedPrefs.contains(context,"fullscreenadsyeah"))
						SharedPrefs.setTimeToNow(context,"fullscreenadsyeah");
					if (!SharedPrefs.isSecondsPast(context,"fullscreenadsyeah",30 * 60,false,false))
						return;
					interstitialAd = new InterstitialAd(context);
					interstitialAd.setAdUnitId(fullScreenAdUnit);
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							Log.v("ADS","Interstitial loaded");
						}
					});
					interstitialAd.loadAd(adRequest);
				}
			}
		}
	}

	public void showInterstitial() {
		if (interstitialAd==null)
			return;
		if (!interstitialAd.isLoaded())
			return;
		// Restamping on show restarts the 30-minute wait that the next AdManager checks.
		SharedPrefs.setTimeToNow(context,"fullscreenadsyeah");
		interstitialAd.show();
	}

	public void hideBanner() {
		if (bannerView!=null)
			bannerView.setVisibility(View.GONE);
	}

	public void pauseBanner() {
		if (bannerView!=null) {
			bannerView.pause();
		}
	}

	public void resumeBanner() {
		if (bannerView!=null) {
			bannerView.resume();
		}
	}
}
