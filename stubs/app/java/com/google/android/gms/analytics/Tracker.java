/*
 * Stand-in for Google Play services' analytics tracker: it keeps the fields it is given, and each hit
 * that it sends goes to its GoogleAnalytics' list of sent hits instead of a server; in dry run, as in
 * the real one, nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    final Map<String, String> fields = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setAppName(String appName) {
        fields.put("&an", appName);
    }

    /**
     * Sends the hit, with the tracker's fields, unless the analytics are in dry run.
     */
    public void send(Map<String, String> params) {
        if (analytics.isDryRunEnabled())
            return;
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hit.put("&tid", trackingId);
        analytics.sent(hit);
    }
}
