/*
 * Typed list of bottom-sheet options for one item type, as handed to BottomSheetAdapter.
 */
package com.fenvolia.ui.itemlist.bottomsheet;

import java.util.ArrayList;
import java.util.Collection;

public class OptionList<TItem> extends ArrayList<BottomSheetOption<TItem>> {
    public OptionList() {
    }

    public OptionList(Collection<? extends BottomSheetOption<TItem>> collection) {
        super(collection);
    }
}
