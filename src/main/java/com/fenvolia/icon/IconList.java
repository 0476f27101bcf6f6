/*
 * List of icon items filled at construction from the static fields of the class returned by
 * getIconClass, with each field's int value as the resource id and its name as the display name.
 * findByName searches it and falls back to a default item set by the two-argument constructor.
 */
package com.fenvolia.icon;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public abstract class IconList extends ArrayList<IconItem> {
    public IconList() {
        this(false);
    }

    /**
     * Passing true skips the scan. A static field whose value can't be read as an int makes getInt
     * throw and is skipped after its stack trace is printed; entries follow the order
     * getDeclaredFields returns.
     */
    public IconList(boolean empty) {
        if (!empty) {
            Class<?> iconClass = getIconClass();
            if (iconClass != null) {
                Field[] fields = iconClass.getDeclaredFields();
                String fieldName;
                int value;
                for (Field field : fields) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        try {
                            fieldName = field.getName();
                            value = field.getInt(null);
                            addIcon(value, fieldName);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void addIcon(Integer iconResId, String iconName) {
        add(new IconItem(iconResId, iconName));
    }

    public IconList(int defaultIconResId, String defaultIconName) {
        this();
        this.defaultResId = defaultIconResId;
        this.defaultName = defaultIconName;
    }

    public abstract Class<?> getIconClass();

    /**
     * The first name match wins. Null, empty or unmatched names get the default item, created anew
     * on each call, or null when no default name was given.
     */
    public IconItem findByName(String name) {
        if (name == null || name.equals(""))
            return getDefaultItem();
        else {
            for (IconItem iconItem : this) {
                if (iconItem.getName().equals(name)) {
                    return iconItem;
                }
            }
            return getDefaultItem();
        }
    }

    private IconItem getDefaultItem() {
        return (defaultName == null) ? null : new IconItem(defaultResId, defaultName);
    }

    private int defaultResId;

    private String defaultName;

}
