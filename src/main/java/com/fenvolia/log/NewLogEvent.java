package com.fenvolia.log;

/**
 * Posted after a line was written to the LogDatabase.
 */
public class NewLogEvent {
}
