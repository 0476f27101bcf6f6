package com.fenvolia.reactive.rx.result;

/**
 * One request for an activity result, handed to ActivityResultRx.createIntent and to the task
 * that starts it.
 */
public class Request {
}
