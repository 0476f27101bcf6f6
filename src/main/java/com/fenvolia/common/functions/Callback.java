/*
 * Single-value callback; launchAsync hands it the launched activity or null.
 */
package com.fenvolia.common.functions;

public interface Callback<T> {
    void run(T value);
}
