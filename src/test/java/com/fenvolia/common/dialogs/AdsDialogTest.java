/*
 * Shows AdsDialog while WebServer answers its background request for the app list, with a request
 * handler that does nothing. The test runs the main looper until the header shows the loaded text,
 * then checks that the list holds three apps. Clicking the second row must start a VIEW intent for
 * that app's store page.
 */
package com.fenvolia.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.common.ResourceIds;

import device.web.WebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsDialogTest {
    /**
     * Installed afresh for each test instance and stopped after each test.
     */
    private final WebServer web = WebServer.install(line -> { });
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void stop() {
        web.stop();
    }

    @Test
    public void listsTheExampleAppsFromTheServerAndOpensTheChosenOnesStorePage() throws Exception {
        AdsDialog dialog = AdsDialog.showAds(activity, true, () -> { });
        TextView header = (TextView) dialog.findViewById(ResourceIds.Ids.textViewHeader);
        // Up to 200 rounds: run the main looper so posted UI updates land, then wait 50 ms, until
        // the loaded header text appears.
        for (int i = 0; i < 200 && !"Apps that work well with this one.".equals(header.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Apps that work well with this one.", header.getText().toString());
        ListView list = (ListView) dialog.findViewById(ResourceIds.Ids.listViewAds);
        assertEquals(3, list.getAdapter().getCount());

        View row = list.getAdapter().getView(1, null, list);
        // Position 1 is the second app, whose package appears in the store URL below.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", store.getDataString());
    }
}
