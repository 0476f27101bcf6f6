/*
 * Creates an IconView for each item and marks it selected when the item's name equals the name
 * given at construction; that name must be non-null because equals is called on it.
 */
package com.fenvolia.icon;

import android.app.Activity;

import com.fenvolia.common.view.ItemAdapter;
import com.fenvolia.common.views.ItemViewFactory;

public class IconViewFactory implements ItemViewFactory<IconView, IconItem, SystemIconList> {

	@Override
	public IconView createView(Activity context,
			IconItem item, ItemAdapter<SystemIconList, IconItem> adapter) {
		IconView view = new IconView(context, item, adapter);
		if (selectedName.equals(item.getName()))
			view.setSelectedIcon(true);
		return view;
	}

	private String selectedName;

	public IconViewFactory(String selectedName) {
		this.selectedName = selectedName;
	}
}
