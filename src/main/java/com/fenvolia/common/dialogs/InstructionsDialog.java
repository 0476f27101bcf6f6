/*
 * Shows an instruction dialog unless a stored flag says to skip it. The flag is a
 * shared-preferences boolean that only the "Don't show again" button sets; OK just closes the
 * dialog.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.SharedPrefs;

/**
 * Instructions that show each time until the user picks "Don't show again", which is remembered
 * under the dialog's key.
 */
public class InstructionsDialog {
    private final Context context;
    private final String key;
    private final String title;
    private final String text;

    public InstructionsDialog(Context context, String key, String title, String text) {
        this.context = context;
        this.key = key;
        this.title = title;
        this.text = text;
    }

    public void show() {
        // Prefixing the caller's key keeps the flags of different dialogs apart: for example, key
        // "map" gives "instructionsdontshowmap".
        final String dontShowKey = "instructionsdontshow" + key;
        if (SharedPrefs.getBoolean2(context, dontShowKey)) return;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written only on this click. Once it is true, show returns
                        // before it builds any dialog.
                        SharedPrefs.putBoolean(context, dontShowKey, true);
                    }
                })
                .show();
    }
}
