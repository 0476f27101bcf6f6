package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.Callback;

/**
 * A "please wait" dialog that may be shown and dismissed from any thread. Both go through the main
 * thread in order, so a dismiss right after a show still closes it.
 */
public class WaitDialog {
    private ProgressDialog dialog;

    public static WaitDialog showWait(Activity activity, String message) {
        return show(activity, null, message);
    }

    /**
     * Shows the dialog and runs work on a background thread; work dismisses the dialog.
     */
    public static void showAsync(Context context, String title, String message, final Callback<WaitDialog> work) {
        final WaitDialog waitDialog = show(context, title, message);
        new Thread() {
            @Override
            public void run() {
                work.run(waitDialog);
            }
        }.start();
    }

    /**
     * A context that can't show windows (not an activity) shows nothing.
     */
    private static WaitDialog show(final Context context, final String title, final String message) {
        final WaitDialog waitDialog = new WaitDialog();
        new MainThreadRunner().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    waitDialog.dialog = ProgressDialog.show(context, title, message, true);
                } catch (WindowManager.BadTokenException e) {
                    // nothing to show on
                }
            }
        });
        return waitDialog;
    }

    public void dismiss() {
        new MainThreadRunner().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Util.dismissDialog(dialog);
            }
        });
    }
}
