/*
 * One icon entry holding a drawable resource id and a display name; the one-argument constructor
 * uses the app_name string as the name. getItemId returns the resource id, so two entries with the
 * same id share an item id.
 */
package com.fenvolia.icon;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.items.ListItem;

public class IconItem extends ListItem<SystemIconList, IconItem, IconView> {
	private int resId;

	public IconItem(int id) {
		this(id, CommonApplication.getInstance().getString(ResourceIds.Strings.app_name));
	}

	public IconItem(int id, String name) {
		setResId(id);
		setName(name);
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	private String name;

	@Override
	public Object getItemId() {
		return getResId();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return getName();
	}
}
