/*
 * Turns PickerItemList entries into rows of a given layout, each with a text view and an image
 * view found by fixed resource ids. Sizes and text colour come from the list, and formatted text
 * is built for every item in the constructor. getView binds each row's icon and text, hiding the
 * text when an item has no description. Recycled row views are reused, so per-row styling is done
 * only when a view is first inflated.
 */
package com.fenvolia.common.dialogs.picker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.web.ImageManager;
import com.fenvolia.common8.AndroidVersion;
import com.squareup.picasso.Picasso;

public class PickerItemAdapter extends ArrayAdapter<PickerItem> {
    private final Activity context;
    private final Integer highlightColor;
    private int layoutResId;
    private boolean useHtml;
    private PickerItemList items;
    private int imageSize;
    private int textSize;
    private Picasso picasso;

    public PickerItemAdapter(Activity context, PickerItemList items, int layoutResId, boolean useHtml) {
        super(context, layoutResId, items);
        this.highlightColor = null;
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
        this.useHtml = useHtml;
        // The sizes are copied once here, so later changes on the list do not reach this adapter.
        this.imageSize = items.getImageSize();
        this.textSize = items.getTextSize();
        // Fills each item's text cache now, so the text form is fixed by this adapter's useHtml
        // flag before any row is drawn.
        for (PickerItem item : items) {
            item.getFormattedText(useHtml);
        }
        this.picasso = ImageManager.getPicasso();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;

        if (rowView == null) {
            // Inflated without a parent. The setup below runs only for new rows, while the binding
            // after this block runs for every position.
            rowView = context.getLayoutInflater().inflate(layoutResId, null);
            TextView textView = (TextView) rowView.findViewById(ResourceIds.Ids.textViewText);
            // A zero text size falls back to 16 sp, and the field is updated so later rows use the
            // same value.
            if (textSize == 0) textSize = 16;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            FrameLayout frame = (FrameLayout) rowView.findViewById(ResourceIds.Ids.frame);
            if (highlightColor != null) {
                StateListDrawable drawable = new StateListDrawable();

                ColorDrawable inactive = new ColorDrawable(Color.TRANSPARENT);
                ColorDrawable active = new ColorDrawable(highlightColor);


                // Checked, selected, activated and pressed all map to the highlight colour. The
                // empty state set matches anything, so it must stay after the specific states,
                // because the first matching entry wins.
                drawable.addState(new int[]{android.R.attr.state_checked}, active);
                drawable.addState(new int[]{android.R.attr.state_selected}, active);
                drawable.addState(new int[]{android.R.attr.state_activated}, active);
                drawable.addState(new int[]{android.R.attr.state_pressed}, active);

                drawable.addState(new int[]{}, inactive);
                // setBackground only exists from Jelly Bean on, so older versions use the
                // deprecated call.
                if (AndroidVersion.isOlderThan(Build.VERSION_CODES.JELLY_BEAN))
                    //noinspection deprecation
                    frame.setBackgroundDrawable((drawable));
                else
                    frame.setBackground((drawable));

            }

        }
        TextView textView = (TextView) rowView.findViewById(ResourceIds.Ids.textViewText);
        ImageView imageView = (ImageView) rowView.findViewById(ResourceIds.Ids.imageView);
        PickerItem item = getItem(position);
        // Runs for every row, recycled or not, so an icon left from an earlier item is replaced.
        item.bindIcon(imageView, imageSize, picasso);
        // VISIBLE is set again in the other branch because a recycled row may have been hidden for
        // an earlier item.
        if (item.getDescription() == null)
            textView.setVisibility(View.GONE);
        else {
            textView.setText(item.getFormattedText(useHtml));
            // Read from the list on each bind, so unlike the sizes, a later colour change takes
            // effect.
            Integer textColor = items.getTextColor();
            if (textColor != null)
                textView.setTextColor(textColor);
            textView.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

}
