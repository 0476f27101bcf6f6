/*
 * Runs a Util operation inside a Single chain begun by RxUtils.startSingle. A null result becomes
 * a RuntimeException with the message Unknown Error, and any other result becomes a success.
 */
package com.fenvolia.reactive.rx.convert;

import com.fenvolia.common.Util;
import com.fenvolia.reactive.rx.util.RxUtils;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public class UtilRx {

    public static Single<Util.OperationResult> observeUtilResult(final Util.Operation request) {
        return RxUtils.startSingle().flatMap(new Function() {
            @Override
            public Object apply(Object ignored) throws Exception {
                return toResult(ignored);
            }

            public Single<Util.OperationResult> toResult(Object ignored) throws Exception {
                // Util.run executes directly, on whichever thread startSingle emits on.
                Util.OperationResult result = Util.run(request);
                return result == null ? Single.<Util.OperationResult>error(new RuntimeException("Unknown Error")) : Single.just(result);
            }
        });
    }

}
