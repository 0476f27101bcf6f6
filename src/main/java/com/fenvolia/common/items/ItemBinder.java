package com.fenvolia.common.items;

import android.widget.ImageView;

/**
 * An item's view that shows an image, so a picture loaded later can be put into it.
 */
public interface ItemBinder {
    ImageView getImageView();
}
