/*
 * Checks ListPickerDialog.pickItem and PickerDialog.showDialog by tapping or cancelling the list
 * they show. pickItem returns only when the pick ends, so each call runs on its own worker thread.
 * shown then runs the main looper until the picker is up, and the future must yield the tapped
 * item's name, or null after a cancel or the negative button.
 */
package com.fenvolia.common.dialogs.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.AbsListView;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.functions.ThrowingFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Lets the main looper run until a picker dialog shows, and returns it. */
    private AlertDialog shown() throws InterruptedException {
        // Up to 200 rounds of 10 ms. Only a showing dialog with a list view counts, so other
        // dialogs are skipped.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(ResourceIds.Ids.listView) != null) return (AlertDialog) dialog;
            Thread.sleep(10);
        }
        throw new AssertionError("no picker showed");
    }

    private static void pick(AlertDialog dialog, int position) {
        AbsListView list = dialog.findViewById(ResourceIds.Ids.listView);
        // Clicks the row at that position with no view, which is enough for the list's click
        // handling.
        list.performItemClick(null, position, position);
    }

    @Test
    public void theListMapsThePickBackToItsItemAndACancelToNull() throws Exception {
        List<String> names = Arrays.asList("ann", "bob");
        // Each name becomes an item keyed "key-" plus the name; the last argument below maps a
        // name to the same key, so the picked item can be traced back to its name.
        ThrowingFunction<String, PickerItem> toItem = name -> new PickerItem("key-" + name, name.toUpperCase(), null);
        Callable<String> pickName = () -> ListPickerDialog.pickItem(activity, "Who", names, toItem, name -> "key-" + name);
        Future<String> choice = Executors.newSingleThreadExecutor().submit(pickName);
        pick(shown(), 1);
        // Row 1 is "bob".
        assertEquals("bob", choice.get(5, TimeUnit.SECONDS));

        choice = Executors.newSingleThreadExecutor().submit(pickName);
        // A cancel, once its listener has run on the main looper, yields null.
        shown().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(choice.get(5, TimeUnit.SECONDS));

        choice = Executors.newSingleThreadExecutor().submit(pickName);
        // The negative button also yields null.
        shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(choice.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void aMultiSelectListShowsAnItemWithoutText() throws Exception {
        PickerItemList items = new PickerItemList();
        // An item with null text must still be listed, and it is row 0.
        items.add(new PickerItem("blank", null, null));
        items.add(new PickerItem("bold", "<b>Bold</b>", null));
        List<PickerItem> picked = new ArrayList<>();
        // The final true is the multi-select choice, and ListPickerDialog::new builds the dialog;
        // each picked item is added to picked.
        PickerDialog.showDialog(activity, "Which", items, picked::add, ListPickerDialog::new, true);
        pick(shown(), 0);
        assertEquals("blank", picked.get(0).getKey());
    }
}
