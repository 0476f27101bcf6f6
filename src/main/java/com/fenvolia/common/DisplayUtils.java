package com.fenvolia.common;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts sizes in dp and sp to pixels on this device's display.
 */
public class DisplayUtils {
    public static int dipToPixels(Context context, int dip) {
        return toPixels(context, TypedValue.COMPLEX_UNIT_DIP, dip);
    }

    public static int spToPixels(Context context, int sp) {
        return toPixels(context, TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private static int toPixels(Context context, int unit, int value) {
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
    }
}
