package com.fenvolia.common.dialogs;

import com.fenvolia.common.items.ListItem;

import java.util.ArrayList;

/**
 * The items that SingleChoiceDialog offers.
 */
public class ItemList extends ArrayList<ListItem> {
}
