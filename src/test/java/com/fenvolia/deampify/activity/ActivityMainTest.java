package com.fenvolia.deampify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.fenvolia.deampify.R;
import com.fenvolia.deampify.util.DeampifySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PreferenceFragment settings;

    @Before
    public void setUp() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theSwitchesStoreTheSettingsAndTurnActivityAmpOnAndOff() {
        ComponentName activityAmp = new ComponentName(app, ActivityAmp.class);
        tap(app.getString(R.string.deampify_enabled));
        assertFalse(DeampifySettings.getEnabledSetting());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(activityAmp));
        tap(app.getString(R.string.deampify_enabled));
        assertTrue(DeampifySettings.getEnabledSetting());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(activityAmp));

        tap(app.getString(R.string.white_list));
        assertTrue(DeampifySettings.isWhiteListed());
        tap(app.getString(R.string.deampify_enabled_wifi));
        assertTrue(DeampifySettings.isEnabledOnWifi());
    }

    @Test
    public void itsEntriesOpenTheExceptionsAndTheLogs() {
        tap(app.getString(R.string.amp_exceptions));
        assertEquals(ActivityAmpExceptions.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(app.getString(R.string.view_logs));
        assertEquals("com.fenvolia.log.ActivityLogTabs", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the row of the preference with that title, as the screen's list does. */
    private void tap(String title) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (title.equals(String.valueOf(((Preference) list.getAdapter().getItem(position)).getTitle()))) {
                list.performItemClick(null, position, position);
                return;
            }
        }
        throw new AssertionError("no preference " + title);
    }
}
