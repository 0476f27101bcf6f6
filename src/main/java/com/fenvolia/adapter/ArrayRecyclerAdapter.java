package com.fenvolia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolia.common.functions.Callback;

import java.util.ArrayList;

/**
 * A RecyclerView adapter over a list: each row is inflated from getLayoutId, held by the
 * subclass's view holder and filled in bindItem. With an item click listener, a tap on a row hands
 * it that row's item.
 */
public abstract class ArrayRecyclerAdapter<TViewHolder extends RecyclerView.ViewHolder, TItems extends ArrayList<TItem>, TItem> extends RecyclerView.Adapter<TViewHolder> {
    private final Activity activity;
    private final TItems items;
    private final RecyclerView recyclerView;
    private final Callback<TItem> itemClickListener;

    public ArrayRecyclerAdapter(Activity activity, TItems items, RecyclerView recyclerView) {
        this(activity, items, recyclerView, null);
    }

    public ArrayRecyclerAdapter(Activity activity, TItems items, RecyclerView recyclerView, Callback<TItem> itemClickListener) {
        this.activity = activity;
        this.items = items;
        this.recyclerView = recyclerView;
        this.itemClickListener = itemClickListener;
    }

    protected abstract int getLayoutId();

    protected abstract TViewHolder createViewHolder(View view);

    protected abstract void bindItem(TViewHolder viewHolder, TItem item);

    protected View createItemView(LayoutInflater inflater) {
        return inflater.inflate(getLayoutId(), recyclerView, false);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The item that the holder shows now, or null when it shows none.
     */
    public TItem getItemForHolder(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createItemView(LayoutInflater.from(activity));
        final TViewHolder holder = createViewHolder(view);
        if (itemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TItem item = getItemForHolder(holder);
                    if (item != null) itemClickListener.run(item);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(TViewHolder holder, int position) {
        bindItem(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
