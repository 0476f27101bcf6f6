package com.fenvolia.common;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open an app's page in the Play Store (or in a browser where no store is installed).
 */
public class PlayStoreIntents {
    public static Intent forPackage(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    }
}
