package com.fenvolia.common8.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.functions.Callback;

/**
 * What one options menu item does when selected, and how it is set up before the menu shows.
 */
public class MenuItemAction {
    private final int id;
    private final Callback<MenuItem> onSelected;
    private final Callback<MenuItem> onPrepare;

    public MenuItemAction(int id, Callback<MenuItem> onSelected, Callback<MenuItem> onPrepare) {
        this.id = id;
        this.onSelected = onSelected;
        this.onPrepare = onPrepare;
    }

    public int getId() {
        return id;
    }

    void select(MenuItem item) {
        onSelected.run(item);
    }

    /**
     * onPrepare gets the menu's item with this id, or null when the menu has none.
     */
    public void prepare(Menu menu) {
        if (onPrepare != null) onPrepare.run(menu.findItem(id));
    }
}
