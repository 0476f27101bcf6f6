/*
 * Recycler adapter that lists bottom-sheet options, each as an icon and a title, and reports taps.
 * The base adapter receives the row layout, the view holders and the binding through these
 * overrides. A tap looks up the holder's item and passes it to the click callback.
 */
package com.fenvolia.ui.itemlist.bottomsheet;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.functions.Callback;
import com.fenvolia.adapter.ArrayRecyclerAdapter;
import com.fenvolia.ui.R;

public class BottomSheetAdapter<TItem> extends ArrayRecyclerAdapter {

    /**
     * Receives the tapped option itself; the adapter never runs the option's action.
     */
    private final Callback<BottomSheetOption<TItem>> onItemClick;

    public BottomSheetAdapter(Activity activity, OptionList<TItem> options, RecyclerView recyclerViewItems, Callback<BottomSheetOption<TItem>> onItemClick) {
        super(activity, options, recyclerViewItems);
        this.onItemClick = onItemClick;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_bottom_sheet_option;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View item) {
        // Delegates to createOptionViewHolder so subclasses can override with a typed holder; bindItem
        // casts every holder to OptionViewHolder.
        return createOptionViewHolder(item);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, Object item) {
        bindOption((BottomSheetAdapter<TItem>.OptionViewHolder) viewHolder, (BottomSheetOption<TItem>) item);
    }

    protected OptionViewHolder createOptionViewHolder(View item) {
        return new OptionViewHolder(item);
    }

    protected void bindOption(final OptionViewHolder holder, final BottomSheetOption<TItem> option) {
        // A null icon hides the image view, and the title is a string resource looked up through
        // the activity.
        Integer icon = option.getIconRes();
        if (icon != null)
            holder.iconView.setImageResource(icon);
        else
            holder.iconView.setVisibility(View.GONE);
        holder.nameView.setText(getActivity().getString(option.getTitleRes()));
    }

    /**
     * Inner rather than static, so each holder can reach the adapter's getItemForHolder and
     * onItemClick.
     */
    public class OptionViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textViewName);
            iconView = (ImageView) itemView.findViewById(R.id.imageViewIcon);
            // The listener is set once per holder; the item is looked up when the tap happens, and
            // a null result is ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                BottomSheetOption<TItem> option = (BottomSheetOption<TItem>) getItemForHolder(BottomSheetAdapter.OptionViewHolder.this);
                                                if (option != null) {
                                                    onItemClick.run(option);
                                                }
                                            }
                                        }
            );
        }
    }
}
