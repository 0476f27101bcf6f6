/*
 * An args type with no fields of its own, used as the type parameter for the compatibility query.
 */
package com.fenvolia.autoapps;

public class QueryCompatibilityArgs extends AutoAppsArgs {
}
