/*
 * Builds a list-shaped picker that plugs list layouts into the shared picker flow. It exposes
 * pickItem, which maps arbitrary items to picker rows and back using a ListPickerDialog factory.
 */
package com.fenvolia.common.dialogs.picker;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.functions.ThrowingFunction;

import java.util.Collection;

@SuppressWarnings("unused")
public class ListPickerDialog extends PickerDialog<ListView> {
    public ListPickerDialog(Activity context) {
        super(context);
    }

    private static ThrowingFunction<Activity, PickerDialog> createFactory() {
        return new ThrowingFunction<Activity, PickerDialog>() {
            @Override
            public ListPickerDialog call(Activity activity) throws Exception {
                return new ListPickerDialog(activity);
            }
        };
    }

    /**
     * Goes through PickerDialog.pickItem, so the result is the original item whose key equals the
     * chosen row's key, or null when nothing is chosen or no key matches.
     */
    public static <TItem, TCollection extends Collection<TItem>> TItem pickItem(
            Context context,
            String title,
            TCollection items,
            ThrowingFunction<TItem, PickerItem> itemToPickerItem,
            ThrowingFunction<TItem, String> keyFunction) {
        return pickItem(context, title, items, itemToPickerItem, keyFunction, createFactory());
    }


    @Override
    protected int getLayoutId() {
        return ResourceIds.Layouts.dialog_list;
    }

    /**
     * Nothing to adjust here; the list view keeps the settings from the inflated layout.
     */
    @Override
    protected void configureView(ListView listView) {

    }

    @Override
    protected void prepareItems(PickerItemList items) {
        super.prepareItems(items);
    }


    @Override
    protected int getItemLayoutId() {
        return ResourceIds.Layouts.dialog_list_item;
    }
}
