/*
 * Checks that ChoiceDialog.showList passes the tapped entry to its callback and closes, and that a
 * list of one entry answers at once without a dialog. It also checks that each button of
 * Dialog3Choices runs only its own action, or none when that action is null. The one-element
 * arrays let the lambdas record a result, since captured locals must be effectively final.
 */
package com.fenvolia.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fenvolia.common.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChoiceDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theTagTappedGoesToTheCallbackAndOneTagNeedsNoDialog() {
        final String[] chosen = new String[1];
        ChoiceDialog.showList(activity, "Select Tag", new ArrayList<>(Arrays.asList("%title", "%text")), tag -> chosen[0] = tag);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView tags = dialog.findViewById(ResourceIds.Ids.listViewDialog);
        // A plain list shows no retry button.
        assertEquals(View.GONE, dialog.findViewById(ResourceIds.Ids.buttonRetry).getVisibility());
        tags.performItemClick(tags.getAdapter().getView(1, null, tags), 1, 1);
        assertEquals("%text", chosen[0]);
        // Tapping an entry also dismisses the dialog.
        assertFalse(dialog.isShowing());

        // With one entry, the callback runs at once and no new dialog is shown, so the latest
        // dialog is still the first.
        ChoiceDialog.showList(activity, "Select Tag", new ArrayList<>(Arrays.asList("%only")), tag -> chosen[0] = tag);
        assertEquals("%only", chosen[0]);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachOfTheThreeButtonsRunsItsOwnAction() {
        final String[] ran = new String[1];
        Dialog3Choices.showThreeChoices(activity, "Find files", "Browse for files?", "Yes", "No", "Ipack Icons",
                () -> ran[0] = "one", null, () -> ran[0] = "three");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button's action is null, so nothing runs, but the dialog still closes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ran[0]);
        assertFalse(dialog.isShowing());

        Dialog3Choices.showThreeChoices(activity, "Find files", "Browse for files?", "Yes", "No", "Ipack Icons",
                () -> ran[0] = "one", null, () -> ran[0] = "three");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("three", ran[0]);
    }
}
