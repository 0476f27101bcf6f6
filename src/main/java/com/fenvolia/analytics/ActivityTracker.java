package com.fenvolia.analytics;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.common.CommonApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Records screen views and events on the app's analytics tracker (the hit fields are those of the
 * measurement protocol: &t hit type, &cd screen, &ec/&ea/&el event category, action and label).
 */
public class ActivityTracker {

    public static void track(Activity activity) {
        trackScreen(activity, activity.getClass().getSimpleName());
    }

    public static void trackScreen(Context context, String screenName) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        hit.put("&cd", screenName);
        send(hit);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        send(hit);
    }

    private static void send(Map<String, String> hit) {
        CommonApplication.getInstance().getAppTracker().send(hit);
    }
}
