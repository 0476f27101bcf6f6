/*
 * Hosts a single CustomPreference in a bare PreferenceActivity. The test clicks its row to open
 * the picker, picks the second system icon, and checks both the value stored under its key in the
 * default shared preferences and the summary shown.
 */
package com.fenvolia.icon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.fenvolia.common.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomPreferenceTest {
    /**
     * An empty concrete screen for Robolectric to build; the test supplies the preferences.
     */
    public static class Screen extends PreferenceActivity {
    }

    @Test
    public void theIconPickedFromTheSystemIconsIsKept() {
        PreferenceActivity activity = Robolectric.buildActivity(Screen.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        CustomPreference preference = new CustomPreference(activity, null);
        // The pick is stored under this key in the default shared preferences, which is where the
        // last assertion reads it.
        preference.setKey("icon");
        screen.addPreference(preference);
        activity.setPreferenceScreen(screen);
        // Runs the posted binding work so that the summary is filled in before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing picked, the summary shows ic_launcher.
        assertEquals("Icon: ic_launcher", preference.getSummary().toString());

        ListView preferences = activity.getListView();
        // Position 0 is the only row, the custom preference, and clicking it opens its picker
        // dialog.
        preferences.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView icons = ShadowDialog.getLatestDialog().findViewById(ResourceIds.Ids.listViewSystemIcons);
        // The item is read before the click so that its name can be compared with what is stored.
        IconItem second = (IconItem) icons.getAdapter().getItem(1);
        // The clicked view is built from the adapter, so the listener gets a real row for position
        // 1.
        icons.performItemClick(icons.getAdapter().getView(1, null, icons), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(second.getName(), PreferenceManager.getDefaultSharedPreferences(activity).getString("icon", null));
        assertEquals("Icon: " + second.getName(), preference.getSummary().toString());
    }
}
