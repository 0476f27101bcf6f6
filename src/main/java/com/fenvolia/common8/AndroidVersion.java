package com.fenvolia.common8;

import android.os.Build;

/**
 * Compares the device's API level (Build.VERSION.SDK_INT) with a given one.
 */
public class AndroidVersion {
    public static boolean isAtLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    public static boolean isBelow(int api) {
        return Build.VERSION.SDK_INT < api;
    }

    public static boolean isOlderThan(int api) {
        return isBelow(api);
    }

    public static boolean isExactly(int api) {
        return Build.VERSION.SDK_INT == api;
    }

    /**
     * True when the device can't run something that needs the given API level.
     */
    public static boolean isUnsupported(int minimumApi) {
        return isBelow(minimumApi);
    }
}
