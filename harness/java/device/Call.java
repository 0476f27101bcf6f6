package device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The start's short call: "call CLASS.METHOD [WORD...] [steps]" calls a static method of the app on
 * a background thread, as the app's own code would, lets the user's steps act on what it shows while
 * it runs, and prints what it returns (a bitmap is also written as a PNG to target/start/). A Context
 * or Activity parameter gets the app's newest open activity (a Context the app when none is open);
 * each other parameter takes the next word: a String, an int or boolean, a Class by name, a map
 * written k=v,k=v, or null. It takes only the methods in CALLS: the shared library's calls that no
 * screen of the app reaches, and LiteChecker.isLite to read the lite state; it refuses any other.
 */
public class Call {
    public static final String USAGE = ", call CLASS.METHOD [WORD...] [steps]";
    private static final List<String> CALLS = Arrays.asList(
            "com.fenvolia.common.dialogs.DialogDateTimePicker.pickDateTime",
            "com.fenvolia.common.activity.FilePicker.pickFileAndWait",
            "com.fenvolia.common.activity.ColorPicker.pickColorForResult",
            "com.fenvolia.common.dialogs.picker.GridPickerDialog.showInstalledApps",
            "com.fenvolia.common.web.ImageManager.getImage",
            "com.fenvolia.common.tasker.TaskerHelper.sendGlobalVars",
            "com.fenvolia.common.tasker.TaskerHelper.openTasker",
            "com.fenvolia.common.tasker.TaskerIntentBase.RequestQuery",
            "com.fenvolia.common.billing.LiteChecker.isLite");
    private static int results;

    static boolean command(Device device, List<String> words) throws Exception {
        String target = words.remove(0);
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < words.size(); i++)
            if (words.get(i).startsWith("--")) {
                steps.addAll(words.subList(i, words.size()));
                words = new ArrayList<>(words.subList(0, i));
            }
        if (!CALLS.contains(target)) {
            device.say("call refused: " + target + " is not one of " + CALLS);
            return true;
        }
        int dot = target.lastIndexOf('.');
        String name = target.substring(dot + 1);
        for (Method method : Class.forName(target.substring(0, dot)).getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) && takesWords(method, words.size())) {
                call(device, method, arguments(device, method, words), steps);
                return true;
            }
        }
        throw new IllegalArgumentException("no static " + target + " that takes " + words.size() + " words besides a Context");
    }

    private static boolean takesWords(Method method, int count) {
        int words = 0;
        for (Class<?> type : method.getParameterTypes()) if (!Context.class.isAssignableFrom(type)) words++;
        return words == count;
    }

    private static Object[] arguments(Device device, Method method, List<String> words) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (Context.class.isAssignableFrom(type))
                values[i] = device.activities().isEmpty() && !Activity.class.isAssignableFrom(type) ? device.app() : device.activities().get(0);
            else values[i] = word(type, words.get(next++));
        }
        return values;
    }

    private static Object word(Class<?> type, String word) throws Exception {
        if (word.equals("null")) return null;
        if (type == int.class || type == Integer.class) return Integer.parseInt(word);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(word);
        if (type == Class.class) return Class.forName(word);
        if (type.isAssignableFrom(HashMap.class)) {
            HashMap<String, String> map = new HashMap<>();
            for (String pair : word.split(",")) map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            return map;
        }
        return word;
    }

    private static void call(Device device, Method method, Object[] values, List<String> steps) throws Exception {
        device.say("call " + method.getDeclaringClass().getSimpleName() + "." + method.getName());
        final Object[] result = new Object[1];
        final Throwable[] error = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = method.invoke(null, values);
            } catch (InvocationTargetException e) {
                error[0] = e.getCause();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        thread.start();
        device.settle();
        device.report();
        device.steps(steps);
        while (thread.isAlive()) device.settle();
        if (error[0] != null) device.say("call threw " + error[0]);
        else if (method.getReturnType() == void.class) device.say("call done");
        else if (result[0] instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) result[0];
            File file = new File(Device.OUT, "call-" + ++results + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            device.say("call gave a bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + ": " + file);
        } else device.say("call gave " + result[0]);
    }
}
