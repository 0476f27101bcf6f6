package com.fenvolia.reactive.rx.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenvolia.reactive.rx.error.RxException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Dialogs as Singles.
 */
public class DialogRx {

    /** Asks Yes or No on the main thread: true for Yes, false for No or for leaving the dialog. */
    public static Single<Boolean> confirm(final Activity activity, final String title, final String message) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                emitter.onSuccess(true);
                            }
                        })
                        .setNegativeButton("No", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                emitter.onSuccess(false);
                            }
                        })
                        .show();
            }
        }).subscribeOn(RxUtils.mainThread());
    }

    /** The error of a chain that the user stopped by declining a dialog. */
    public static <T> Single<T> cancelled() {
        return Single.error(new RxException());
    }
}
