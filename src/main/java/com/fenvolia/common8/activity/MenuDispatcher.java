package com.fenvolia.common8.activity;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An options menu resource and the actions of its items: hands a selected item to the action with
 * its id and lets every action set up its item.
 */
public class MenuDispatcher {
    private final int menuId;
    private final ArrayList<MenuItemAction> items = new ArrayList<>();

    public MenuDispatcher(int menuId, MenuItemAction... items) {
        this.menuId = menuId;
        addItems(items);
    }

    public void addItems(MenuItemAction... items) {
        this.items.addAll(Arrays.asList(items));
    }

    public int getMenuId() {
        return menuId;
    }

    public ArrayList<MenuItemAction> getItems() {
        return items;
    }

    /**
     * Returns whether an action had the item's id.
     */
    public boolean dispatchItemSelected(MenuItem item) {
        for (MenuItemAction action : items) {
            if (action.getId() == item.getItemId()) {
                action.select(item);
                return true;
            }
        }
        return false;
    }

    public void dispatchMenuCreated(Menu menu) {
        for (MenuItemAction action : items) {
            action.prepare(menu);
        }
    }
}
