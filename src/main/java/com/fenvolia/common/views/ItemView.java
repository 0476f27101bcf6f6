/*
 * Base for a list row view bound to one item. The constructor inflates the subclass's layout into
 * this LinearLayout and then calls bind with the item, so each row is filled as it is created.
 */
package com.fenvolia.common.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvolia.common.items.ListItem;
import com.fenvolia.common.view.ItemAdapter;

import java.util.ArrayList;

public abstract class ItemView<TItem extends ListItem<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TControl extends ItemView<TItem, TArrayList, TControl>> extends LinearLayout {
	protected TItem item;
	protected ItemAdapter<TArrayList, TItem> adapter;
	protected Activity activity;
	public ItemView(Activity activity,TItem item, ItemAdapter<TArrayList, TItem> adapter) {
		super(activity);
		setup(activity, item, adapter);
	}
	
	private void setup(Activity activity,TItem item, ItemAdapter<TArrayList, TItem> adapter) {
		this.activity = activity;
		this.item = item;
		this.adapter = adapter;
		LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(getLayoutResId(),this);
		// bind runs from the superclass constructor, before the subclass's own field initializers,
		// so bind must not rely on them.
		bind(item);
	}
	
	public TItem getItem() {
		return item;
	}
	
	public void setItem(TItem item) {
		// Only stores the item; the view does not change until bind is called again.
		this.item = item;
	}
	
	public abstract void bind(TItem item);
	protected abstract int getLayoutResId();
}
