/*
 * Shows an OK/Cancel question by building the dialog inside a runnable handed to
 * MainThreadRunner.runOnMainThread, which is what lets callers on any thread use it. The Runnable
 * overload wraps onOk in a Callback and passes a null onCancel, so both overloads end in the same
 * builder.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.functions.Callback;

/**
 * Asks a question with OK and Cancel; it may be shown from any thread.
 */
public class ConfirmDialog {
    /**
     * The Runnable form ignores the dialog that the Callback receives, and its Cancel button only
     * closes the dialog.
     */
    public static void showConfirm(Context context, String title, String text, final Runnable onOk) {
        showConfirm(context, title, text, new Callback<DialogInterface>() {
            @Override
            public void run(DialogInterface dialog) {
                onOk.run();
            }
        }, null);
    }

    /**
     * The callbacks get the dialog; onCancel (may be null) runs for the Cancel button only.
     */
    public static void showConfirm(final Context context, final String title, final String text, final Callback<DialogInterface> onOk, final Callback<DialogInterface> onCancel) {
        // The runnable captures the parameters, which is why they are final, and the dialog is
        // created only when that runnable runs.
        new MainThreadRunner().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onOk.run(dialog);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // onCancel is checked at click time, so a null onCancel leaves
                                // Cancel only closing the dialog. No cancel listener is set, so
                                // the back key calls neither callback.
                                if (onCancel != null) onCancel.run(dialog);
                            }
                        })
                        .show();
            }
        });
    }
}
