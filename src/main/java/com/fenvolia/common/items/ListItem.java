package com.fenvolia.common.items;

import com.fenvolia.common.views.ItemView;

import java.util.ArrayList;

/**
 * An item of a list: a key (its id and value) and a label, and the view that shows it once bound.
 */
public class ListItem<TArrayList extends ArrayList<TItem>, TItem extends ListItem<TArrayList, TItem, TControl>, TControl extends ItemView<TItem, TArrayList, TControl>> {
    private String key;
    private String label;
    private TControl control;

    public ListItem() {
    }

    public ListItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public Object getItemId() {
        return key;
    }

    public String getValue() {
        Object id = getItemId();
        return id == null ? null : id.toString();
    }

    /**
     * Without a label, the item's text (toString) is its label.
     */
    public String getLabel() {
        return label == null ? toString() : label;
    }

    public void bindControl(TControl control) {
        this.control = control;
    }

    /**
     * The bound view if it shows an image, else null.
     */
    public ItemBinder getViewHolder() {
        return control instanceof ItemBinder ? (ItemBinder) control : null;
    }
}
