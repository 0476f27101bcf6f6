/*
 * Maps one value to a result and may throw any Exception.
 */
package com.fenvolia.common.functions;

public interface ThrowingFunction<T, TReturn> {
    TReturn call(T param) throws Exception;
}
