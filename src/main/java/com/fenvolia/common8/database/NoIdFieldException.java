/*
 * Checked exception that TableHelper reports when its item class has no primary-key column.
 */
package com.fenvolia.common8.database;

public class NoIdFieldException extends Exception {
	public NoIdFieldException() {
		super("No ID field present");
	}
}
