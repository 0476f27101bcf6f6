/*
 * Row view for one icon, showing its drawable and name. Its Checkable state lives in its own
 * selected field, which setChecked, toggle and setSelectedIcon all write, apart from the View's
 * built-in selected state.
 */
package com.fenvolia.icon;

import android.app.Activity;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.view.ItemAdapter;
import com.fenvolia.common.views.ItemView;

public class IconView extends ItemView<IconItem, SystemIconList, IconView> implements Checkable {
	public IconView(Activity context, IconItem item,
			ItemAdapter<SystemIconList, IconItem> adapter) {
		super(context, item, adapter);
	}

	@Override
	protected int getLayoutResId() {
		return ResourceIds.Layouts.control_system_icon;
	}

	@Override
	public void bind(IconItem item) {
		((ImageView) findViewById(ResourceIds.Ids.imageViewIcon)).setImageResource(item
				.getResId());
		((TextView) findViewById(ResourceIds.Ids.textViewIconName)).setText(item.getName());

	}

	@Override
	public boolean isChecked() {
		return isIconSelected();
	}

	@Override
	public void setChecked(boolean checked) {
		setSelectedIcon(checked);

	}

	@Override
	public void toggle() {
		setSelectedIcon(!isIconSelected());

	}

	private boolean selected;

	public boolean isIconSelected() {
		return selected;
	}

	/**
	 * Only stores the flag; nothing in this class redraws the view when it changes.
	 */
	public void setSelectedIcon(
			boolean selected) {
		this.selected = selected;
	}

}
