/*
 * Turns a pick in a dialog into a blocking return value. chooseItem gives CallbackFutureTask a
 * callback that receives a task and posts the dialog to the main thread. A click on an item, or a
 * cancel, then completes that task through setResult. Meanwhile the caller's thread waits in
 * getNoExceptionsStatic, for at most CHOICE_TIMEOUT_MS, for that result.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.items.ListItem;

/**
 * Lets the user pick one item of a list by its label.
 */
public class SingleChoiceDialog {
    /**
     * 60 * 1000 ms is one minute, the longest that chooseItem waits for a pick.
     */
    private static final int CHOICE_TIMEOUT_MS = 60 * 1000;

    /**
     * Blocks until an item is picked, so call it off the main thread. Returns null when the
     * dialog is cancelled or no item is picked within a minute.
     */
    public static ListItem chooseItem(final Context context, final String title, final ItemList items) {
        return CallbackFutureTask.getNoExceptionsStatic(CHOICE_TIMEOUT_MS, new Callback<CallbackFutureTask.TimedCallbackTask.CallbackTask>() {
            @Override
            public void run(final CallbackFutureTask.TimedCallbackTask.CallbackTask task) {
                new MainThreadRunner().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Labels are copied in list order, so the index that setItems reports maps
                        // straight back through items.get(which).
                        String[] labels = new String[items.size()];
                        for (int i = 0; i < labels.length; i++) labels[i] = items.get(i).getLabel();
                        new AlertDialog.Builder(context)
                                .setTitle(title)
                                .setItems(labels, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        task.setResult(items.get(which));
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // A cancel, such as the back key, completes the task with
                                        // null, the same result a timeout gives.
                                        task.setResult(null);
                                    }
                                })
                                .show();
                    }
                });
            }
        });
    }
}
