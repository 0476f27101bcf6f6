/*
 * Backs the list activity with a database table. queryItems loads every row through selectAll, and
 * a deleted item is removed from the table before refreshItems reloads the list.
 */
package com.fenvolia.reactive.list;

import android.databinding.ViewDataBinding;

import com.fenvolia.common8.database.TableHelper;

import java.util.ArrayList;

/**
 * Items are read and deleted through the helper from createTableHelper, called anew for each
 * operation.
 */
public abstract class DatabaseListActivity<TItems extends ArrayList<TItem>, TItem, TDB extends TableHelper<TItem, TItems>, TAdapter extends BindingRecyclerAdapter<TDataBinding, TItems, TItem>, TDataBinding extends ViewDataBinding> extends BindingActivity<TItems, TItem, TAdapter, TDataBinding> {

    @Override
    protected TItems queryItems() {
        return createTableHelper().selectAll();
    }

    @Override
    protected void onItemDeleted(TItem item) {
        // The delete runs first, so the refresh that follows no longer sees the item.
        createTableHelper().delete(item);
        refreshItems();
    }

    protected abstract TDB createTableHelper();
}
