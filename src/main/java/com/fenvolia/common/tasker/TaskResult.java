/*
 * Outcome of a plugin run: a success flag, a code and a message, plus an optional throwable and
 * notification action for errors. getResultCode turns it into an integer: -1 for success, 2 for an
 * error with no code, and otherwise the error code plus 10.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;

import com.fenvolia.common8.NotificationInfo;

public class TaskResult {
    public String code;
    public String message;
    public boolean success;
    public transient Throwable throwable;
    public boolean persistent;
    public transient Intent actionIntent;
    public transient NotificationInfo.NotificationInfoActionType actionType;

    public TaskResult(Boolean success, String code, String message) {
        setAll(success, code, message, false);
    }

    /**
     * A result built from a string alone is a failure whose code and message are both that string.
     */
    public TaskResult(String error) {
        setErrorMessage(error);
    }

    public TaskResult(Throwable e) {
        this.success = false;
        this.throwable = e;
        String message = e.toString();
        if (message != null) {
            this.message = message;
        }else {
            this.message = e.getClass().getName();
        }
        // The code is the message's signed hash written as text; for example, a hash of -5 gives
        // code "-5".
        code = "" + this.message.hashCode();
    }

    public TaskResult() {
        this(true);
    }

    /**
     * Leaves code and message null, so a failed result built this way reports result code 2.
     */
    public TaskResult(Boolean success) {
        this.success = success;

    }

    protected void setErrorMessage(String message) {
        setStatus(false, message, message);
    }

    private void setStatus(Boolean status, String code, String message) {
        setAll(status, code, message, false);
    }


    private void setAll(Boolean status, String code, String message, boolean persistent) {
        this.success = status;
        this.code = code;
        this.message = message;
        this.persistent = persistent;
    }

    public Integer getErrorCode() {
        // Hashes the code string again and takes the absolute value. Math.abs(Integer.MIN_VALUE)
        // stays negative.
        return code != null ? Math.abs(code.hashCode()) : null;
    }

    public int getResultCode() {
        if (success)
            return -1;
        if (code == null)
            return 2;

        // For example, an error code of 5 gives result code 15.
        return getErrorCode() + 10;
    }

    public String toString() {
        return success ? "OK" : "Error " + code + ": " + message;
    }
}
