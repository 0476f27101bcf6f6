/*
 * Models one selectable entry: a key that matches the choice back to a source item, a description
 * shown as plain or HTML text, and an icon held as a bitmap or a path. The path is normalised when
 * set, and android.resource paths are decoded into a bitmap at once. Formatted text and icons are
 * cached lazily, and loadIcon is a hook for subclasses.
 */
package com.fenvolia.common.dialogs.picker;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.Html;
import android.widget.ImageView;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.Util;
import com.fenvolia.common.web.ImageManager;
import com.squareup.picasso.Picasso;

public class PickerItem {
    private String description;
    private Bitmap icon;
    private String iconPath;
    private CharSequence formattedText;
    private String key;

    @SuppressWarnings("WeakerAccess")
    public PickerItem(){}

    public PickerItem(String key, String description, String iconPath) {
        this.key = key;
        this.description = description;
        setIconPath(iconPath);
    }

    public String getIconPath() {
        return iconPath;
    }

    @SuppressWarnings("SameParameterValue")
    public PickerItem setIconPath(String iconPath) {
        if (iconPath != null) {
            if (iconPath.startsWith("/"))
                iconPath = "file://" + iconPath;
            else if (iconPath.startsWith("android.resource://")) {
                try {
                    icon = ImageManager.getAndroidResourceBitmap(CommonApplication.getInstance(), iconPath);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Util.handleException(CommonApplication.getInstance(), e);
                }
            }
        }
        this.iconPath = iconPath;
        return this;
    }

    public PickerItem bindIcon(ImageView imageView, int imageSize, Picasso picasso) {
        ImageManager.setImageOnView(imageView, getIcon(), getIconPath(), imageSize);
        return this;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Computed once and cached, so the useHtml flag of the first call decides the result for every
     * later call. A null description stays null and is worked out again on each call.
     */
    public CharSequence getFormattedText(boolean useHtml) {
        if (formattedText == null) {
            if (!useHtml || getDescription() == null)
                formattedText = getDescription();
            else {
                formattedText = Html.fromHtml(getDescription());
            }
        }
        return formattedText;
    }

    /**
     * Calls loadIcon only while no bitmap is held; if loadIcon returns null, it is asked again
     * next time.
     */
    public Bitmap getIcon() {
        if (icon == null)
            icon = loadIcon();
        return icon;
    }

    @SuppressWarnings("WeakerAccess")
    protected Bitmap loadIcon() {
        return null;
    }

    public String getKey() {
        return key;
    }
}
