/*
 * Tests logging by writing lines through DeampifySettings and ActivityLogTabs and waiting for
 * LogDatabase to hold them. It then drives ActivityLogTabs' category spinner, list and menu.
 * Writes and reads finish off the main thread, so waitFor pumps the main looper until the screen
 * and the database agree with a condition. LogDatabase keeps one instance in a static field;
 * @After closes it and clears that field for the next test.
 */
package com.fenvolia.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvolia.common.CollectionUtils;
import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.deampify.util.DeampifySettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActivityLogTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        // The next test has another application, so it opens its own database.
        LogDatabase.getInstance(app).close();
        // Clears the private static field by reflection, so that getInstance builds a new database
        // for the next application.
        ReflectionHelpers.setStaticField(LogDatabase.class, "instance", null);
    }

    @Test
    public void appLinesAreWrittenWhileLoggingIsOnAndSystemLinesWhileSystemLogsAreOn() throws Exception {
        // The lines that must not be written come first, so that a wrong one would be among the two.
        ActivityLogTabs.setLogsEnabled(app, false);
        // The test expects info lines only while logging is on, and alert lines only once system
        // logs are also on. Of the four lines, only b and c should be stored.
        DeampifySettings.logInfo("Couldn't deampify: logging off");
        ActivityLogTabs.setLogsEnabled(app, true);
        DeampifySettings.logAlert("Deampified a");
        DeampifySettings.logInfo("Couldn't deampify: b");
        SharedPrefs.putBooleanRes(app, R.string.config_system_logs, true);
        DeampifySettings.logAlert("Deampified c");
        waitFor(() -> LogDatabase.getInstance(app).getLogs().size() == 2);

        // Only the Deampify category is compared, as a set so that the order of writing doesn't
        // matter.
        LogList lines = new LogCategories(LogDatabase.getInstance(app).getLogs()).getLogs("Deampify");
        assertEquals(new HashSet<>(Arrays.asList("Couldn't deampify: b", "Deampified c")),
                new HashSet<>(CollectionUtils.map(lines, LogEntry::getMessage)));
    }

    @Test
    public void viewerListsLinesByCategoryClearsCopiesAndTurnsLoggingOff() throws Exception {
        // Waiting after each write makes the Licensing line the newer one, which the spinner's
        // order relies on.
        ActivityLogTabs.writeLog(app, "Couldn't deampify: no link", "Deampify");
        waitFor(() -> LogDatabase.getInstance(app).getLogs().size() == 1);
        ActivityLogTabs.writeLog(app, "Lite from In-App: true", "Licensing");
        waitFor(() -> LogDatabase.getInstance(app).getLogs().size() == 2);
        ActivityLogTabs activity = Robolectric.buildActivity(ActivityLogTabs.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner_log_categories);
        ListView list = activity.findViewById(R.id.listView_logs);
        // Two categories, one for each line.
        waitFor(() -> spinner.getCount() == 2);

        // The newest line's category comes first; picking the other one lists its line.
        assertEquals("Licensing", spinner.getItemAtPosition(0));
        // Position 1 is Deampify.
        spinner.setSelection(1);
        waitFor(() -> "Couldn't deampify: no link".equals(message(list)));

        // Copy asks first; its positive button puts the lines on the clipboard, each in the form
        // category, " - ", a middle part, " - ", message and newline.
        shadowOf(activity).clickMenuItem(R.id.config_copy);
        AlertDialog copy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        copy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("Deampify - ") && copied.contains(" - Couldn't deampify: no link\n"));

        // Once cleared, the spinner shows only "No Logs", is disabled, and the database is empty.
        shadowOf(activity).clickMenuItem(R.id.config_clear);
        waitFor(() -> "No Logs".equals(spinner.getItemAtPosition(0)));
        assertFalse(spinner.isEnabled());
        assertEquals(0, LogDatabase.getInstance(app).getLogs().size());

        shadowOf(activity).clickMenuItem(R.id.config_disable);
        assertFalse(ActivityLogTabs.isLogsEnabled(app));
    }

    private static String message(ListView list) {
        // Null until the list has rows; otherwise the text of the first row's message view.
        if (list.getChildCount() == 0)
            return null;
        return String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.textViewMessage)).getText());
    }

    /**
     * Runs the main looper's tasks one at a time while the default JobManager's threads work, until
     * the looper is idle and the condition holds; a screen that never settles fails too.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A wall-clock deadline of 10 seconds, checked on each pass.
        long end = System.currentTimeMillis() + 10000;
        // Stops only when both hold: no task is left to run and the condition is true.
        while (!looper.isIdle() || !condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // When idle but the condition is still false, it sleeps 10 ms for background threads,
            // then advances the paused looper's clock by 10 ms so that delayed posts become due.
            if (looper.isIdle()) {
                Thread.sleep(10);
                looper.idleFor(Duration.ofMillis(10));
            } else
                looper.runOneTask();
        }
    }
}
