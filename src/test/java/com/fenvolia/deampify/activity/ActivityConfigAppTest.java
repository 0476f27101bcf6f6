/*
 * Drives Tasker's edit flow for the deAMPify action, choosing Disable on the screen, and checks
 * the JSON that Tasker saved for it: the blurb, the bundle's parameters and replace keys, the
 * relevant variables and the timeout.
 */
package com.fenvolia.deampify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import device.Device;
import device.StandIns;
import device.tasker.Tasker;

@RunWith(RobolectricTestRunner.class)
public class ActivityConfigAppTest {
    /** Tasker configures a new action: the option chosen on the screen comes back in the bundle. */
    @Test
    public void backReturnsTheChosenOptionWithTheBlurbTheBundleAndTheVariable() throws Exception {
        Device device = new Device();
        StandIns.install(device);
        // Deletes any saved result from an earlier run so that stale JSON can't satisfy the
        // assertions.
        new File("target/tasker/test-config.json").delete();

        // The taps open the deAMPify option and pick Disable; back returns the result to Tasker.
        JSONObject saved = new Tasker(device).edit("test-config", "com.twofortyfouram.locale.intent.action.EDIT_SETTING",
                new ArrayList<>(Arrays.asList("--tap", "deAMPify", "--tap", "Disable", "--back")));

        assertTrue(saved.getString("blurb"), saved.getString("blurb").contains("Disable"));
        JSONObject bundle = saved.getJSONObject("bundle");
        // Disable is stored as the string "2" under enableDeampify, inside the JSON held in
        // parameters.
        assertEquals("2", new JSONObject(bundle.getString("parameters")).getString("enableDeampify"));
        assertEquals("parameters", bundle.getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"));
        // The first relevant variable must be %daenabled followed by a newline.
        assertTrue(saved.getJSONArray("relevant").toString(), saved.getJSONArray("relevant").getString(0).startsWith("%daenabled\n"));
        assertEquals(60000, saved.getInt("timeout"));
    }
}
