/*
 * Takes three values; ActivityBlank passes request code, result code and data.
 */
package com.fenvolia.common.functions;

public interface TriConsumer<T, U, V> {
    void accept(T t, U u, V v);
}
