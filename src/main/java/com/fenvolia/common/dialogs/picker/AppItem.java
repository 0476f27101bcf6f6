package com.fenvolia.common.dialogs.picker;

/**
 * An installed app in a picker: its package is the key and its label the text. The icon path is
 * "app-icon:" and the package, which AppIconRequestHandler loads and ImageManager reads back.
 */
public class AppItem extends PickerItem {
    public AppItem(String pkg, String label) {
        super(pkg, label, "app-icon:" + pkg);
    }
}
