/*
 * List adapter that shows an ArrayList of items through ItemView controls made by a factory. Each
 * item is bound to the control that currently shows it, and recycled controls are pointed at their
 * new item, so item and view stay paired while the list scrolls.
 */
package com.fenvolia.common.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenvolia.common.items.ListItem;
import com.fenvolia.common.views.ItemViewFactory;
import com.fenvolia.common.views.ItemView;

import java.util.ArrayList;

public class ItemListAdapter<TArrayList extends ArrayList<TItem>, TItem extends ListItem<TArrayList, TItem, TControl>, TControl extends ItemView<TItem, TArrayList, TControl>> extends BaseAdapter implements ItemAdapter<TArrayList, TItem> {
    private Activity activity;
    private TArrayList items;
    private ItemViewFactory<TControl, TItem, TArrayList> controlFactory;
    private ListView listView;

    public ItemListAdapter(Activity activity, TArrayList arrayList, ItemViewFactory<TControl, TItem, TArrayList> controlFactory, ListView listView) {
        this.activity = activity;
        this.items = arrayList;
        this.controlFactory = controlFactory;
        this.listView = listView;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // Returns 0 for a position past the end instead of throwing; for example, with 3 items,
        // position 5 gives 0.
        if (items.size() > i) {
            // The id comes from the hash of the item's own id, so two items whose ids hash equally
            // get the same row id.
            return items.get(i).getItemId().hashCode();
        }
        return 0L;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        // With no view to recycle, a control is made by the factory for this item and then linked
        // back to it.
        if (view == null) {
            TItem item = items.get(i);
            view = controlFactory.createView(activity, item, this);
            item.bindControl((TControl) view);
        } else {
            // A recycled control still shows its old item, so the new item claims it, becomes its
            // item and is bound again.
            ItemView itemView = (ItemView) view;
            TItem item = items.get(i);
            item.bindControl((TControl) itemView);
            itemView.setItem(item);
            itemView.bind(item);
        }
        return view;
    }

}
