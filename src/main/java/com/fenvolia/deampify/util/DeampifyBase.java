/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.fenvolia.deampify.util;

public class DeampifyBase {
}
