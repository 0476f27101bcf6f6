package com.fenvolia.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.fenvolia.common.billing.LiteChecker;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingBiFunction;
import com.fenvolia.common.functions.ThrowingFunction;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Static helpers that most of the app calls.
 */
public class Util {
    /**
     * The separator of splitToList, splitValues, splitNames and of the joins without one.
     */
    private static final String LIST_SEPARATOR = ",";
    private static final String NOTIFICATION_CHANNEL = "notifications";
    private static final Pattern REGEX_GROUP_NAME = Pattern.compile("(?<!\\\\)\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");
    private static Callback<Throwable> exceptionHandler;

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static String nullIfEmpty(String text) {
        return isEmpty(text) ? null : text;
    }

    /**
     * The first value that is not empty, or defaultValue when there is none.
     */
    public static Object firstNotEmpty(Object defaultValue, String... values) {
        if (values != null) {
            for (String value : values) {
                if (isNotEmpty(value)) return value;
            }
        }
        return defaultValue;
    }

    public static boolean allNotNull(Object... values) {
        if (values == null) return false;
        for (Object value : values) {
            if (value == null) return false;
        }
        return true;
    }

    /**
     * Joins with the separator; null elements are written as "null". A null array gives null.
     */
    public static String join(String[] values, String separator) {
        if (values == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String join(List<String> values, String separator) {
        return values == null ? null : join(values.toArray(new String[values.size()]), separator);
    }

    /**
     * Joins with ",", the separator splitToList splits on.
     */
    public static String join(List<String> values) {
        return join(values, LIST_SEPARATOR);
    }

    /**
     * Joins what convert makes of each value. An exception from convert is thrown on as a
     * RuntimeException.
     */
    public static String join(List<String> values, String separator, ThrowingFunction<String, String> convert) {
        if (values == null) return null;
        ArrayList<String> converted = new ArrayList<>();
        try {
            for (String value : values) {
                converted.add(convert.call(value));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return join(converted, separator);
    }

    public static String joinList(List<String> values) {
        return join(values);
    }

    /**
     * The counterpart of splitString.
     */
    public static String joinArray(String[] values, String separator) {
        return join(values, separator);
    }

    /**
     * The counterpart of splitValues.
     */
    public static String joinValues(ArrayList<String> values) {
        return join(values);
    }

    /**
     * Splits at each occurrence of the separator, taken as plain text, not as a regex. Empty
     * parts are kept, so join gives the text back. Null or empty text gives an empty list.
     */
    public static ArrayList<String> split(String text, String separator) {
        ArrayList<String> result = new ArrayList<>();
        if (isEmpty(text)) return result;
        result.addAll(Arrays.asList(text.split(Pattern.quote(separator), -1)));
        return result;
    }

    /**
     * Splits what join(List) wrote: the parts between the commas.
     */
    public static ArrayList<String> splitToList(String text) {
        return split(text, LIST_SEPARATOR);
    }

    /**
     * Splits the comma separated values of a multiple choice input; joinValues joins them back.
     */
    public static ArrayList<String> splitValues(String text) {
        return splitToList(text);
    }

    public static String[] splitString(String text, String separator) {
        ArrayList<String> parts = split(text, separator);
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Splits a comma separated list of names, such as variable names.
     */
    public static String[] splitNames(String text) {
        return splitString(text, LIST_SEPARATOR);
    }

    /**
     * Repeats padding at the end (or at the start) of text until it is length characters long.
     */
    public static String pad(String text, String padding, int length, boolean atStart) {
        if (text == null) text = "";
        if (isEmpty(padding)) return text;
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) {
            if (atStart) sb.insert(0, padding);
            else sb.append(padding);
        }
        return sb.toString();
    }

    /**
     * Adds "name: value" (or "value name" with nameAfter) on a new line. A null or empty value
     * adds nothing.
     */
    public static void appendIfNotNull(StringBuilder builder, String name, String value, boolean nameAfter) {
        if (isEmpty(value)) return;
        if (builder.length() > 0) builder.append("\n");
        builder.append(nameAfter ? value + " " + name : name + ": " + value);
    }

    /**
     * Adds " (summary)" after the text, keeping the text's styling. An empty summary leaves it.
     */
    public static CharSequence appendSummary(CharSequence text, String summary) {
        if (isEmpty(summary)) return text;
        if (text == null) return summary;
        return TextUtils.concat(text, " (" + summary + ")");
    }

    public static String booleanToString(Boolean value) {
        return value == null ? null : value.toString();
    }

    /**
     * The number in text, or defaultValue when there is none.
     */
    public static int parseInt(String text, int defaultValue) {
        if (isEmpty(text)) return defaultValue;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Integer parseColor(String text) {
        return parseColor(text, null);
    }

    /**
     * Reads "#RRGGBB", "#AARRGGBB" or a colour name; anything else gives defaultValue.
     */
    public static Integer parseColor(String text, Integer defaultValue) {
        if (isEmpty(text)) return defaultValue;
        try {
            return Color.parseColor(text.trim());
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public static <E extends Enum<E>> E getEnumFromString(String value, Class<E> enumClass) {
        return parseEnum(value, enumClass);
    }

    /**
     * Turns an option key into its constant. "1" and "1:Enable" give the constant with ordinal 1;
     * a name like "Enable" or "Don't Change" gives the constant of that name, case and signs
     * aside. Anything else, and null, gives null.
     */
    public static <E extends Enum<E>> E parseEnum(String value, Class<E> enumClass) {
        if (isEmpty(value)) return null;
        E[] constants = enumClass.getEnumConstants();
        for (String part : value.split(":")) {
            String key = part.trim();
            if (key.matches("[0-9]+")) {
                int ordinal = parseInt(key, -1);
                return ordinal >= 0 && ordinal < constants.length ? constants[ordinal] : null;
            }
            String plain = key.replaceAll("[^A-Za-z0-9]", "");
            for (E constant : constants) {
                if (constant.name().equalsIgnoreCase(plain)) return constant;
            }
        }
        return null;
    }

    /**
     * The names of the named groups, (?<name>...), in the order they stand in the regex.
     */
    public static ArrayList<String> getRegexGroupNames(String regex) {
        ArrayList<String> names = new ArrayList<>();
        if (regex == null) return names;
        Matcher matcher = REGEX_GROUP_NAME.matcher(regex);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }

    /**
     * Throws IllegalArgumentException for null or empty text.
     */
    public static void checkText(CharSequence text) {
        if (!isNotEmpty(text)) throw new IllegalArgumentException("No text");
    }

    /**
     * Whether text matches condition: the whole text with exact, else any part of it; as a regex
     * with regex, else as plain text. Empty text or condition never matches, and neither does
     * one that equals invalid, the caller's marker for a value that stands for none. An invalid
     * regex doesn't match and is reported through handleException.
     */
    public static boolean matchesCondition(Context context, String text, String condition, String invalid, boolean exact, boolean caseInsensitive, Boolean regex) {
        return match(context, text, condition, invalid, exact, caseInsensitive, regex) != null;
    }

    /**
     * matchesCondition for a command received against a command filter; token is the marker of
     * no value.
     */
    public static boolean matchesCommand(Context context, String text, String filter, String token, Boolean exact, Boolean caseInsensitive, Boolean regex) {
        return match(context, text, filter, token, exact, caseInsensitive, regex) != null;
    }

    /**
     * When a regex filter matches, puts each named group's value under the group's name, and
     * every group in order into the array regexgroups (regexgroups1, regexgroups2, ...). Groups
     * that took part in no match are left out.
     */
    public static void fillCommandVariables(Context context, String text, String filter, String token, Boolean exact, Boolean caseInsensitive, Boolean regex, HashMap<String, String> variables) {
        if (!isTrue(regex) || variables == null) return;
        Matcher matcher = match(context, text, filter, token, exact, caseInsensitive, regex);
        if (matcher == null) return;
        for (String name : getRegexGroupNames(filter)) {
            String value = matcher.group(name);
            if (value != null) variables.put(name, value);
        }
        for (int i = 1; i <= matcher.groupCount(); i++) {
            if (matcher.group(i) != null) variables.put("regexgroups" + i, matcher.group(i));
        }
    }

    private static Matcher match(Context context, String text, String condition, String invalid, Boolean exact, Boolean caseInsensitive, Boolean regex) {
        if (isEmpty(text) || isEmpty(condition) || text.equals(invalid) || condition.equals(invalid)) return null;
        int flags = isTrue(caseInsensitive) ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        try {
            Matcher matcher = Pattern.compile(isTrue(regex) ? condition : Pattern.quote(condition), flags).matcher(text);
            boolean matches = isTrue(exact) ? matcher.matches() : matcher.find();
            return matches ? matcher : null;
        } catch (PatternSyntaxException e) {
            handleException(context, e);
            return null;
        }
    }

    private static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Dismisses a dialog that is showing; null is fine.
     */
    public static void dismissDialog(DialogInterface dialog) {
        if (dialog == null) return;
        if (dialog instanceof Dialog && !((Dialog) dialog).isShowing()) return;
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the window it belonged to is gone already
        }
    }

    /**
     * A short toast, from any thread.
     */
    public static void showToast(final Context context, final String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * A long toast, from any thread.
     */
    public static void showMessage(final Context context, final String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    private static void showToast(final Context context, final String text, final int duration) {
        new MainThreadRunner().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    public static void showNotification(Context context, int icon, String title, String text) {
        notify(context, null, (title + text).hashCode(), icon, title, text, null);
    }

    /**
     * Cancels the notification that NotificationInfo posted with this key.
     */
    public static void cancelNotification(Context context, String notificationKey) {
        if (notificationKey == null) return;
        getNotificationManager(context).cancel(notificationKey.hashCode());
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void notify(Context context, String tag, int id, int icon, String title, String text, Integer color) {
        NotificationManager manager = getNotificationManager(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true);
        if (color != null) builder.setColor(color);
        manager.notify(tag, id, builder.build());
    }

    private static int getAppIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.stat_notify_error;
    }

    public static void setComponentEnabled(Context context, Class<?> component, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo network = getActiveNetwork(context);
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isOnline(Context context) {
        NetworkInfo network = getActiveNetwork(context);
        return network != null && network.isConnected();
    }

    /**
     * Sends the action inside the app (LocalBroadcastManager); registerForAction hears it.
     */
    public static void broadcastAction(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /**
     * Runs runnable on the main thread the next time the action is broadcast with
     * broadcastAction, once.
     */
    public static void registerForAction(Context context, String action, final Runnable runnable) {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                manager.unregisterReceiver(this);
                runnable.run();
            }
        }, new IntentFilter(action));
    }

    /**
     * Starts intent for a result from activity and waits up to timeoutMs for it; then returns
     * what handler makes of the result Intent and the result code. Returns null on timeout or
     * when handler throws (reported through handleException). It blocks, so the main thread, which
     * delivers the result, may not call it: there it throws IllegalStateException.
     */
    public static <T> T getActivityResult(final Activity activity, final int requestCode, int timeoutMs, final Intent intent, ThrowingBiFunction<Intent, Integer, T> handler) {
        if (isMainThread()) {
            throw new IllegalStateException("Can't wait for an activity result on the UI thread");
        }
        final ResultFragment fragment = new ResultFragment();
        new MainThreadRunner().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager manager = activity.getFragmentManager();
                manager.beginTransaction().add(fragment, ResultFragment.class.getName() + requestCode).commit();
                manager.executePendingTransactions();
                fragment.startActivityForResult(intent, requestCode);
            }
        });
        try {
            if (!fragment.done.await(timeoutMs, TimeUnit.MILLISECONDS)) return null;
            return handler.apply(fragment.data, fragment.resultCode);
        } catch (Exception e) {
            handleException(activity, e);
            return null;
        } finally {
            new MainThreadRunner().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isDestroyed()) activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * The fragment without a view through which getActivityResult receives the result.
     */
    public static class ResultFragment extends Fragment {
        final CountDownLatch done = new CountDownLatch(1);
        volatile int resultCode;
        volatile Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
            done.countDown();
        }
    }

    /**
     * Whether the request is the expected one and every permission asked was granted; if not,
     * with notifyDenied, a toast says so.
     */
    public static boolean arePermissionsGranted(Activity activity, int requestCode, int expectedRequestCode, String[] permissions, int[] grantResults, boolean notifyDenied) {
        if (requestCode != expectedRequestCode) return false;
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) granted = false;
            }
        }
        if (!granted && notifyDenied) showToast(activity, "Permission denied: " + join(permissions, ", "));
        return granted;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Opens the app store's search for a file browser.
     */
    public static Intent getFileBrowserDownloadIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode("file browser")));
    }

    /**
     * The installed apps, each as the package name (name) and its label (value), sorted by
     * label. System apps only with includeSystemApps, and with launchableOnly only apps that
     * the launcher can start.
     */
    public static NameValueList getInstalledApps(Context context, boolean includeSystemApps, boolean launchableOnly) {
        PackageManager packageManager = context.getPackageManager();
        NameValueList apps = new NameValueList();
        for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
            if (!includeSystemApps && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            if (launchableOnly && packageManager.getLaunchIntentForPackage(app.packageName) == null) continue;
            NameValue nameValue = new NameValue();
            nameValue.setName(app.packageName);
            nameValue.setValue(app.loadLabel(packageManager).toString());
            apps.add(nameValue);
        }
        Collections.sort(apps, new Comparator<NameValue>() {
            @Override
            public int compare(NameValue first, NameValue second) {
                return first.getValue().compareToIgnoreCase(second.getValue());
            }
        });
        return apps;
    }

    /**
     * Reads the installed apps on a background thread and hands them to callback on the main
     * thread.
     */
    public static void getInstalledApps(final Context context, final Callback<NameValueList> callback, final boolean includeSystemApps) {
        new Thread() {
            @Override
            public void run() {
                final NameValueList apps = getInstalledApps(context, includeSystemApps, false);
                new MainThreadRunner().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(apps);
                    }
                });
            }
        }.start();
    }

    /**
     * Every installed app, package name to label.
     */
    public static NameValueList getNameValueList(Context context) {
        return getInstalledApps(context, true, false);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs runnable the first time it is called with key, and never again for that key.
     */
    public static void runOnce(Context context, String key, Runnable runnable) {
        if (SharedPrefs.getBoolean2(context, key)) return;
        SharedPrefs.putBoolean(context, key, true);
        runnable.run();
    }

    public static String getAppName() {
        return getAppName(CommonApplication.getInstance());
    }

    private static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static final String[] ANDROID_VERSIONS = {null, "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3", "2.3.3",
            "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "4.3", "4.4", "4.4W", "5.0", "5.1", "6.0", "7.0", "7.1", "8.0", "8.1",
            "9", "10", "11", "12", "12L", "13", "14", "15"};

    /**
     * The Android version of an API level, "8.0" for 26; null for null or a level it doesn't know.
     */
    public static String getAndroidVersionName(Integer api) {
        if (api == null || api < 1 || api >= ANDROID_VERSIONS.length) return null;
        return ANDROID_VERSIONS[api];
    }

    public static String getApiName(Integer api) {
        return getAndroidVersionName(api);
    }

    /**
     * Adds the app's name and version, the Android version and the device, one a line.
     */
    public static void appendAppInfo(Context context, StringBuilder builder) {
        String version = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
        }
        appendIfNotNull(builder, "App", getAppName(context), false);
        appendIfNotNull(builder, "Version", version, false);
        appendIfNotNull(builder, "Android", Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")", false);
        appendIfNotNull(builder, "Device", Build.MANUFACTURER + " " + Build.MODEL, false);
    }

    /**
     * The chooser that shares text with subject.
     */
    public static Intent createShareIntent(Context context, String subject, String text) {
        Intent chooser = Intent.createChooser(createSendIntent(subject, text), subject);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }

    public static void shareText(Activity activity, String chooserTitle, String subject, String text) {
        activity.startActivity(Intent.createChooser(createSendIntent(subject, text), chooserTitle));
    }

    /**
     * The intent that hands text on to be copied (the share sheet offers copying), with details
     * on a line below when not null; with chooser it comes as a chooser titled title.
     */
    public static Intent createCopyIntent(String title, String text, Object details, boolean chooser) {
        Intent send = createSendIntent(title, details == null ? text : text + "\n" + details);
        return chooser ? Intent.createChooser(send, title) : send;
    }

    private static Intent createSendIntent(String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        return send;
    }

    /**
     * Logs an error that happened out of sight of the user and shows it in a notification.
     */
    public static void reportError(Context context, String message) {
        String appName = getAppName(context);
        Log.e(appName, message);
        notify(context, null, "reportError".hashCode(), getAppIcon(context), appName + " error", message, null);
    }

    /**
     * Ten seconds to connect and to read, and a browser's User-Agent.
     */
    public static void configureConnection(URL url, URLConnection connection) {
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ")");
    }

    public static void prepareConnection(URL url, URLConnection connection) {
        configureConnection(url, connection);
    }

    /**
     * Calls function with the attempt number (0 first) until it returns something, at most
     * retries + 1 times; with a positive timeoutMs each attempt may take that long. When every
     * attempt fails, the last exception is thrown, or null returned if the last one gave null.
     */
    public static <T> T runWithRetries(final ThrowingFunction<Integer, T> function, int retries, int timeoutMs) throws Exception {
        ExecutorService executor = timeoutMs > 0 ? Executors.newSingleThreadExecutor() : null;
        try {
            Exception last = null;
            for (int attempt = 0; attempt <= retries; attempt++) {
                final int number = attempt;
                last = null;
                try {
                    T result;
                    if (executor == null) {
                        result = function.call(number);
                    } else {
                        Future<T> future = executor.submit(() -> function.call(number));
                        try {
                            result = future.get(timeoutMs, TimeUnit.MILLISECONDS);
                        } catch (java.util.concurrent.ExecutionException e) {
                            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                        } finally {
                            future.cancel(true);
                        }
                    }
                    if (result != null) return result;
                } catch (Exception e) {
                    last = e;
                }
            }
            if (last != null) throw last;
            return null;
        } finally {
            if (executor != null) executor.shutdownNow();
        }
    }

    /**
     * Logs the exception and hands it to the handler that setExceptionHandler set, or else shows
     * it in a notification.
     */
    public static void handleException(Context context, Throwable throwable) {
        Log.e("Util", "handled exception", throwable);
        Callback<Throwable> handler = exceptionHandler;
        if (handler != null) handler.run(throwable);
        else notifyException(context, throwable);
    }

    /**
     * Logs the exception under the tag that tagByClass gives its class (tag when it gives none)
     * and shows it in a notification of that tag with icon and colour, naming source when it is
     * not null. A later exception of the same class replaces the notification.
     */
    public static void handleException(Context context, HashMap<Class<?>, String> tagByClass, Throwable throwable, int icon, Object source, String color, String tag) {
        String classTag = tagByClass == null ? null : tagByClass.get(throwable.getClass());
        if (classTag != null) tag = classTag;
        Log.e(tag, "handled exception", throwable);
        String text = source == null ? throwable.toString() : source + ": " + throwable;
        notify(context, tag, throwable.getClass().getName().hashCode(), icon, tag + " error", text, parseColor(color));
    }

    /**
     * Shows the exception in a notification with the app's icon.
     */
    public static void notifyException(Context context, Throwable throwable) {
        String appName = getAppName(context);
        Log.e(appName, "error", throwable);
        notify(context, null, throwable.getClass().getName().hashCode(), getAppIcon(context), appName + " error", throwable.toString(), null);
    }

    /**
     * handleException(Context, Throwable) hands exceptions to handler from now on; null restores
     * the notification.
     */
    public static void setExceptionHandler(Callback<Throwable> handler) {
        exceptionHandler = handler;
    }

    /**
     * Whether a purchase of the full version (LiteChecker's "isfull") or the licence that AutoApps
     * answered (LicenseResponseAction's) is stored.
     */
    public static boolean isLicensed(Context context) {
        return SharedPrefs.getBoolean2(context, "isfull")
                || SharedPrefs.getBooleanOr(context, "com.fenvolia.autoapps.EXTRA_IS_LICENSED", false);
    }

    /**
     * LiteChecker's last result ("liteCached"); lite while it has none.
     */
    public static boolean isLiteMode(Context context) {
        return SharedPrefs.getBooleanOr(context, "liteCached", true);
    }

    /**
     * Whether the 7 days of trial (BillingBaseActivity's number) since the stored first run
     * ("localfirsttime", as LiteChecker reads it) are still running; without one there is no trial.
     */
    public static boolean isTrialActive(Context context) {
        return LiteChecker.isTrialActive(context, 7);
    }

    /**
     * Whether the unlock key app unlockKeyPackage is installed and signed with the certificate
     * whose public key (Base64, as unlockKeyData holds it) is given; with sameSignerAllowed a key
     * signed like this app counts too. Nothing else counts.
     */
    public static boolean isUnlockKeyLicensed(Context context, String unlockKeyPackage, boolean sameSignerAllowed, String unlockKeyData) {
        if (isEmpty(unlockKeyPackage)) return false;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo key = packageManager.getPackageInfo(unlockKeyPackage, PackageManager.GET_SIGNATURES);
            if (sameSignerAllowed && packageManager.checkSignatures(context.getPackageName(), unlockKeyPackage) == PackageManager.SIGNATURE_MATCH)
                return true;
            if (isEmpty(unlockKeyData) || key.signatures == null) return false;
            String expected = unlockKeyData.replaceAll("\\s", "");
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Signature signature : key.signatures) {
                byte[] publicKey = factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray())).getPublicKey().getEncoded();
                if (Base64.encodeToString(publicKey, Base64.NO_WRAP).equals(expected)) return true;
            }
        } catch (Exception e) {
            // not installed, or a certificate that can't be read
        }
        return false;
    }

    /**
     * Whether lite is forced by the stored setting "forcelite": it can only keep the app lite.
     */
    public static boolean isLiteForced(Context context) {
        return SharedPrefs.getBoolean2(context, "forcelite");
    }

    /**
     * Something that run carries out, giving an OperationResult.
     */
    public interface Operation {
        OperationResult run() throws Exception;
    }

    public interface OperationResult {
    }

    public static OperationResult run(Operation operation) throws Exception {
        return operation == null ? null : operation.run();
    }

    /**
     * A GET of url, through the default proxy selection.
     */
    public static class HttpRequest {
        private final String url;

        public HttpRequest(String url) {
            this.url = url;
        }

        /**
         * With stopAtRedirect a redirect is not followed: its own code (302) and Location come
         * back.
         */
        public Operation build(final boolean stopAtRedirect) {
            return new Operation() {
                @Override
                public OperationResult run() throws Exception {
                    URL urlObject = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
                    try {
                        configureConnection(urlObject, connection);
                        connection.setInstanceFollowRedirects(!stopAtRedirect);
                        connection.setRequestMethod("GET");
                        return new HttpResult(connection.getResponseCode(), connection.getHeaderFields());
                    } finally {
                        connection.disconnect();
                    }
                }
            };
        }
    }

    public static class HttpResult implements OperationResult {
        private final int responseCode;
        private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        public HttpResult(int responseCode, Map<String, List<String>> headers) {
            this.responseCode = responseCode;
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey() != null) this.headers.put(header.getKey(), header.getValue());
            }
        }

        public int getResponseCode() {
            return responseCode;
        }

        /**
         * The header's first value, whatever the case of its name; null when it is missing.
         */
        public String getHeader(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }
}
