/*
 * Shows a titled message with one OK button, building it within MainThreadRunner.runOnMainThread
 * so that callers on any thread can use it. The short overload passes a null onOk.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.MainThreadRunner;

/**
 * A message with an OK button; it may be shown from any thread.
 */
public class MessageDialog {
    public static void showMessage(Context context, String title, String message) {
        showMessage(context, title, message, null);
    }

    /**
     * onOk (may be null) runs when OK is pressed.
     */
    public static void showMessage(final Context context, final String title, final String message, final Runnable onOk) {
        new MainThreadRunner().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A null onOk (the short overload's case) makes OK only close the
                                // dialog. Closing with the back key runs nothing, because no
                                // cancel listener is set.
                                if (onOk != null) onOk.run();
                            }
                        })
                        .show();
            }
        });
    }
}
