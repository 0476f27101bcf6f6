/*
 * Holds picker items together with display settings: image size, text size and an optional text
 * colour, all read by PickerItemAdapter.
 */
package com.fenvolia.common.dialogs.picker;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.DisplayUtils;

import java.util.ArrayList;

public class PickerItemList extends ArrayList<PickerItem> {
    private Integer textColor;
    private int imageSize;
    private int textSize;

    @SuppressWarnings("unused")
    public PickerItemList() {
        this(null, null);
    }

    @SuppressWarnings("WeakerAccess")
    public PickerItemList(Integer imageSize, Integer textSize) {
        initSizes(imageSize, textSize);

    }

    /**
     * A missing image size defaults to 50 dp converted to pixels for the current display, and a
     * missing text size to 16, which the adapter applies as sp.
     */
    private void initSizes(Integer imageSize, Integer textSize) {
        this.imageSize = imageSize == null ? DisplayUtils.dipToPixels(CommonApplication.getInstance(), 50) : imageSize;
        this.textSize = textSize == null ? 16 : textSize;

    }

    public int getImageSize() {
        return imageSize;
    }


    /**
     * Null means the adapter leaves the text colour as the row layout defines it.
     */
    public Integer getTextColor() {
        return textColor;
    }


    public int getTextSize() {
        return textSize;
    }


}
