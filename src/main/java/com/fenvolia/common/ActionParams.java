package com.fenvolia.common;

import java.util.concurrent.ExecutorService;

/**
 * The arguments of a CallableTask: how long CallbackFutureTask waits for it (null: no limit) and
 * the executor it runs on (null: the shared pool).
 */
public class ActionParams {
    private Integer timeOutMillis;
    protected ExecutorService executorService;

    public Integer getTimeOutMillis() {
        return timeOutMillis;
    }

    public void setTimeOutMillis(Integer timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
