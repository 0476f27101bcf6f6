package com.fenvolia.reactive.rx.convert;

import com.fenvolia.common.Util;
import com.fenvolia.reactive.rx.util.RxUtils;

import io.reactivex.d.f;
import io.reactivex.k;

public class UtilRx {

    public static k<Util.OperationResult> observeUtilResult(final Util.Operation request) {
        return RxUtils.startSingle().a(new f() {
            @Override
            public Object apply(Object ignored) throws Exception {
                return toResult(ignored);
            }

            public k<Util.OperationResult> toResult(Object ignored) throws Exception {
                Util.OperationResult result = Util.run(request);
                // A null result is replaced by a RuntimeException with the message Unknown Error,
                // since there is no result to pass on.
                return result == null ? k.a((Throwable) new RuntimeException("Unknown Error")) : k.a(result);
            }
        });
    }

}
