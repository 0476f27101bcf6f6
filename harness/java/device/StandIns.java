package device;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import device.tasker.Tasker;

/**
 * The device's other apps and servers (the stand-ins in stubs/device): Device installs them before it
 * delivers its intent, hands them the commands it doesn't know, and tells them when the app opens one
 * of their components.
 */
public class StandIns {
    static InAppBillingService billing;

    public static void install(Device device) {
        billing = InAppBillingService.install(device.app());
    }

    /** Runs a stand-in's own command (such as Tasker's); false when no stand-in has it. */
    static boolean command(Device device, String verb, Intent intent, List<String> steps) throws Exception {
        if (verb.equals("tasker")) return new Tasker(device).command(steps);
        return false;
    }

    static String commands() {
        return Tasker.USAGE;
    }

    /** The app opened a component of another app: the stand-in of that app takes it. */
    static void opened(Device device, ComponentName component, Intent intent) {
        if (InAppBillingService.PURCHASE_SCREEN.equals(component))
            device.say("  " + billing.purchase(InAppBillingService.requester(device.activities()), intent));
    }
}
