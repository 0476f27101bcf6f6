package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.fenvolia.common.functions.Callback;

/**
 * Asks for a value from 0 to max on a seek bar that starts at max. Call it on the main thread.
 */
public class SeekBarDialog {
    /**
     * onOk gets the value; onCancel runs for Cancel and for the back key.
     */
    public static void show(Activity activity, String title, String message, int max, final Callback<Integer> onOk, final Runnable onCancel) {
        final SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(max);
        seekBar.setProgress(max);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(seekBar)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run(seekBar.getProgress());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel.run();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancel.run();
                    }
                })
                .show();
    }
}
