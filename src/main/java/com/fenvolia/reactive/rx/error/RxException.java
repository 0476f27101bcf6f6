/*
 * Unchecked exception base that adds no fields or constructors of its own.
 */
package com.fenvolia.reactive.rx.error;

public class RxException extends RuntimeException {
}
