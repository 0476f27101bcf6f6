package com.fenvolia.autoapps;

import android.content.Context;

/**
 * An app's own lite check, named by the string is_lite_class; QueryCompatibilityAction creates it
 * by that name.
 */
public interface LiteChecker {
    boolean isLite(Context context);
}
