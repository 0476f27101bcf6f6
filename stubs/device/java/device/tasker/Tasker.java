package device.tasker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import org.robolectric.shadows.ShadowPackageManager;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import device.Device;

/**
 * Stand-in for Tasker, the host of the app's plug-in action and condition. It plays Tasker's part of
 * the plug-in protocol (Locale's intents and extras, Tasker's variable and completion extras): it
 * opens the plug-in's config screen and keeps what comes back in target/tasker/NAME.json, fires the
 * action or queries the condition with that bundle, and prints the result code, the variables that
 * come back and the error. It replaces no variables in the bundle before firing.
 *
 *   tasker action NAME [steps]   configure (or edit) the action NAME: EDIT_SETTING
 *   tasker condition NAME [steps]  the same for a condition: EDIT_CONDITION
 *   (-n PACKAGE/CLASS names the config screen where the app has several)
 *   (extras given with it, such as --esa net.dinglisch.android.tasker.RELEVANT_VARIABLES %a,%b, go to the screen)
 *   tasker fire NAME             FIRE_SETTING, waiting for the completion intent when the action asked for a timeout
 *   tasker query NAME            QUERY_CONDITION
 *
 * Installed on the device (install), it is Tasker's app net.dinglisch.android.taskerm: its main screen,
 * which the app may open, and its receivers of the app's task intents (ACTION_TASK, such as the one
 * that sets global variables) and event triggers (REQUEST_QUERY), each printed as it arrives.
 */
public class Tasker {
    public static final String USAGE = ", tasker action|condition NAME [steps], tasker fire|query NAME";
    static final String LOCALE = "com.twofortyfouram.locale.intent.";
    static final String TASKER = "net.dinglisch.android.tasker.";
    static final String EXTRA_BUNDLE = LOCALE + "extra.BUNDLE";
    static final String EXTRA_BLURB = LOCALE + "extra.BLURB";
    static final String EXTRA_VARIABLES = TASKER + "extras.VARIABLES";
    static final String EXTRA_RELEVANT_VARIABLES = TASKER + "RELEVANT_VARIABLES";
    static final String EXTRA_REQUESTED_TIMEOUT = TASKER + "extras.REQUESTED_TIMEOUT";
    static final String EXTRA_COMPLETION_INTENT = TASKER + "extras.COMPLETION_INTENT";
    static final String EXTRA_RESULT_CODE = TASKER + "extras.RESULT_CODE";
    static final String EXTRA_HINTS = TASKER + "extras.HINTS";
    static final String HINT_TIMEOUT = TASKER + "hints.TIMEOUT";
    static final String ACTION_COMPLETE = "device.tasker.ACTION_COMPLETE";
    static final File DIR = new File("target/tasker");
    public static final String PACKAGE = "net.dinglisch.android.taskerm";
    static final String ACTION_TASK = TASKER + "ACTION_TASK";
    static final String REQUEST_QUERY = LOCALE + "action.REQUEST_QUERY";

    private final Device device;
    private final Application app;
    /** The config screen that -n names, where the app has several for the action. */
    private ComponentName screen;
    /** The extras given with the command (such as the relevant variables), which Tasker hands the config screen. */
    private Bundle extras;

    public Tasker(Device device) {
        this.device = device;
        this.app = device.app();
    }

    public boolean command(Intent intent, List<String> args) throws Exception {
        screen = intent.getComponent();
        extras = intent.getExtras();
        return command(args);
    }

    /** Puts Tasker on the device: its package, main screen and receivers. */
    public static void install(final Device device) {
        Application app = device.app();
        ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".Tasker"), receiver = new ComponentName(PACKAGE, PACKAGE + ".Receiver");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        packages.addReceiverIfNotPresent(receiver);
        IntentFilter tasks = new IntentFilter(ACTION_TASK);
        tasks.addDataScheme("id");
        packages.addIntentFilterForReceiver(receiver, tasks);
        packages.addIntentFilterForReceiver(receiver, new IntentFilter(REQUEST_QUERY));
        BroadcastReceiver received = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = new Bundle(intent.getExtras());
                extras.remove("version_number");
                device.say("tasker: got " + (intent.getAction().equals(ACTION_TASK) ? "task " + intent.getStringExtra("task_name") : "REQUEST_QUERY")
                        + ": " + Device.describe(extras));
            }
        };
        app.registerReceiver(received, tasks, Context.RECEIVER_EXPORTED);
        app.registerReceiver(received, new IntentFilter(REQUEST_QUERY), Context.RECEIVER_EXPORTED);
    }

    /** The app opened one of Tasker's screens. */
    public static boolean opened(Device device, ComponentName component) {
        if (component == null || !component.getPackageName().equals(PACKAGE)) return false;
        device.say("tasker: its screen " + component.getShortClassName() + " opens");
        return true;
    }

    /** args: the sub-command, the name, then the user's steps. */
    public boolean command(List<String> args) throws Exception {
        if (args.size() < 2) return false;
        String verb = args.remove(0), name = args.remove(0);
        switch (verb) {
            case "action": edit(name, LOCALE + "action.EDIT_SETTING", args); return true;
            case "condition": edit(name, LOCALE + "action.EDIT_CONDITION", args); return true;
            case "fire": fire(name); return true;
            case "query": query(name); return true;
            default: return false;
        }
    }

    /** Opens the plug-in's config screen, with the saved bundle when NAME exists; keeps what it returns. */
    public JSONObject edit(String name, String action, List<String> steps) throws Exception {
        Intent edit = new Intent(action).setPackage(app.getPackageName());
        if (screen != null) edit.setComponent(screen);
        else {
            // Tasker lists the plug-ins' screens (their filters have no default category) and opens one by name.
            List<ResolveInfo> screens = app.getPackageManager().queryIntentActivities(edit, 0);
            if (!screens.isEmpty()) edit.setClassName(app.getPackageName(), screens.get(0).activityInfo.name);
        }
        JSONObject saved = load(name);
        if (extras != null) edit.putExtras(extras);
        if (saved != null) edit.putExtra(EXTRA_BUNDLE, toBundle(saved.getJSONObject("bundle"))).putExtra(EXTRA_BLURB, saved.optString("blurb"));
        device.say("tasker: edit " + name + ": " + Device.describe(edit));
        Activity opened = device.startActivity(edit);
        if (opened == null) return null;
        device.settle();
        device.report();
        device.steps(steps);
        if (!opened.isFinishing() || shadowOf(opened).getResultCode() != Activity.RESULT_OK) {
            device.say("tasker: " + name + " not saved: the screen didn't return RESULT_OK");
            return null;
        }
        Intent result = shadowOf(opened).getResultIntent();
        JSONObject kept = new JSONObject()
                .put("blurb", result.getStringExtra(EXTRA_BLURB))
                .put("bundle", toJson(result.getBundleExtra(EXTRA_BUNDLE)))
                // The timeout is the action's own once it exists: the plug-in's request sets it when it is new.
                .put("timeout", saved != null ? saved.optInt("timeout") : result.getIntExtra(EXTRA_REQUESTED_TIMEOUT, 0))
                .put("relevant", new JSONArray(Arrays.asList(orEmpty(result.getStringArrayExtra(EXTRA_RELEVANT_VARIABLES)))));
        DIR.mkdirs();
        Files.write(file(name).toPath(), kept.toString(2).getBytes(StandardCharsets.UTF_8));
        device.say("tasker: saved " + name + " in " + file(name) + ": " + kept);
        return kept;
    }

    /** FIRE_SETTING with the saved bundle; returns the completion's result code and variables, or null. */
    public Bundle fire(String name) throws Exception {
        JSONObject saved = mustLoad(name);
        int timeout = saved.optInt("timeout");
        Intent fire = toReceiver(new Intent(LOCALE + "action.FIRE_SETTING").putExtra(EXTRA_BUNDLE, toBundle(saved.getJSONObject("bundle"))));
        final Bundle[] completion = new Bundle[1];
        BroadcastReceiver completed = null;
        if (timeout > 0) {
            Bundle hints = new Bundle();
            hints.putInt(HINT_TIMEOUT, timeout);
            fire.putExtra(EXTRA_HINTS, hints).putExtra(EXTRA_COMPLETION_INTENT, new Intent(ACTION_COMPLETE).putExtra("name", name).toUri(Intent.URI_INTENT_SCHEME));
            completed = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    completion[0] = intent.getExtras();
                }
            };
            app.registerReceiver(completed, new IntentFilter(ACTION_COMPLETE), Context.RECEIVER_EXPORTED);
        }
        device.say("tasker: fire " + name + ": " + Device.describe(fire));
        ordered(fire, "fire " + name);
        if (timeout <= 0) {
            device.say("tasker: " + name + " asked for no timeout: Tasker doesn't wait for it to finish");
            return null;
        }
        long end = System.currentTimeMillis() + timeout;
        while (completion[0] == null && System.currentTimeMillis() < end) device.settle();
        app.unregisterReceiver(completed);
        if (completion[0] == null) {
            device.say("tasker: " + name + " timed out after " + timeout + " ms");
            return null;
        }
        int code = completion[0].getInt(EXTRA_RESULT_CODE);
        Bundle variables = completion[0].getBundle(EXTRA_VARIABLES);
        device.say("tasker: " + name + " finished: result code " + code + " (" + settingResult(code) + "), variables " + Device.describe(variables)
                + (code != Activity.RESULT_OK && variables != null && variables.getString("%errmsg") != null ? ", error: " + variables.getString("%errmsg") : ""));
        return completion[0];
    }

    /** QUERY_CONDITION with the saved bundle; returns the result code. */
    public int query(String name) throws Exception {
        JSONObject saved = mustLoad(name);
        Intent query = toReceiver(new Intent(LOCALE + "action.QUERY_CONDITION").putExtra(EXTRA_BUNDLE, toBundle(saved.getJSONObject("bundle"))));
        device.say("tasker: query " + name + ": " + Device.describe(query));
        return ordered(query, "query " + name);
    }

    /** Sends the ordered broadcast and prints its result code, as Tasker reads it, and the variables. */
    private int ordered(Intent intent, final String what) throws InterruptedException {
        final int[] code = {Integer.MIN_VALUE};
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                code[0] = getResultCode();
                Bundle extras = getResultExtras(false);
                device.say("tasker: " + what + ": result code " + code[0] + " (" + (what.startsWith("query") ? conditionResult(code[0]) : settingResult(code[0]))
                        + "), variables " + Device.describe(extras == null ? null : extras.getBundle(EXTRA_VARIABLES)));
            }
        }, null, Integer.MIN_VALUE, null, null);
        device.settle();
        return code[0];
    }

    /** Tasker sends the plug-in's broadcasts to its receiver by name. */
    private Intent toReceiver(Intent intent) {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(new Intent(intent.getAction()).setPackage(app.getPackageName()), 0);
        if (receivers.isEmpty()) throw new IllegalStateException("the app declares no receiver of " + intent.getAction());
        return intent.setClassName(app.getPackageName(), receivers.get(0).activityInfo.name);
    }

    static String settingResult(int code) {
        return code == Activity.RESULT_OK ? "ok" : code == 3 ? "pending" : code == Integer.MIN_VALUE ? "no answer" : "failed";
    }

    static String conditionResult(int code) {
        return code == 16 ? "satisfied" : code == 17 ? "unsatisfied" : "unknown";
    }

    static File file(String name) {
        return new File(DIR, name + ".json");
    }

    static JSONObject load(String name) throws Exception {
        File file = file(name);
        return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
    }

    private static JSONObject mustLoad(String name) throws Exception {
        JSONObject saved = load(name);
        if (saved == null) throw new IllegalArgumentException("no saved action or condition " + name + ": configure it first (tasker action|condition " + name + ")");
        return saved;
    }

    private static String[] orEmpty(String[] values) {
        return values == null ? new String[0] : values;
    }

    /** The bundle's strings, booleans, ints and string arrays, which is what a plug-in's bundle holds. */
    static JSONObject toJson(Bundle bundle) throws Exception {
        JSONObject json = new JSONObject();
        if (bundle == null) return json;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            json.put(key, value instanceof String[] ? new JSONArray(Arrays.asList((String[]) value)) : value == null ? JSONObject.NULL : value);
        }
        return json;
    }

    static Bundle toBundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                String[] strings = new String[array.length()];
                for (int i = 0; i < strings.length; i++) strings[i] = array.getString(i);
                bundle.putStringArray(key, strings);
            } else bundle.putString(key, value == JSONObject.NULL ? null : value.toString());
        }
        return bundle;
    }
}
