/*
 * Builds one AdControl per Ad, passing the activity and the adapter that hosts the row.
 */
package com.fenvolia.common.view;

import android.app.Activity;

import com.fenvolia.common.views.ItemViewFactory;

public class AdControlFactory implements ItemViewFactory<AdControl, Ad, AdList> {
    @Override
    public AdControl createView(Activity activity, Ad ad, ItemAdapter<AdList, Ad> adapter) {
        return new AdControl(activity, ad, adapter);
    }
}
