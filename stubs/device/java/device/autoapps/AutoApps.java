package device.autoapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.util.List;

import device.Device;

/**
 * Stand-in for AutoApps (com.fenvolia.autoappshub), the app that the app's autoapps classes talk to.
 * It takes what the app sends to its receiver: a licence check, which it answers not licensed (a
 * licence server that always refuses), and the commands, which it prints. AutoApps's own requests
 * to the app are verbs of ./start:
 *
 *   autoapps enable|disable   ACTION_ENABLE_DISABLE_APP to the app's BroadcastReceiverAutoApps; prints the switched entry
 *   autoapps compatibility    ACTION_QUERY_COMPATIBILITY; prints the app's answer
 *   autoapps command TEXT     the message of type Command to the app's ServiceCommunicate
 */
public class AutoApps {
    public static final String USAGE = ", autoapps enable|disable|compatibility, autoapps command TEXT";
    static final String PACKAGE = "com.fenvolia.autoappshub";
    static final String AUTOAPPS = "com.fenvolia.autoapps.";
    static final String PERMISSION = "com.fenvolia.permission.CHECK_FENVOLIA_LICENSE";

    private final Device device;
    private final Application app;
    /** What the app said last: the command it sent, and its answer to the compatibility query. */
    public String command;
    public Boolean unlocked;

    private AutoApps(Device device) {
        this.device = device;
        this.app = device.app();
    }

    /** Puts AutoApps on the device: its receiver takes what the app sends to the hub. */
    public static AutoApps install(Device device) {
        final AutoApps autoApps = new AutoApps(device);
        shadowOf(autoApps.app).grantPermissions(PERMISSION);
        IntentFilter filter = new IntentFilter(AUTOAPPS + "ACTION_CHECK_AUTOAPPS_LICENSE");
        filter.addAction(AUTOAPPS + "ACTION_SEND_COMMAND");
        filter.addAction(AUTOAPPS + "ACTION_RESPONSE_COMPATIBILITY");
        autoApps.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                autoApps.received(intent);
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return autoApps;
    }

    void received(Intent intent) {
        String action = intent.getAction().substring(AUTOAPPS.length());
        String packageName = intent.getStringExtra(AUTOAPPS + "EXTRA_PACKAGE_NAME");
        if (action.equals("ACTION_CHECK_AUTOAPPS_LICENSE")) {
            device.say("autoapps: licence check from " + packageName + ": not licensed");
            app.sendBroadcast(new Intent(AUTOAPPS + "ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE")
                    .setComponent(new ComponentName(packageName, "com.fenvolia.autoapps.BroadcastReceiverAutoApps"))
                    .putExtra(AUTOAPPS + "EXTRA_IS_LICENSED", false));
        } else if (action.equals("ACTION_SEND_COMMAND")) {
            command = intent.getStringExtra(AUTOAPPS + "EXTRA_COMMAND");
            device.say("autoapps: command from the app: " + command);
        } else {
            unlocked = intent.getBooleanExtra(AUTOAPPS + "EXTRA_IS_UNLOCKED", false);
            device.say("autoapps: " + packageName + " answers the compatibility query: unlocked " + unlocked);
        }
    }

    /** args: the verb, then its text. */
    public boolean command(List<String> args) throws Exception {
        if (args.isEmpty()) return false;
        String verb = args.remove(0);
        switch (verb) {
            case "enable":
            case "disable":
                enable(verb.equals("enable"));
                return true;
            case "compatibility":
                send(new Intent(AUTOAPPS + "ACTION_QUERY_COMPATIBILITY").setPackage(app.getPackageName()));
                return true;
            case "command":
                if (args.isEmpty()) return false;
                Intent message = new Intent().setClassName(app.getPackageName(), "com.fenvolia.autoapps.communiationservice.ServiceCommunicate")
                        .putExtra("com.example.autoapps.EXTRA_DATA_TYPE", "Command")
                        .putExtra("com.example.autoapps.EXTRA_DATA", new JSONObject().put("message", args.remove(0)).toString());
                device.say("autoapps: message to the app: " + Device.describe(message));
                app.startService(message);
                device.settle();
                return true;
            default:
                return false;
        }
    }

    private void enable(boolean enabled) throws InterruptedException {
        send(new Intent(AUTOAPPS + "ACTION_ENABLE_DISABLE_APP")
                .setComponent(new ComponentName(app.getPackageName(), "com.fenvolia.autoapps.BroadcastReceiverAutoApps"))
                .putExtra(AUTOAPPS + "EXTRA_ENABLE_DISABLE", enabled));
        ComponentName entry = new ComponentName(app.getPackageName(), "com.fenvolia.autoapps.ActivityLaunchApp");
        int state = app.getPackageManager().getComponentEnabledSetting(entry);
        device.say("autoapps: " + entry.getShortClassName() + " is " + (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? "enabled"
                : state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "disabled" : "as the manifest declares it"));
    }

    private void send(Intent intent) throws InterruptedException {
        device.say("autoapps: send " + Device.describe(intent));
        app.sendBroadcast(intent);
        device.settle();
    }
}
