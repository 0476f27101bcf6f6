/*
 * Runs a CallableTask on an executor and lets a blocking caller wait for its result, with an
 * optional time limit taken from the task's ActionParams. execute submits the future to the args'
 * executor, or to a shared cached thread pool. getWithExceptions starts the task and waits. On an
 * interrupt, a failure or a timeout it sets a null result, which releases the worker blocked in
 * CallableTask.call. The static helpers wrap a plain callback, which must call setResult on the
 * task it receives to deliver a value.
 */
package com.fenvolia.common;

import com.fenvolia.common.functions.Callback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class CallbackFutureTask<TArg extends ActionParams, TProgress, TResult, TCallbackTask extends CallableTask<TArg, TProgress, TResult>> extends FutureTask<TResult> {

    private static ExecutorService executorService;

    public static class TimedCallbackTask<T> extends CallbackFutureTask<TimedCallbackTask.CallbackArgs, Void, Object, TimedCallbackTask.CallbackTask> {

        public TimedCallbackTask(CallbackTask callable) {
            super(callable);
        }

        public static class CallbackArgs<T> extends ActionParams {
            public Callback<CallbackTask> callback;

            public CallbackArgs(Callback<CallbackTask> callback) {
                this.callback = callback;
            }
        }

        public static class CallbackTask extends CallableTask<CallbackArgs, Void, Object> {

            @Override
            protected boolean doOnStart(CallbackArgs args) throws Exception {
                return runCallback(args);
            }

            public CallbackTask(CallbackArgs args) {
                super(args);
            }

            /**
             * Runs the callback on the executor thread with this task and returns true, so call()
             * then waits on the latch until setResult is called.
             */
            protected boolean runCallback(CallbackArgs args) throws Exception {
                args.callback.run(this);
                return true;
            }

        }
    }

    /**
     * Example: with millis 5000, a callback that calls setResult with a value within five seconds
     * yields that value; otherwise the wait times out, the worker is released with null, and null
     * is returned; the cast to T is unchecked.
     */
    public static <T> T getNoExceptionsStatic(int millis, Callback<TimedCallbackTask.CallbackTask> callback) {
        return (T) getCallbackFuncTask(millis, callback).getNoExceptions();
    }


    public static <T> T getWithExceptionsStatic(int millis, Callback<TimedCallbackTask.CallbackTask> callback) throws TimeoutException, ExecutionException {
        return (T) getCallbackFuncTask(millis, callback).getWithExceptions();
    }

    private static <T> TimedCallbackTask<T> getCallbackFuncTask(int millis, Callback<TimedCallbackTask.CallbackTask> callback) {
        TimedCallbackTask.CallbackArgs callbackArgs = new TimedCallbackTask.CallbackArgs(callback);
        callbackArgs.setTimeOutMillis(millis);
        return new TimedCallbackTask<T>(new TimedCallbackTask.CallbackTask(callbackArgs));
    }

    /**
     * Synchronized so that concurrent first calls create only one shared pool.
     */
    private static synchronized ExecutorService getExecutorService() {
        if (executorService == null)
            executorService = Executors.newCachedThreadPool();

        return executorService;
    }

    public TResult getWithExceptions() throws ExecutionException, TimeoutException {
        // Waiting blocks the calling thread, so calls from the main thread throw
        // IllegalStateException instead.
        if (Util.isMainThread()) {
            throw new IllegalStateException("Can't run on UI thread");
        }
        TResult result = null;
        TArg arg = callbackTask.getArgs();
        try {
            execute();
            // A null timeout waits with no limit.
            if (arg.getTimeOutMillis() != null) {
                result = get(arg.getTimeOutMillis(), TimeUnit.MILLISECONDS);
            } else {
                result = super.get();
            }
        } catch (InterruptedException e) {
            // The interrupt is absorbed and null is returned.
            finalizeWithCallbableError(arg);
        } catch (ExecutionException e) {
            finalizeWithCallbableError(arg);
            throw e;
        } catch (TimeoutException e) {
            finalizeWithCallbableError(arg);
            throw e;
        }
        return result;
    }


    public void finalizeWithCallbableError(TArg arg) {
        callbackTask.setResult(null);
    }

    public TResult getNoExceptions() {
        TResult result = null;
        try {
            result = getWithExceptions();
        } catch (ExecutionException | TimeoutException ignored) {
        }
        return result;
    }

    /**
     * Only timeouts reach the caller; execution failures return null.
     */
    public TResult getWithTimeout() throws TimeoutException {
        TResult result = null;
        try {
            result = getWithExceptions();
        } catch (ExecutionException ignored) {
        }
        return result;
    }

    private TCallbackTask callbackTask;

    protected TCallbackTask getCallbackTask() {
        return callbackTask;
    }

    private ExecutorService executor;

    public CallbackFutureTask(TCallbackTask callable) {
        super(callable);
        this.callbackTask = callable;
        // A null executor in the args means the shared pool is used.
        this.executor = callable.getArgs().getExecutorService();
    }

    public void execute() {
        if (executor == null) {
            getExecutorService().execute(this);
        } else
            executor.execute(this);
    }

}
