/*
 * Builds a grid-shaped picker: it plugs grid layouts and a fixed four-column arrangement into the
 * shared picker flow, and adds a helper that lists installed apps. showInstalledApps gathers the
 * apps behind a wait dialog and turns each name/value pair into an AppItem. It then hands the list
 * to showItems, which passes a factory so the shared showDialog can build a GridPickerDialog on
 * whichever Activity it ends up using.
 */
package com.fenvolia.common.dialogs.picker;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;

import com.fenvolia.common.NameValue;
import com.fenvolia.common.NameValueList;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.WaitDialog;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingFunction;

@SuppressWarnings("WeakerAccess")
public class GridPickerDialog extends PickerDialog<GridView> {

    public GridPickerDialog(Activity activity) {
        super(activity);

    }

    /**
     * Given to the shared show logic so it can build this subclass later, once it has an Activity,
     * which may be a freshly launched blank one.
     */
    private static ThrowingFunction<Activity, PickerDialog> createFactory() {
        return new ThrowingFunction<Activity, PickerDialog>() {
            @Override
            public GridPickerDialog call(Activity activity) throws Exception {
                return new GridPickerDialog(activity);
            }
        };
    }

    public static void showInstalledApps(final Context context, final Callback<PickerItem> callback) {
        final PickerItemList items = new PickerItemList();
        WaitDialog.showAsync(context, "Please Wait", "Getting installed apps...", new Callback<WaitDialog>() {
            @Override
            public void run(WaitDialog waitDialog) {
                NameValueList apps = Util.getInstalledApps(context, false, false);
                // The wait dialog is dismissed before the picker is shown, so the two never appear
                // together.
                waitDialog.dismiss();
                for (NameValue installedApp : apps) {
                    AppItem appItem = new AppItem(installedApp.getValue(), installedApp.getName());
                    items.add(appItem);
                }
                // An empty app list still reaches showItems, where showDialog reports null to the
                // callback without opening anything.
                showItems(context, "Installed Apps", items, callback);
            }
        });

    }

    public static void showItems(Context context, String title, PickerItemList items, Callback<PickerItem> callback) {
        showDialog(context, title, items, callback, createFactory());
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.Layouts.dialog_grid;
    }

    @Override
    protected int getItemLayoutId() {
        return ResourceIds.Layouts.dialog_grid_item;
    }

    @Override
    protected void configureView(GridView view) {
        // GridView takes the column width in raw pixels, so this is not scaled for screen density.
        view.setColumnWidth(100);
        view.setNumColumns(4);
    }

}
