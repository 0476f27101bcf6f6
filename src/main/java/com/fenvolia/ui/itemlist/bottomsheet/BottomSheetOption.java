/*
 * One bottom-sheet entry: an icon resource, a title resource, and a callback meant to act on a
 * chosen item.
 */
package com.fenvolia.ui.itemlist.bottomsheet;

import com.fenvolia.common.functions.Callback;

public class BottomSheetOption<TItem> {
    private Integer iconRes;
    private int titleRes;
    private Callback<TItem> action;
    private boolean runInBackground;

    /**
     * Returns true for any item, null included.
     */
    public boolean accepts(TItem item) {
        return true;
    }

    public boolean isRunInBackground() {
        return runInBackground;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public Callback<TItem> getAction() {
        return action;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public BottomSheetOption(int iconRes, int titleRes, Callback<TItem> action) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.action = action;
    }
}
