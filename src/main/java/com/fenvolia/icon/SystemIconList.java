/*
 * Icon list whose entries come from the fields of the platform's android.R.drawable class.
 */
package com.fenvolia.icon;

import android.R;

public class SystemIconList extends IconList {

	@Override
	public Class<R.drawable> getIconClass() {
		return R.drawable.class;
	}

	public SystemIconList(int defaultIconResId, String defaultIconName) {
		super(defaultIconResId, defaultIconName);
	}

	public SystemIconList() {
		super();
	}

}
