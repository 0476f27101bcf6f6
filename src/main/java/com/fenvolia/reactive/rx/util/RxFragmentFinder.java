package com.fenvolia.reactive.rx.util;

import android.app.Activity;
import android.app.Fragment;

/**
 * Finds the fragment that an Rx chain added to an activity to wait there for an activity result.
 */
public class RxFragmentFinder {
    public static final String TAG = "com.fenvolia.reactive.rx.RESULT_FRAGMENT";

    public static Fragment find(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag(TAG);
    }
}
