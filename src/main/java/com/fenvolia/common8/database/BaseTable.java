package com.fenvolia.common8.database;

/**
 * Base of the classes that TableHelper stores: the @Column fields of each BaseTable superclass of an
 * item class become columns of its table too.
 */
public abstract class BaseTable {
}
