/*
 * Builds yes/no alert dialogs and offers a confirm call that returns the user's answer.
 * confirmWithTimeout hands a callback to CallbackFutureTask.getWithExceptionsStatic, which passes
 * it a CallbackTask. The callback shows the alert on the main thread, and the OK and cancel
 * buttons set that task's result to true or false. The returned Boolean is true, false, or null
 * when the wait times out or fails.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.Callback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class AlertDialogs {
    public static Boolean confirm(Context context,  String title, String text, String okButtonText, String cancelButtonText){
        // 2 * 10 * 1000 gives a limit of 20000 for the wait.
        return confirmWithTimeout(context, title, text, okButtonText, cancelButtonText, 2 * 10 * 1000);
    }

    /**
     * Cancelling the dialog without a button, for example with the back key, sets no result
     * because showAlert passes no cancel listener. In that case the call ends only through the
     * timeout and returns null.
     */
    public static Boolean confirmWithTimeout(final Context context,  final String title, final String text, final String okButtonText, final String cancelButtonText, int timeout){
        // This call's own slot, holding its confirm dialog so its timeout can close it.
        final Dialog[] currentDialog = new Dialog[1];
        try {
            return (Boolean) CallbackFutureTask.getWithExceptionsStatic(timeout, new Callback() {
                @Override
                public void run(Object data) {
                    // The data argument is the CallbackTask that the OK and cancel buttons report
                    // their answer to.
                    showConfirm((CallbackFutureTask.TimedCallbackTask.CallbackTask) data);
                }
                public void showConfirm(final CallbackFutureTask.TimedCallbackTask.CallbackTask callbackTask) {
                    // Dialogs must be created on the main thread, and posting there lets
                    // confirmWithTimeout be called from another thread.
                    new MainThreadRunner().runOnMainThread(new Runnable() {
                        public void run() {
                            // Assigned on the main thread, where the timeout handler reads it.
                            currentDialog[0] = showAlert(context, title, text, okButtonText, cancelButtonText, new Runnable() {
                                @Override
                                public void run() {
                                    callbackTask.setResult(true);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    callbackTask.setResult(false);
                                }
                            });
                        }

                    });
                }

            });
        } catch (TimeoutException e) {
			// Closes the still open dialog so it does not outlive the wait. Posted after the
			// dialog's showing, so it runs once the dialog is assigned.
			new MainThreadRunner().runOnMainThread(new Runnable() {
				public void run() {
					Util.dismissDialog(currentDialog[0]);
				}
			});
            return null;
        } catch (ExecutionException e) {
			// Failures inside the task are reported through Util.handleException and become null,
			// the same result as a timeout.
			Util.handleException(context, e);
            return null;
		}
    }

    /**
     * Same as showAlertWithCancel, but with no listener for cancellation outside the buttons.
     */
    public static AlertDialog showAlert(
            Context context,
            String title,
            String text,
            String okButtonText,
            String cancelButtonText,
            Runnable okPressedRunnable,
            Runnable cancelPressedRunnable){
        return showAlertWithCancel(context, title, text, okButtonText, cancelButtonText, okPressedRunnable, cancelPressedRunnable, null);
    }

    /**
     * okPressedRunnable is run without a null check and must be non-null, while
     * cancelPressedRunnable and cancelListener may be null. Returns null when the window cannot be
     * shown.
     */
    public static AlertDialog showAlertWithCancel(
                                      Context context,
                                      String title,
                                      String text,
                                      String okButtonText,
                                      String cancelButtonText,
                                      final Runnable okPressedRunnable,
                                      final Runnable cancelPressedRunnable,
                                      final Runnable cancelListener){

        AlertDialog.Builder buildDialog = new AlertDialog.Builder(context);

        buildDialog.setTitle(title);
        buildDialog.setMessage(text);
        buildDialog.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                okPressedRunnable.run();
            }
        });

        buildDialog.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelPressedRunnable!=null) cancelPressedRunnable.run();
            }
        });

        // Fires when the dialog is cancelled without a button, such as with the back key, and not
        // when the negative button is pressed.
        buildDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (cancelListener!=null) cancelListener.run();
            }
        });
        AlertDialog dialog = null;
        try {
            // BadTokenException is thrown when the context's window is no longer valid, for
            // example after its activity has finished. The returned dialog then stays null.
            dialog = buildDialog.show();
        }catch (WindowManager.BadTokenException e){
            //don't worry about it.
        }
        return dialog;
    }
}
