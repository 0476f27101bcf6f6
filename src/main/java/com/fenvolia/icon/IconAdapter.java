/*
 * Binds a SystemIconList to a ListView through the generic ItemListAdapter, with views made by the
 * given factory, and adds no logic of its own.
 */
package com.fenvolia.icon;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolia.common.view.ItemListAdapter;
import com.fenvolia.common.views.ItemViewFactory;

public class IconAdapter extends ItemListAdapter<SystemIconList, IconItem, IconView> {

	public IconAdapter(Activity context, SystemIconList items,
			ItemViewFactory<IconView, IconItem, SystemIconList> viewFactory,
			ListView listView) {
		super(context, items, viewFactory, listView);
	}

}
