package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import device.pickers.PickerApps;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start: the device's part. Robolectric creates the application from the manifest; Device then
 * delivers the intent (or, joined by --then, the intents) that its arguments name (read from
 * target/start.args, one per line, written by ./start) and prints what comes back: the result of the
 * activity or of the ordered broadcast, each activity and service that the app then starts, the toasts
 * and notifications. It opens the app's own activities and services that get started, as a device
 * would, and writes a PNG of each screen that opens into target/start/. After the intent, the user's
 * steps (--tap, --type, --back, --menu, --wait, --notification, --pick) act on the screen on top.
 * Stand-ins of other apps and servers are installed first (StandIns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Device {
    static final File OUT = new File("target/start");
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Activity> screens = new ArrayDeque<>();
    private final Set<Object> shot = new HashSet<>();
    private int pictures, toasts, notifications;

    public Device() {
        // the device's clock reads the time of day (Robolectric's starts at the epoch)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        OUT.mkdirs();
    }

    @Test
    public void start() throws Exception {
        File argsFile = new File("target/start.args");
        List<String> args = argsFile.exists()
                ? new ArrayList<>(Files.readAllLines(argsFile.toPath(), StandardCharsets.UTF_8))
                : new ArrayList<>();
        args.removeIf(String::isEmpty);
        StandIns.install(this);
        // "--then" starts the next intent of the same run: the app keeps its storage, as on a device.
        int then;
        while ((then = args.indexOf("--then")) >= 0) {
            run(new ArrayList<>(args.subList(0, then)));
            args = new ArrayList<>(args.subList(then + 1, args.size()));
        }
        run(args);
    }

    /** Delivers the intent that args name, then the user's steps. */
    public void run(List<String> args) throws Exception {
        String verb = args.isEmpty() || args.get(0).startsWith("-") ? "start" : args.remove(0);
        List<String> steps = new ArrayList<>();
        Intent intent = parseIntent(args, steps);
        boolean ordered = steps.remove("--ordered");
        switch (verb) {
            case "start":
                if (intent.getComponent() == null && intent.getAction() == null) {
                    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                    if (launcher == null) {
                        say("no launcher is declared yet: the application started and nothing else opens");
                        report();
                        return;
                    }
                    intent = launcher;
                }
                say("start activity " + intent);
                startActivity(intent);
                break;
            case "broadcast":
                say((ordered ? "send ordered broadcast " : "send broadcast ") + intent);
                broadcast(intent, ordered);
                break;
            case "startservice":
                say("start service " + intent);
                app.startService(intent);
                break;
            default:
                if (!StandIns.command(this, verb, intent, steps))
                    throw new IllegalArgumentException("unknown command " + verb + ": start, broadcast, startservice"
                            + StandIns.commands());
                steps.clear();
        }
        settle();
        report();
        steps(steps);
    }

    /** The user's steps on the screen on top, each followed by a report and a picture. */
    public void steps(List<String> steps) throws Exception {
        for (int i = 0; i < steps.size(); i++) {
            String step = steps.get(i);
            switch (step) {
                case "--tap": tap(steps.get(++i)); break;
                case "--type": type(steps.get(++i), steps.get(++i)); break;
                case "--menu": menu(steps.get(++i)); break;
                case "--back": back(); break;
                case "--wait": pass(steps.get(++i)); break;
                case "--notification": openNotification(steps.get(++i)); break;
                case "--pick": PickerApps.pick(this, steps.get(++i)); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            settle();
            int before = pictures;
            report();
            if (pictures == before) shoot(top(), true);
        }
    }

    /** Reads am-style intent options; what is not an intent option goes to steps. */
    static Intent parseIntent(List<String> args, List<String> steps) {
        Intent intent = new Intent();
        Uri data = null;
        String type = null;
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            switch (a) {
                case "-a": intent.setAction(args.get(++i)); break;
                case "-d": data = Uri.parse(args.get(++i)); break;
                case "-t": type = args.get(++i); break;
                case "-c": intent.addCategory(args.get(++i)); break;
                case "-n": intent.setComponent(ComponentName.unflattenFromString(args.get(++i))); break;
                case "-e": case "--es": intent.putExtra(args.get(++i), args.get(++i)); break;
                case "--ez": intent.putExtra(args.get(++i), Boolean.parseBoolean(args.get(++i))); break;
                case "--ei": intent.putExtra(args.get(++i), Integer.parseInt(args.get(++i))); break;
                case "--el": intent.putExtra(args.get(++i), Long.parseLong(args.get(++i))); break;
                case "--esa": intent.putExtra(args.get(++i), args.get(++i).split(",")); break;
                default: steps.add(a);
            }
        }
        intent.setDataAndType(data, type);
        return intent;
    }

    /** Opens an activity of the app, or says which other app would open the intent. */
    public Activity startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo chosen = null;
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (chosen == null || info.activityInfo.packageName.equals(app.getPackageName())) chosen = info;
            }
            if (chosen == null) {
                say("  no activity handles it");
                return null;
            }
            component = new ComponentName(chosen.activityInfo.packageName, chosen.activityInfo.name);
        }
        if (!component.getPackageName().equals(app.getPackageName())) {
            say("  " + component.flattenToShortString() + " (another app) opens it");
            StandIns.opened(this, component, intent);
            return null;
        }
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS);
            if (app.getPackageManager().getComponentEnabledSetting(component) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                say("  " + component.getShortClassName() + " is disabled: it doesn't open");
                return null;
            }
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent(intent).setComponent(component));
            Activity activity = controller.setup().get();
            screens.push(activity);
            return activity;
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            say("  " + component.flattenToShortString() + " is not declared or not built: " + e);
            return null;
        }
    }

    /**
     * Sends the user's broadcast as the shell does: it holds none of the permissions that the app's
     * receivers ask of a sender (android:permission), so those receivers don't get it. Robolectric
     * doesn't check that: such a receiver is taken out of this broadcast here.
     */
    public void broadcast(Intent intent, boolean ordered) {
        Set<String> guarded = new HashSet<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0))
            if (info.activityInfo.permission != null && guarded.add(info.activityInfo.name))
                say("  not delivered to " + info.activityInfo.name + ": it takes broadcasts only from a sender with " + info.activityInfo.permission);
        if (!guarded.isEmpty() && intent.getComponent() != null) return;
        Map<ShadowApplication.Wrapper, IntentFilter> filters = new HashMap<>();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
            if (guarded.contains(receiver.broadcastReceiver.getClass().getName())) {
                filters.put(receiver, receiver.intentFilter);
                receiver.intentFilter = new IntentFilter();
            }
        send(intent, ordered);
        filters.forEach((receiver, filter) -> receiver.intentFilter = filter);
    }

    private void send(Intent intent, boolean ordered) {
        if (!ordered) {
            app.sendBroadcast(intent);
            return;
        }
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                say("broadcast result: code " + getResultCode() + ", data " + getResultData()
                        + ", extras " + describe(getResultExtras(false)));
            }
        }, null, 0, null, null);
    }

    /** Lets the main looper and the app's background work run until nothing happens for a while. */
    public void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            if (!main.isIdle() || openStarted() || busy()) quietSince = System.currentTimeMillis();
            main.idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Whether a looper of the app's other threads (an IntentService's, say) is still at work. */
    private static boolean busy() {
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !shadowOf(looper).isIdle()) return true;
        return false;
    }

    /** Opens what the app has started: its own activities and services. */
    private boolean openStarted() {
        boolean any = false;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            any = true;
            say("app starts activity " + describe(started));
            startActivity(started);
        }
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            say("app starts service " + describe(started));
            startService(started);
        }
        return any;
    }

    private void startService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || !info.serviceInfo.packageName.equals(app.getPackageName())) {
            StandIns.opened(this, info == null ? intent.getComponent() : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), intent);
            return;
        }
        try {
            Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            say("  " + info.serviceInfo.name + " is not built: " + e);
        }
    }

    /** Prints what the app has shown since the last report, and pictures of new screens. */
    public void report() {
        for (Activity activity : new ArrayList<>(screens)) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                screens.remove(activity);
                int code = shadowOf(activity).getResultCode();
                Intent result = shadowOf(activity).getResultIntent();
                say(activity.getClass().getSimpleName() + " finished: result " + resultName(code)
                        + (result != null ? ", " + describe(result) : ""));
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            say("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            Notification n = posted.get(notifications);
            StringBuilder sb = new StringBuilder("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (n.actions != null) for (Notification.Action action : n.actions) sb.append(" [").append(action.title).append("]");
            say(sb.toString());
        }
        for (Activity activity : screens) shoot(activity, false);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) shoot(dialog, false);
        StandIns.report(this);
    }

    /** The screen on top: a showing dialog, else the newest open activity. */
    public Object top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) if (dialogs.get(i).isShowing()) return dialogs.get(i);
        return screens.peek();
    }

    private View root(Object screen) {
        if (screen instanceof Dialog) return ((Dialog) screen).getWindow().getDecorView();
        if (screen instanceof Activity) return ((Activity) screen).getWindow().getDecorView();
        return null;
    }

    private void shoot(Object screen, boolean again) {
        View root = root(screen);
        if (root == null || (!again && !shot.add(screen))) return;
        int width = app.getResources().getDisplayMetrics().widthPixels;
        if (root.getWidth() == 0 || root.getHeight() == 0 || root.isLayoutRequested()) {
            // as the window manager measures a window: the screen, or at most it (a list measured without a bound shows one row)
            ViewGroup.LayoutParams window = root.getLayoutParams() != null ? root.getLayoutParams() : new ViewGroup.LayoutParams(-2, -2);
            root.measure(windowSpec(window.width, width), windowSpec(window.height, app.getResources().getDisplayMetrics().heightPixels));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File(OUT, String.format("%02d-%s.png", ++pictures, screen.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        say("screen " + screen.getClass().getSimpleName() + ": " + file);
    }

    private static int windowSpec(int size, int screen) {
        return View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** Taps the view whose text, content description or id name is the given one. */
    public void tap(String what) {
        View view = find(root(top()), what);
        if (view == null) throw new IllegalArgumentException("nothing to tap called " + what + " on " + top());
        say("tap " + what);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            // A row of a list (a preference, a dialog's choice) is clicked through its list.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else view.performClick();
    }

    public void type(String id, String text) {
        View view = find(root(top()), id);
        if (!(view instanceof TextView)) throw new IllegalArgumentException("no text field " + id + " on " + top());
        say("type " + id + " = " + text);
        ((TextView) view).setText(text);
    }

    public void menu(String what) {
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        say("menu " + what);
        if (id == 0) throw new IllegalArgumentException("no menu item " + what);
        // false only says that the activity left the item to others: ItemListActivity does, having handled it
        shadowOf(screens.peek()).clickMenuItem(id);
    }

    public void back() {
        Object screen = top();
        say("back");
        if (screen instanceof Dialog) ((Dialog) screen).onBackPressed();
        else if (screen instanceof Activity) {
            // The key, as a device sends it: the activity may take it before onBackPressed does.
            ((Activity) screen).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ((Activity) screen).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** Taps the posted notification whose title is the given one: its content intent is sent. */
    public void openNotification(String title) throws PendingIntent.CanceledException {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (!title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) continue;
            say("tap notification " + title);
            if (n.contentIntent != null) n.contentIntent.send();
            return;
        }
        throw new IllegalArgumentException("no notification called " + title);
    }

    /** Lets time pass on the device's clock: "90s", "30m", "2h", "3d". */
    public void pass(String time) {
        long amount = Long.parseLong(time.substring(0, time.length() - 1));
        Duration duration = time.endsWith("d") ? Duration.ofDays(amount) : time.endsWith("h") ? Duration.ofHours(amount)
                : time.endsWith("m") ? Duration.ofMinutes(amount) : Duration.ofSeconds(amount);
        say("wait " + time);
        ShadowSystemClock.advanceBy(duration);
    }

    private View find(View view, String what) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && what.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))) return view;
        if (what.equals(String.valueOf(view.getContentDescription()))) return view;
        // an id that the code makes of a name, as the tag button's "buttonVariables".hashCode()
        if (view.getId() == what.hashCode()) return view;
        if (view.getId() > 0) {
            try {
                if (what.equals(view.getResources().getResourceEntryName(view.getId()))) return view;
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String resultName(int code) {
        return code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : String.valueOf(code);
    }

    public static String describe(Intent intent) {
        return intent + (intent.getExtras() != null ? " extras " + describe(intent.getExtras()) : "");
    }

    public static String describe(Bundle bundle) {
        if (bundle == null) return "none";
        StringBuilder sb = new StringBuilder("{");
        for (String key : new java.util.TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            if (sb.length() > 1) sb.append(", ");
            sb.append(key).append('=').append(value instanceof Bundle ? describe((Bundle) value)
                    : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return sb.append('}').toString();
    }

    /** The app's open activities, the newest first. */
    public List<Activity> activities() {
        return new ArrayList<>(screens);
    }

    public Application app() {
        return app;
    }

    public void say(String line) {
        System.out.println(line);
    }
}
