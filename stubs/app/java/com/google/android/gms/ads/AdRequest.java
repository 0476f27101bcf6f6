/*
 * Stand-in for Google Play services' ads: a request for an ad. The stand-in serves no test ads, so
 * the devices named for them are not kept.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
