/*
 * Fixes ItemListAdapter's type parameters for ads and hands every constructor argument straight to
 * it.
 */
package com.fenvolia.common.view;

import android.app.Activity;
import android.widget.ListView;

/**
 * The rows of the "Example Apps" list.
 */
public class AdsAdapter extends ItemListAdapter<AdList, Ad, AdControl> {
    public AdsAdapter(Activity activity, AdList ads, AdControlFactory controlFactory, ListView listView) {
        super(activity, ads, controlFactory, listView);
    }
}
