/*
 * Maps two inputs to one result and may throw any Exception.
 */
package com.fenvolia.common.functions;

public interface ThrowingBiFunction<T,U, TReturn> {
    TReturn apply(T first, U second) throws Exception;
}
