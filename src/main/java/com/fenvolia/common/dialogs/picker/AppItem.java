package com.fenvolia.common.dialogs.picker;

/**
 * An installed app in a picker, made from Util.getInstalledApps' entry (its value the label, its
 * name the package): the package is the key and the label the text. The icon path is "app-icon:"
 * and the package, which AppIconRequestHandler loads and ImageManager reads back.
 */
public class AppItem extends PickerItem {
    public AppItem(String label, String pkg) {
        super(pkg, label, "app-icon:" + pkg);
    }
}
