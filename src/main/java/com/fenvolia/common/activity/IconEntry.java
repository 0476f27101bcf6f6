package com.fenvolia.common.activity;

/**
 * One icon of the Material Design Icons list (FilePicker reads their meta.json into IconList).
 */
public class IconEntry {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The white PNG of the icon at the given size.
     */
    public String getIconUrl(int size) {
        return "https://materialdesignicons.com/api/download/icon/png/" + id + "/FFFFFF/" + size;
    }
}
