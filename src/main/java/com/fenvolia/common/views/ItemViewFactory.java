package com.fenvolia.common.views;

import android.app.Activity;

import com.fenvolia.common.view.ItemAdapter;

/**
 * Makes the view that shows one item of an ItemListAdapter.
 */
public interface ItemViewFactory<TControl, TItem, TArrayList> {
    TControl createView(Activity activity, TItem item, ItemAdapter<TArrayList, TItem> adapter);
}
