/*
 * An ArrayList of LogEntry, the list type the log code passes around.
 */
package com.fenvolia.log;

import java.util.ArrayList;

public class LogList extends ArrayList<LogEntry> {
}
