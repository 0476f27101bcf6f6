/*
 * Holds an app's name, description, package name and icon URL, all set once in the constructor.
 * The package name serves as the item's id, and toString gives the name.
 */
package com.fenvolia.common.view;

import com.fenvolia.common.items.ListItem;

/**
 * One app of the "Example Apps" list.
 */
public class Ad extends ListItem<AdList, Ad, AdControl> {
    private final String name;
    private final String description;
    private final String packageName;
    private final String iconUrl;

    /**
     * Any argument may be null; AdList.fromJson passes whatever the JSON held, missing fields
     * included.
     */
    public Ad(String name, String description, String packageName, String iconUrl) {
        this.name = name;
        this.description = description;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public Object getItemId() {
        // The package name, not the display name, identifies the entry, so two entries for one
        // package share an id.
        return packageName;
    }

    @Override
    public String toString() {
        return name;
    }
}
