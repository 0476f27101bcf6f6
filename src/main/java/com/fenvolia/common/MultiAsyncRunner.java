/*
 * Runs a batch of queued callback-style tasks, each on its own new thread, and hands one combined
 * result list to a single callback once every task has reported. add queues a task and raises a
 * lock-guarded pending count. runAllOrdered makes one Result slot per task, tagged with its start
 * position, and each thread fills its slot with either the value passed to the task's callback or
 * the exception the task threw. onTaskDone lowers the count, and only the thread whose call
 * reaches zero sorts the list and delivers it, directly or through MainThreadRunner.
 */
package com.fenvolia.common;

import android.util.Log;

import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MultiAsyncRunner<TResult> {
    /**
     * Tasks added minus completions reported; read and changed under lock.
     */
    private int pending;
    private Object lock = new Object();
    private ArrayList<ThrowingConsumer<Callback<TResult>>> tasks = new ArrayList<>();

    /**
     * Queues a task for the next runAll; the task calls its callback with its result.
     */
    public void add(ThrowingConsumer<Callback<TResult>> task)
    {
        synchronized (lock){
            tasks.add(task);
            pending++;
        }
    }

    /**
     * Called once per finished task. A task that both calls back and throws, or calls back twice,
     * counts down more than once. Returns true to the one call that brings the count to zero.
     */
    public boolean onTaskDone()
    {
        synchronized (lock){
            pending--;
            return pending==0;
        }
    }

    /**
     * True when every added task has reported, and also when none were added.
     */
    public boolean allDone()
    {
        synchronized (lock){
            return pending==0;
        }
    }

    public void runAll(final Callback<ResultList<TResult>> callback)
    {
        // Delivers on whichever worker thread finishes last.
        runAllOrdered(callback,false);
    }

    public void runAllOrdered(final Callback<ResultList<TResult>> callback, final boolean onMainThread)
    {
        final MainThreadRunner runner=new MainThreadRunner();
        // With nothing queued, the callback runs at once on the calling thread with an empty list,
        // even when onMainThread is true.
        if (pending==0){
            callback.run(new ResultList<TResult>());

            return;
        }
        final ResultList<TResult> results=new ResultList<>();
        int index=0;
        for (final ThrowingConsumer<Callback<TResult>> task : tasks) {
            // Each task gets its own slot, written only by its own thread; index records start
            // order, so the third task queued gets index 2.
            final Result<TResult> result=new Result<>();
            result.index=index;
            results.add(result);
            new Thread()
            {
                @Override
                public void run() {
                    try {
                        task.accept(new Callback<TResult>() {
                            @Override
                            public void run(TResult tResult) {
                                setResult(tResult,null);
                            }
                        });
                    }catch (Exception ex)
                    {
                        // A throw fills the slot with a null value and the exception, and still
                        // counts toward completion, so the batch can finish.
                        setResult(null,ex);
                    }
                }

                public void setResult(TResult value, Exception error) {
                    result.value=value;
                    result.error=error;
                    complete();
                }
                private void complete() {
                    // Only the completion that brings pending to zero continues, so sorting and
                    // delivery happen once per batch.
                    if (onTaskDone()){
                        Log.v("MULTIPLEASYNC","Finished");
                        // results are sorted back into the order the tasks were started in
                        Collections.sort(results, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareResults((Result)lhs,(Result)rhs);
                            }

                            public int compareResults(Result<TResult> lhs, Result<TResult> rhs) {
                                // Compares boxed start positions numerically, so the slot with
                                // index 0 ends up first.
                                return lhs.index.compareTo(rhs.index);
                            }
                        });
                        // when set, the callback is delivered through the main thread runner
                        if (onMainThread){
                            runner.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    deliver();
                                }
                            });
                        }
                        else
                            deliver();
                    }
                }

                public void deliver() {
                    callback.run(results);
                }
            }.start();
            index++;
        }
    }

    public static class ResultList<T> extends ArrayList<Result<T>>{

    }
    public static class Result<T>
    {
        public Integer index;
        public T value;
        public Exception error;
    }
}
