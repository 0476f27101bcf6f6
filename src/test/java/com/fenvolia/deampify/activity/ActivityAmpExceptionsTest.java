/*
 * Drives ActivityAmpExceptions as a user would. add opens the add dialog from the menu, fills
 * name, condition and the regex switch, and confirms. Tapping the list's first row shows an action
 * dialog whose first action deletes it, and reopening the screen checks what was stored. Each step
 * idles the main looper so posted work finishes, and each RecyclerView is measured and laid out by
 * hand before its rows are read.
 */
package com.fenvolia.deampify.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvolia.deampify.R;
import com.fenvolia.deampify.exceptions.AmpExceptionDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityAmpExceptionsTest {
    @Test
    public void exceptionsAddedThroughTheDialogAreListedAndOneDeletedFromItsRowIsGone() {
        // Cleared so only the two exceptions added here are listed.
        AmpExceptionDB.getHelper().clear();
        ActivityAmpExceptions screen = open();
        add(screen, "News", "example.com", false);
        add(screen, "Blogs", "blog\\..*", true);
        RecyclerView list = list(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is News, the first one added.
        assertEquals("News", ((TextView) list.getChildAt(0).findViewById(R.id.textViewException)).getText().toString());

        list.getChildAt(0).performClick();
        // The row's tap shows a dialog whose device_menu list holds the actions; it also needs
        // laying out before it has children.
        RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.device_menu);
        layOut(actions);
        // The first action deletes the row, as the reopened list shows.
        actions.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A fresh screen shows what was stored, so the deletion is checked as saved.
        list = list(open());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Blogs", ((TextView) list.getChildAt(0).findViewById(R.id.textViewException)).getText().toString());
        // The regex switch was on for Blogs, so its row reads Regex.
        assertEquals("Regex", ((TextView) list.getChildAt(0).findViewById(R.id.textViewUsesRegex)).getText().toString());
    }

    private static ActivityAmpExceptions open() {
        ActivityAmpExceptions screen = Robolectric.buildActivity(ActivityAmpExceptions.class).setup().get();
        // Idled so work posted while the screen is set up finishes before it's read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void add(ActivityAmpExceptions screen, String name, String condition, boolean regex) {
        // config_add in the options menu opens the add dialog.
        shadowOf(screen).clickMenuItem(R.id.config_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextCondition)).setText(condition);
        ((Switch) dialog.findViewById(R.id.switchUseRegex)).setChecked(regex);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(ActivityAmpExceptions screen) {
        RecyclerView list = screen.findViewById(R.id.listViewFences);
        layOut(list);
        return list;
    }

    private static void layOut(RecyclerView list) {
        // Without measure and layout a RecyclerView has no child views and getChildAt returns
        // null; a 1080 by 1920 area fits the rows read here.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }
}
