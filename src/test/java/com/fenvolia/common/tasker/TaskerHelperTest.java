/*
 * Tests TaskerHelper and TaskerIntentBase against Robolectric's shadow application, which records
 * broadcasts and started activities. Global variables go out as one task broadcast only once
 * Tasker.install has run. openTasker either starts Tasker or offers to install it. Request-query
 * broadcasts carry pass-through data and a message id. Smaller tests cover replace keys, int
 * defaults, regex groups and calendar variables.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import com.fenvolia.deampify.activity.ActivityConfigCondition;

import device.Device;
import device.tasker.Tasker;

@RunWith(RobolectricTestRunner.class)
public class TaskerHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> tasks() {
        // Every broadcast sent so far is returned; those that aren't task broadcasts are removed.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        sent.removeIf(intent -> !"net.dinglisch.android.tasker.ACTION_TASK".equals(intent.getAction()));
        return sent;
    }

    @Test
    public void sendsGlobalVariablesToTasker() {
        HashMap<String, String> vars = new HashMap<>();
        vars.put("name", "Ann");
        // The null value is sent as an empty string, as the %empty check shows, and the entry with
        // an empty name is not sent at all.
        vars.put("empty", null);
        vars.put("", "skipped");
        TaskerHelper.sendGlobalVars(app, vars);
        assertTrue("nothing goes out while Tasker isn't installed", tasks().isEmpty());

        Tasker.install(new Device());
        TaskerHelper.sendGlobalVars(app, vars);
        List<Intent> sent = tasks();
        // Two usable variables give one task with two actions; the empty-named entry would have
        // been action3.
        assertEquals(1, sent.size());
        Bundle first = sent.get(0).getBundleExtra("action1"), second = sent.get(0).getBundleExtra("action2");
        assertNull(sent.get(0).getBundleExtra("action3"));
        // HashMap iteration order isn't fixed, so each action's name and value are gathered into a
        // map instead of checked by position.
        HashMap<String, String> set = new HashMap<>();
        for (Bundle action : new Bundle[]{first, second}) {
            assertEquals(547, action.getInt("action"));
            // arg:1 holds the variable name with a % prefix, arg:2 its value.
            set.put(action.getString("arg:1"), action.getString("arg:2"));
        }
        assertEquals("Ann", set.get("%name"));
        assertEquals("", set.get("%empty"));
    }

    @Test
    public void opensTaskerOrOffersToInstallIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // checkActivities(true) makes starting an activity fail when nothing resolves it, so with
        // Tasker absent openTasker shows its install offer instead.
        shadowOf(app).checkActivities(true);
        TaskerHelper.openTasker(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Turned off so the store intent from the positive button starts even though nothing
        // resolves it.
        shadowOf(app).checkActivities(false);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=net.dinglisch.android.taskerm", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once Tasker is installed, openTasker starts its activity and shows no second dialog.
        Tasker.install(new Device());
        shadowOf(app).checkActivities(true);
        TaskerHelper.openTasker(activity);
        assertEquals(Tasker.PACKAGE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(ShadowDialog.getShownDialogs().size() > 1);
    }

    @Test
    public void triggersTheEventWithItsDataAndAMessageId() {
        Bundle vars = new Bundle();
        vars.putString("%url", "https://example.com/");
        // RequestQuery attaches the given variables as pass-through data, and RequestQuerySetOk
        // attaches a message id and returns it.
        TaskerIntentBase.RequestQuery(app, ActivityConfigCondition.class, vars);
        int id = TaskerIntentBase.RequestQuerySetOk(app, ActivityConfigCondition.class);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        for (Intent query : sent) {
            assertEquals("com.twofortyfouram.locale.intent.action.REQUEST_QUERY", query.getAction());
            assertEquals(ActivityConfigCondition.class.getName(), query.getStringExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY"));
        }
        Bundle data = sent.get(0).getBundleExtra("net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA");
        assertEquals("https://example.com/", data.getString("%url"));
        Bundle second = sent.get(1).getBundleExtra("net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA");
        assertEquals(id, second.getInt("net.dinglisch.android.tasker.MESSAGE_ID"));
        // The first request doesn't carry the id returned for the second.
        assertFalse(data.getInt("net.dinglisch.android.tasker.MESSAGE_ID") == id);
    }

    @Test
    public void aStringSetWithReplacementIsListedForTaskerToReplace() {
        IntentCommand command = new IntentCommand(app);
        // The third argument true marks %text for Tasker to replace, so the key note appears in
        // the replace-keys string.
        command.setTaskerValue("note", "%text", true);
        String keys = command.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE").getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS");
        assertTrue(String.valueOf(keys), String.valueOf(keys).contains("note"));
    }

    @Test
    public void anIntMissingFromTheBundleGetsTheDefault() {
        Intent intent = new Intent().putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", new Bundle());
        // count is absent from the bundle, so the default -1 comes back.
        assertEquals(-1, (int) TaskerIntentBase.getTaskerValue(intent, "count", -1));
    }

    @Test
    public void aPropertyRegexWithoutAGroupLeavesTheValue() {
        // The regex has no capture group, so the whole input comes back, not the match.
        assertEquals("x id=42", TaskerIntentBase.getFirstGroup("id=\\d+", "x id=42"));
    }

    @Test
    public void anAfternoonTimeGivesTheHourOfTheDay() {
        Calendar calendar = Calendar.getInstance();
        // Set to 14:05; evhour is the prefix ev plus hour, on the 24-hour clock, so it reads 14,
        // not 2.
        calendar.set(2024, Calendar.MAY, 2, 14, 5);
        HashMap<String, String> vars = new HashMap<>();
        TaskerIntentBase.addCalendarVariable(vars, "ev", calendar, 0, null);
        assertEquals("14", vars.get("evhour"));
    }
}
