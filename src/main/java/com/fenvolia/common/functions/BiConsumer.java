/*
 * Receives two values and returns nothing, declaring no checked exceptions.
 */
package com.fenvolia.common.functions;

public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
