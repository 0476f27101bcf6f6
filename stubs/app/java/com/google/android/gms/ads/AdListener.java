/*
 * Stand-in for Google Play services' ads (not served from a registry): the listener of an ad's
 * events, of which the app's code uses the load.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
