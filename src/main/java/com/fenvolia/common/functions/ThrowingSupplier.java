/*
 * Produces a value from no input and may throw any Exception.
 */
package com.fenvolia.common.functions;

public interface ThrowingSupplier<TReturn> {
    TReturn get() throws Exception;
}
