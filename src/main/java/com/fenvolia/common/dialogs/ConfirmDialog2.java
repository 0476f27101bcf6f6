/*
 * Adapts two Runnables to the Callback form of ConfirmDialog and drops the dialog argument, so the
 * dialog is shown from any thread just as ConfirmDialog shows it.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.functions.Callback;

/**
 * ConfirmDialog with a Runnable for each button.
 */
public class ConfirmDialog2 {
    public static void show(Context context, String title, String text, final Runnable onOk, final Runnable onCancel) {
        ConfirmDialog.showConfirm(context, title, text, new Callback<DialogInterface>() {
            @Override
            public void run(DialogInterface dialog) {
                onOk.run();
            }
        }, new Callback<DialogInterface>() {
            @Override
            public void run(DialogInterface dialog) {
                // Runs for the Cancel button only, since ConfirmDialog attaches onCancel to that
                // button alone.
                onCancel.run();
            }
        });
    }
}
