package com.fenvolia.common.view;

/**
 * The adapter that holds a list's items and hosts their ItemViews.
 */
public interface ItemAdapter<TArrayList, TItem> {
}
