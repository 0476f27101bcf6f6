package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.analytics.GoogleAnalytics;

import device.amp.AmpServer;
import device.autoapps.AutoApps;
import device.browser.Browser;
import device.pickers.PickerApps;
import device.tasker.Tasker;
import device.web.WebServer;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The device's other apps and servers (the stand-ins in stubs/device): Device installs them before it
 * delivers its intent, hands them the commands it doesn't know, and tells them when the app opens one
 * of their components.
 */
public class StandIns {
    static InAppBillingService billing;
    public static AutoApps autoApps;
    private static WebServer web;
    private static int analyticsHits;

    public static void install(Device device) {
        billing = InAppBillingService.install(device.app());
        // The launcher's icon of the app: Robolectric's package manager has an app's icon only once it is set.
        shadowOf(device.app().getPackageManager()).setApplicationIcon(device.app().getPackageName(),
                device.app().getDrawable(device.app().getApplicationInfo().icon));
        Tasker.install(device);
        AmpServer.install();
        Browser.install(device.app());
        PickerApps.install(device.app());
        if (web != null) web.stop();
        web = WebServer.install(device::say);
        autoApps = AutoApps.install(device);
        analyticsHits = 0;
    }

    /** What the stand-ins were sent since the last report: the analytics' hits. */
    static void report(Device device) {
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(device.app()).getSentHits();
        for (; analyticsHits < hits.size(); analyticsHits++)
            device.say("analytics: sent " + new TreeMap<>(hits.get(analyticsHits)));
    }

    /** Runs a stand-in's own command (such as Tasker's); false when no stand-in has it. */
    static boolean command(Device device, String verb, Intent intent, List<String> steps) throws Exception {
        if (verb.equals("tasker")) return new Tasker(device).command(intent, steps);
        if (verb.equals("autoapps")) return autoApps.command(steps);
        if (verb.equals("call")) return Call.command(device, steps);
        return false;
    }

    static String commands() {
        return Tasker.USAGE + Call.USAGE + AutoApps.USAGE;
    }

    /** The app opened a component of another app: the stand-in of that app takes it. */
    static void opened(Device device, ComponentName component, Intent intent) {
        if (Tasker.opened(device, component) || PickerApps.opened(device, component, intent)) return;
        if (InAppBillingService.PURCHASE_SCREEN.equals(component))
            device.say("  " + billing.purchase(InAppBillingService.requester(device.activities()), intent));
        if (Browser.ACTIVITY.equals(component))
            device.say("  " + Browser.show(intent));
    }
}
