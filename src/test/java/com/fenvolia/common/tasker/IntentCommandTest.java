/*
 * Tests the command condition end to end. configure builds the condition bundle through
 * CommandPreferenceFragment, opened with the edit-condition action. command pushes a command text
 * through StandIns.autoApps. query sends the query-condition broadcast to the app's query receiver
 * and collects its result code and variables. setUp installs StandIns on the Device before any
 * command is sent, and each test configures first, then sends commands, then queries, so the
 * answer depends on the commands already received.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;
import device.StandIns;

/**
 * The command condition, configured on its screen, queried as Tasker queries it after AutoApps's
 * commands (the stand-in sends them).
 */
@RunWith(RobolectricTestRunner.class)
public class IntentCommandTest {
    /**
     * Prefix shared by the plugin protocol's action and extra names; every action and extra below
     * is built by appending to it.
     */
    private static final String LOCALE = "com.twofortyfouram.locale.intent.";
    private Device device;
    private Application app;

    @Before
    public void setUp() {
        device = new Device();
        app = device.app();
        StandIns.install(device);
    }

    /** The condition's bundle, as its config screen returns it to Tasker. */
    private Bundle configure(String filter, String checked) {
        // Opened with the edit-condition action, as Tasker opens it; setup() drives it through its
        // lifecycle so its preferences exist before they are looked up.
        CommandPreferenceFragment screen = Robolectric.buildActivity(CommandPreferenceFragment.class, new Intent(LOCALE + "action.EDIT_CONDITION")).setup().get();
        ((EditTextPreference) screen.findPreference("config_Command")).setText(filter);
        ((CheckBoxPreference) screen.findPreference(checked)).setChecked(true);
        // finishWithTaskerIntent sets the activity result, so it must run before the result code
        // and bundle are read back from the shadow.
        screen.finishWithTaskerIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getBundleExtra(LOCALE + "extra.BUNDLE");
    }

    private void command(String text) throws Exception {
        StandIns.autoApps.command(new ArrayList<>(Arrays.asList("command", text)));
    }

    /** Tasker's query with the bundle: the result code, then the variables. */
    private List<Object> query(Bundle bundle, Bundle passThrough) throws Exception {
        final List<Object> result = new ArrayList<>();
        // Addressed by class name to the query receiver, so that receiver alone gets the query.
        Intent query = new Intent(LOCALE + "action.QUERY_CONDITION").setClassName(app, "com.fenvolia.deampify.broadcastreceiver.BroadcastReceiverQuery")
                .putExtra(LOCALE + "extra.BUNDLE", bundle);
        // Pass-through data is attached only when given; in the third test, the query without it
        // answers from the later command.
        if (passThrough != null) query.putExtra("net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA", passThrough);
        // The final receiver runs after the query receiver, so getResultCode and getResultExtras
        // see what that receiver set; getResultExtras(true) gives an empty bundle instead of null
        // when none was set.
        app.sendOrderedBroadcast(query, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = getResultExtras(true);
                result.add(getResultCode());
                result.add(extras.getBundle("net.dinglisch.android.tasker.extras.VARIABLES"));
            }
        }, null, 0, null, null);
        // Settled before returning so the ordered broadcast has been delivered and result is
        // filled.
        device.settle();
        return result;
    }

    @Test
    public void theConditionMatchesTheCommandThatItIsConfiguredForAndNotAnother() throws Exception {
        // In case-insensitive mode, "Lights On" matches "lights on" but not "lights off".
        Bundle condition = configure("Lights On", "config_CommandCaseInsensitive");
        command("lights on");
        assertEquals(TaskerPlugin.RESULT_CONDITION_SATISFIED, query(condition, null).get(0));
        command("lights off");
        assertEquals(TaskerPlugin.RESULT_CONDITION_UNSATISFIED, query(condition, null).get(0));
    }

    @Test
    public void aRegexFilterFillsItsGroupsIntoTheVariables() throws Exception {
        // The named group room captures "kitchen" from "lights kitchen" and comes back as the
        // variable %room.
        Bundle condition = configure("lights (?<room>\\w+)", "config_CommandRegex");
        command("lights kitchen");
        Bundle variables = (Bundle) query(condition, null).get(1);
        assertEquals("kitchen", variables.getString("%room"));
    }

    @Test
    public void theQueryThatACommandAskedForFindsThatCommand() throws Exception {
        Bundle condition = configure("lights on", "config_CommandExact");
        final List<Intent> requests = new ArrayList<>();
        // Records the request-query broadcasts the app sends as commands arrive.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requests.add(intent);
            }
        }, new android.content.IntentFilter(LOCALE + "action.REQUEST_QUERY"), Context.RECEIVER_EXPORTED);
        command("lights on");
        command("lights off");
        // Each of the two commands gives one request, whether it matches or not.
        assertEquals(2, requests.size());
        assertEquals(CommandPreferenceFragment.class.getName(), requests.get(0).getStringExtra(LOCALE + "extra.ACTIVITY"));
        // The first request's pass-through data points at the "lights on" command, so querying
        // with it is satisfied although "lights off" came later; without it the query is
        // unsatisfied.
        Bundle first = TaskerPlugin.Event.retrievePassThroughData(requests.get(0));
        assertEquals(TaskerPlugin.RESULT_CONDITION_SATISFIED, query(condition, first).get(0));
        assertEquals(TaskerPlugin.RESULT_CONDITION_UNSATISFIED, query(condition, null).get(0));
    }

    @Test
    public void aTagPickedOverABackwardSelectionReplacesIt() {
        // With "abc" and a selection from 3 back to 1, the tag replaces "bc", giving "a%text".
        assertEquals("a%text", TaskerPreferenceActivity.appendTag("%text", "abc", 3, 1));
    }
}
