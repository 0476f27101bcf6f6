/*
 * Runs the shared machinery behind every picker dialog: subclasses supply the dialog layout, the
 * row layout and per-view tweaks, and this class builds an AlertDialog around the list view found
 * by ResourceIds.Ids.listView. The static entry points need an Activity. When given another
 * Context, they launch a blank themed Activity, build the concrete picker on it through a factory,
 * and finish it afterwards. selectItem and pickItem get their answer through CallbackFutureTask
 * with a 30000 ms limit, while showDialog reports through a callback. display stores the list that
 * both the adapter and the click listener read, so a row position indexes straight into it.
 */
package com.fenvolia.common.dialogs.picker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.Util;
import com.fenvolia.common.activity.ActivityBlank;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common.CallbackFutureTask.TimedCallbackTask;

import java.util.Collection;

public abstract class PickerDialog<TListView extends AbsListView> {
    private Activity activity;
    private boolean multiSelect = false;
    private PickerItemList items;
    /**
     * Package-visible; display assigns it on the main thread before setItems and configureView use
     * it.
     */
    TListView listView;

    protected PickerDialog(Activity context) {
        this.activity = context;
    }

    /**
     * Converts each item to a PickerItem, lets the user choose, then finds the original item by
     * comparing keyFunction's result with the chosen key; the first match wins. A failed
     * conversion is reported and skipped, so there can be fewer rows than items. Example: items A
     * and B with keys "a" and "b"; choosing the row keyed "b" passes over A and returns B.
     */
    public static <TItem, TCollection extends Collection<TItem>> TItem pickItem(Context context, final String title, TCollection items, ThrowingFunction<TItem, PickerItem> itemToPickerItem, ThrowingFunction<TItem,
            String> keyFunction, ThrowingFunction<Activity, PickerDialog> factory) {
        final PickerItemList pickerItemList = new PickerItemList();
        for (TItem item : items) {
            try {
                pickerItemList.add(itemToPickerItem.call(item));
            } catch (Exception e) {
                e.printStackTrace();
                Util.handleException(context, e);
            }
        }
        final PickerItem selected = selectItem(context, title, pickerItemList, factory);
        if (selected != null) {
            for (TItem item : items) {
                try {
                    String key = keyFunction.call(item);
                    if (key.equals(selected.getKey())) return item;
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.handleException(context, e);
                }
            }
            return null;
        } else return null;

    }

    public static PickerItem selectItem(Context context, final String title, final PickerItemList items, final ThrowingFunction<Activity, PickerDialog> factory) {
        if (context == null) return null;
        // isAssignableFrom checks the runtime class, so Activity subclasses count as Activities
        // too.
        final boolean isActivity = Activity.class.isAssignableFrom(context.getClass());
        // A non-Activity context cannot host the dialog, so a blank Activity with the dialog theme
        // is launched and used instead, then finished once the wait ends.
        if (!isActivity)
            context = ActivityBlank.launch(context, ResourceIds.Styles.AutoDialogTheme);
        final Activity activity = (Activity) context;
        // Waits up to 30000 ms. The task result is set only from the picker callback, which passes
        // null on cancel; if the factory or display throws, just the stack trace is printed.
        final PickerItem selected = CallbackFutureTask.getNoExceptionsStatic(30000, new Callback<TimedCallbackTask.CallbackTask>() {
            @Override
            public void run(final TimedCallbackTask.CallbackTask task) {
                try {
                    factory.call(activity).display(title, items, new Callback<PickerItem>() {
                        @Override
                        public void run(PickerItem pickerItem) {
                            task.setResult(pickerItem);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs after the wait whether the user chose, cancelled or the time ran out.
        if (!isActivity)
            activity.finish();
        return selected;
    }

    public static void showDialog(
            Context context,
            final String title,
            final PickerItemList items,
            final Callback<PickerItem> callback,
            final ThrowingFunction<Activity, PickerDialog> factory) {
        // Single-select by default.
        showDialog(context, title, items, callback, factory, false);
    }

    public static void showDialog(
            Context context,
            final String title,
            final PickerItemList items,
            final Callback<PickerItem> callback,
            final ThrowingFunction<Activity, PickerDialog> factory, final boolean isMultiSelect) {
        // A null or empty list gets null in the callback at once, and no Activity or dialog is
        // created.
        if (items == null || items.size() == 0) {
            if (callback != null) callback.run(null);
            return;
        }
        final boolean isActivity = Activity.class.isAssignableFrom(context.getClass());
        // The blank Activity is launched asynchronously and the picker is built in its callback,
        // so this method returns before the dialog appears.
        if (!isActivity)
            ActivityBlank.launchAsync(context, ResourceIds.Styles.AutoDialogTheme, new Callback<Activity>() {
                @Override
                public void run(final Activity launched) {

                    try {
                        PickerDialog pickerDialog = factory.call(launched);
                        pickerDialog.setMultiSelect(isMultiSelect);
                        pickerDialog.display(title, items, new Callback<PickerItem>() {
                            @Override
                            public void run(PickerItem pickerItem) {
                                if (!isActivity)
                                    launched.finish();
                                // The blank Activity is finished before the caller's callback
                                // runs.
                                if (callback != null) callback.run(pickerItem);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            });
        else
        {
            // An Activity context hosts the dialog directly, and the caller's callback is passed
            // through unchanged.
            Activity activity = (Activity) context;
            try {
                PickerDialog pickerDialog = factory.call(activity);
                pickerDialog.setMultiSelect(isMultiSelect);
                pickerDialog.display(title, items, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Stores the list, then on the main thread inflates the subclass layout, finds the list view,
     * lets the subclass adjust the items and the view, and shows the dialog. The callback gets the
     * clicked item on a row click, and null on Cancel, back, an outside touch or a failed show.
     */
    public void display(final String title, final PickerItemList items, final Callback<PickerItem> callback) {
        this.items = items;
        new MainThreadRunner().runOnMainThread(new Runnable() {
            @SuppressLint("WrongViewCast")
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                View convertView = LayoutInflater.from(activity).inflate(getLayoutId(), null, false);
                listView = convertView.findViewById(ResourceIds.Ids.listView);
                // prepareItems runs before setItems, so any change the subclass makes to the list
                // is what the adapter shows.
                prepareItems(items);
                setItems(items);
                configureView(listView);
                builder.setView(convertView);

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                // Cancel, back or an outside touch cancels, which reports null through the cancel
                // listener.
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) callback.run(null);
                    }
                });
                final AlertDialog dialog;
                try {
                    // If showing fails, the callback still gets null, so a caller waiting on the
                    // result gets an answer.
                    dialog = builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) callback.run(null);
                    return;
                }
                // The listener needs the shown dialog to dismiss it, so it is attached only after
                // show succeeds.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        // position indexes the list most recently given to display or setItems,
                        // which is the list the adapter shows.
                        final PickerItem item = PickerDialog.this.items.get(position);
                        if (callback != null) callback.run(item);
                        Util.dismissDialog(dialog);
                    }
                });
            }

        });
    }

    /**
     * Hook for subclasses to reorder or change items before the adapter is built; does nothing by
     * default.
     */
    protected void prepareItems(PickerItemList items) {

    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setItems(final PickerItemList items) {
        this.items = items;
        new MainThreadRunner().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Built when the posted runnable runs, so listView must already have been found by
                // display.
                PickerItemAdapter adapter = new PickerItemAdapter(activity, items, getItemLayoutId(), isMultiSelect());
                listView.setAdapter(adapter);
            }
        });

    }

    /**
     * Must contain a view with id ResourceIds.Ids.listView of this picker's list view type.
     */
    protected abstract int getLayoutId();

    /**
     * Called on the main thread after the adapter is set.
     */
    protected abstract void configureView(TListView view);

    /**
     * Row layout that PickerItemAdapter inflates for each item.
     */
    protected abstract int getItemLayoutId();
}
