/*
 * Opens ActivityConfigApp with the edit-setting action and fills its preference list from Fields.
 * For each kind of field, the test taps the field, answers the dialogs that follow, replies to the
 * picker activity that was started with a scripted result, and reads the text the field ends up
 * holding. The order is always fill, tap, press or receiveResult, settle, then assert. settle has
 * to follow each reply because the pickers finish on their own threads and only post the text back
 * through the main looper.
 */
package com.fenvolia.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.dialogs.picker.PickerItem;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.IntentTaskerActionPluginDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.fenvolia.deampify.R;
import com.fenvolia.deampify.activity.ActivityConfigApp;
import com.fenvolia.deampify.intent.IntentApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The pickers of a plug-in's config screen fill the fields that ask for them. */
@RunWith(RobolectricTestRunner.class)
public class PickerFieldsTest {
    /** An action's input with fields that ask for a color, a file, a sound, a vibration pattern and an icon. */
    public static class Fields extends TaskerDynamicInput {
        /**
         * Each field is backed by a getter and setter pair. The getter's TaskerInput flags choose
         * the picker, and Order sets its place in the list.
         */
        private String color, file, sound, vibration, icon;

        public Fields(IntentTaskerActionPluginDynamic intent, TaskerDynamicInput root) {
            super(intent, root);
        }

        /**
         * HasColorTransparency is what makes a transparency dialog follow the color pick in the
         * first test.
         */
        @TaskerInput(Name = R.string.date_and_time, Description = R.string.date_and_time, Order = 1, IsColor = true, HasColorTransparency = true)
        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        @TaskerInput(Name = R.string.sound, Description = R.string.sound, Order = 2, IsFile = true, FileType = TaskerInput.FILE_TYPE_SOUND)
        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        @TaskerInput(Name = R.string.sound, Description = R.string.sound, Order = 3, IsSound = true)
        public String getSound() {
            return sound;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }

        @TaskerInput(Name = R.string.sound, Description = R.string.sound, Order = 4, IsVibration = true)
        public String getVibration() {
            return vibration;
        }

        public void setVibration(String vibration) {
            this.vibration = vibration;
        }

        /**
         * IsFileIpack puts a list of icon sources in front of the file picker, and the icon test
         * picks its first row.
         */
        @TaskerInput(Name = R.string.sound, Description = R.string.sound, Order = 5, IsFile = true, IsFileIpack = true, FileType = "image/*")
        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh screen opened with the
     * edit-setting action.
     */
    private final ActivityConfigApp screen = Robolectric.buildActivity(ActivityConfigApp.class,
            new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the pickers' work on their own threads, then lets the main looper run it. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms, about 1 s, with the looper run after each sleep so that work
        // posted from picker threads is carried out.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Finds the EditTextPreference row whose key is the given name, clicks it and returns it, so
     * the caller can read the text later written into it; fails if no row has that key.
     */
    private EditTextPreference tap(String key) {
        ListView fields = screen.getListView();
        ListAdapter adapter = fields.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof EditTextPreference && key.equals(((EditTextPreference) adapter.getItem(i)).getKey())) {
                fields.performItemClick(null, i, i);
                idle();
                return (EditTextPreference) adapter.getItem(i);
            }
        }
        throw new AssertionError("no field " + key);
    }

    /**
     * Clicks a button on the newest dialog and runs the click handlers it posts.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        ((ActivityConfigDynamic) screen).fillPreferences(new Fields(new IntentApp(screen), null));
        idle();
    }

    @Test
    public void theColorPickedWithItsTransparencyIsWrittenIntoItsField() throws Exception {
        fill();
        EditTextPreference color = tap("Color");
        // Confirming the first dialog starts the color-pick activity.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("org.openintents.action.PICK_COLOR", pick.getAction());
        // Replies with opaque red, 0xFFFF0000.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("org.openintents.extra.COLOR", 0xFFFF0000));
        settle();
        AlertDialog transparency = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) shadowOf(transparency).getView()).setProgress(50);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("#7FFF0000", color.getText());
    }

    @Test
    public void aColorPickCancelledComesBackAsNoColorAtOnce() throws Exception {
        // pickColorForResult returns only once the pick ends, so it runs on a worker thread; the
        // cancel reply must end it within the 5 s allowed below.
        Future<String> color = Executors.newSingleThreadExecutor().submit(() -> ColorPicker.pickColorForResult(screen, 60000, false));
        settle();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(color.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void theSoundBrowsedAndTheVibrationPatternAreWrittenIntoTheirFields() throws Exception {
        fill();
        EditTextPreference sound = tap("Sound");
        press(DialogInterface.BUTTON_POSITIVE);
        settle();
        press(DialogInterface.BUTTON_POSITIVE); // "Files", not the system sounds
        settle();
        Intent browse = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", browse.getType());
        // The field gets the path of the returned file URI, without its scheme.
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/bell.ogg")));
        settle();
        assertEquals("/sdcard/bell.ogg", sound.getText());

        EditTextPreference vibration = tap("Vibration");
        press(DialogInterface.BUTTON_POSITIVE);
        // The vibration field starts its pattern editor directly after the first dialog is
        // confirmed.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.fenvolia.common.ACTION_PICK_VIBRATION_PATTERN", edit.getAction());
        // The returned pattern string is written into the field exactly as given.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("com.fenvolia.common.EXTRA_PATTERN", "0,500,200,500"));
        settle();
        assertEquals("0,500,200,500", vibration.getText());
    }

    @Test
    public void theAppIconPickedIsWrittenIntoTheIconField() throws Exception {
        fill();
        EditTextPreference icon = tap("Icon");
        settle();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        sources.performItemClick(null, 0, 0); // App Icons
        settle();
        AbsListView apps = ShadowDialog.getLatestDialog().findViewById(ResourceIds.Ids.listView);
        // Clicks the row whose key is this app's own package name.
        for (int i = 0; i < apps.getAdapter().getCount(); i++)
            if (screen.getPackageName().equals(((PickerItem) apps.getAdapter().getItem(i)).getKey())) apps.performItemClick(null, i, i);
        settle();
        // The chosen app is stored as its package name after the "app-icon:" prefix.
        assertEquals("app-icon:" + screen.getPackageName(), icon.getText());
    }

    @Test
    public void theFilePickedIsWrittenIntoItsField() throws Exception {
        fill();
        EditTextPreference file = tap("File");
        press(DialogInterface.BUTTON_POSITIVE);
        Intent browse = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A plain file field browses with ACTION_GET_CONTENT and the field's file type.
        assertEquals(Intent.ACTION_GET_CONTENT, browse.getAction());
        assertEquals("audio/*", browse.getType());
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/ring.mp3")));
        settle();
        assertEquals("/sdcard/ring.mp3", file.getText());
    }
}
