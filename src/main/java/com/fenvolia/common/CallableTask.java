/*
 * A Callable whose call() starts work in doOnStart. When doOnStart returns true, call() blocks
 * until setResult is called, then runs doAfterWait and doOnEnd and returns the stored result.
 */
package com.fenvolia.common;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public abstract class CallableTask<TArg extends ActionParams, TProgress, TResult> implements Callable<TResult> {

    private TArg args;

    protected abstract boolean doOnStart(TArg args) throws Exception;

    protected void doAfterWait(TArg args) {

    }

    protected void doOnEnd(TArg args) {

    }

    CountDownLatch countDownLatch;
    private TResult result;

    @Override
    public TResult call() throws Exception {
        if (doOnStart(args)) {
            try {
                // The latch starts at one, so the first setResult releases it and later calls only
                // overwrite the result; an interrupt is logged and the method continues with
                // whatever result is set.
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            doAfterWait(args);
        }
        doOnEnd(args);
        return result;
    }

    public CallableTask(TArg args) {
        this.args = args;
        this.countDownLatch = new CountDownLatch(1);
    }

    public void setResult(TResult result) {
        this.result = result;
        countDownLatch.countDown();
    }

    public TArg getArgs() {
        return args;
    }
}
