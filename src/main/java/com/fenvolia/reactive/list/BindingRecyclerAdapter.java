/*
 * Adapts the array-backed RecyclerView adapter to data binding. The view tag is the only link
 * between a view and its binding: createItemView stores the binding there, and BindingViewHolder
 * reads it back. bindItem then hands the holder's binding and the item to the subclass's bindData.
 */
package com.fenvolia.reactive.list;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvolia.common.functions.Callback;
import com.fenvolia.adapter.ArrayRecyclerAdapter;

import java.util.ArrayList;

public abstract class BindingRecyclerAdapter<TDataBinding extends ViewDataBinding, TItems extends ArrayList<TItem>, TItem> extends ArrayRecyclerAdapter<BindingRecyclerAdapter.BindingViewHolder, TItems, TItem> {
    protected abstract void bindData(TDataBinding binding, TItem item);

    @SuppressWarnings("unchecked")
    @Override
    protected void bindItem(BindingRecyclerAdapter.BindingViewHolder viewHolder, TItem item) {
        // The holders are the ones createViewHolder made; their binding type is unchecked.
        bindHolder(viewHolder, item);
    }

    @Override
    protected BindingRecyclerAdapter.BindingViewHolder createViewHolder(View view) {
        return createBindingViewHolder(view);
    }

    public BindingRecyclerAdapter(Activity activity, TItems items, RecyclerView recyclerView, Callback<TItem> itemClickListener) {
        super(activity, items, recyclerView, itemClickListener);
    }

    protected BindingViewHolder createBindingViewHolder(View view) {
        return new BindingViewHolder(view);
    }
    protected final void bindHolder(BindingViewHolder holder, TItem item) {
        bindData(holder.getBinding(), item);
    }

    @Override
    protected View createItemView(LayoutInflater inflater) {
        // The inflater passed in is not used. A new one is taken from the adapter's activity, and
        // the view is inflated with no parent.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), getLayoutId(), null, false);
        View view = binding.getRoot();
        view.setTag(binding);
        return view;
    }

    /**
     * Hook that runs once for each new holder, from its constructor, before any item is bound. It
     * does nothing by default.
     */
    protected void onBindingCreated(TDataBinding binding) {

    }

    public class BindingViewHolder extends RecyclerView.ViewHolder {

        private TDataBinding binding;

        public BindingViewHolder(View view) {
            super(view);
            // Expects the tag set by createItemView. The cast is unchecked, so a tag of another
            // type only fails where the binding is later used as TDataBinding.
            binding = (TDataBinding) view.getTag();
            onBindingCreated(binding);
        }

        public TDataBinding getBinding() {
            return binding;
        }

    }

}
