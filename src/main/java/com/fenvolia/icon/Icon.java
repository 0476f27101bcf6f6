package com.fenvolia.icon;

/**
 * An icon named by the URL that ImageManager loads: a file, "app-icon:PACKAGE", an Android
 * resource or a web address.
 */
public class Icon {
    private String url;

    public Icon(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
