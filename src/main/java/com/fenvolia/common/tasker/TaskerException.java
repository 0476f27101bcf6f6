/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package com.fenvolia.common.tasker;

public class TaskerException extends RuntimeException{

    public TaskerException(String message) {
        super(message);
    }
}
