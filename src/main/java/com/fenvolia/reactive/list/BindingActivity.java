/*
 * Replaces the list activity's content view with a data-binding inflation of getLayoutId(), and
 * keeps the resulting binding in a private field typed for the subclass.
 */
package com.fenvolia.reactive.list;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;

import com.fenvolia.ui.itemlist.ItemListActivity;

import java.util.ArrayList;

public abstract class BindingActivity<TItems extends ArrayList<TItem>, TItem, TAdapter extends BindingRecyclerAdapter<TDataBinding, TItems, TItem>, TDataBinding extends ViewDataBinding> extends ItemListActivity<TItems, TItem, TAdapter, BindingRecyclerAdapter.BindingViewHolder> {

    private TDataBinding binding;

    @Override
    protected void initContentView() {
        binding = DataBindingUtil.setContentView(this, getLayoutId());
    }
}
