package com.fenvolia.icon;

/**
 * An icon given by its drawable resource and a name, as a notification names its icons: an IconItem,
 * the icon lists' entry, under the name the notifications use.
 */
public class IconResource extends IconItem {
	public IconResource(int resourceId) {
		super(resourceId);
	}

	public IconResource(int resourceId, String name) {
		super(resourceId, name);
	}

	public int getResourceId() {
		return getResId();
	}
}
