/*
 * Concrete list of IconEntry that icon metadata JSON is parsed into.
 */
package com.fenvolia.common.activity;

import java.util.ArrayList;

public class IconList extends ArrayList<IconEntry> {
}
