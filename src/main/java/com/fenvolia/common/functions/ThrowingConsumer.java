/*
 * Accepts one value, returns nothing, and may throw any Exception.
 */
package com.fenvolia.common.functions;

public interface ThrowingConsumer<T> {
    void accept(T t) throws Exception;
}
