/*
 * Stand-in for Google Play services' banner ad view (the ad service can't be had here): once loaded it
 * shows a plain placeholder, a grey bar with the word "Ad" and its ad unit, and tells its listener
 * that the ad loaded. It fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private final TextView placeholder;

    public AdView(Context context) {
        super(context);
        placeholder = new TextView(context);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
        placeholder.setVisibility(GONE);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads as the real view does, later on the main thread: the placeholder shows, then the listener hears of it. */
    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null)
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placeholder.getParent() == null) {
                    float density = getResources().getDisplayMetrics().density;
                    addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSize.getHeight() * density)));
                }
                placeholder.setText("Ad (" + adUnitId + ")");
                placeholder.setVisibility(VISIBLE);
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    /** Nothing refreshes here, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }
}
