package device.pickers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import device.Device;

/**
 * Stand-in for the device's pickers that are other apps: a file browser (GET_CONTENT, any type)
 * and the OpenIntents color picker (org.openintents.action.PICK_COLOR). The one that the app opens
 * waits for the user's pick, the start's step "--pick VALUE", and answers the app's request with
 * it: the file browser a file's path (as a file: URI) or a URI, the color picker a color #RRGGBB.
 */
public class PickerApps {
    public static final ComponentName FILES = new ComponentName("device.files", "device.files.Browse");
    public static final ComponentName COLORS = new ComponentName("org.openintents.colorpicker", "org.openintents.colorpicker.ColorPickerActivity");
    static final String PICK_COLOR = "org.openintents.action.PICK_COLOR";
    private static Intent asked;

    /** Registers both pickers in the device's package manager. */
    public static void install(Application app) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        IntentFilter files = new IntentFilter(Intent.ACTION_GET_CONTENT);
        files.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            files.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        IntentFilter colors = new IntentFilter(PICK_COLOR);
        colors.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(FILES);
        packages.addIntentFilterForActivity(FILES, files);
        packages.addActivityIfNotPresent(COLORS);
        packages.addIntentFilterForActivity(COLORS, colors);
        asked = null;
    }

    /** The app opened one of the pickers: it waits for the user's pick. */
    public static boolean opened(Device device, ComponentName component, Intent intent) {
        if (!FILES.equals(component) && !COLORS.equals(component)) return false;
        asked = intent;
        device.say("  it waits for the user's --pick");
        return true;
    }

    /** The user's pick: the open picker gives it to the app's newest activity, which asked for it. */
    public static void pick(Device device, String value) {
        if (asked == null) throw new IllegalStateException("no picker is open to --pick " + value);
        Intent result = new Intent();
        if (PICK_COLOR.equals(asked.getAction())) result.putExtra("org.openintents.extra.COLOR", Color.parseColor(value));
        else result.setData(value.startsWith("/") ? Uri.fromFile(new File(value)) : Uri.parse(value));
        device.say("pick " + value);
        Activity requester = device.activities().get(0);
        Intent request = asked;
        asked = null;
        shadowOf(requester).receiveResult(request, Activity.RESULT_OK, result);
    }
}
