/*
 * An empty event, posted on the default EventBus to tell subscribers that the app is licensed.
 */
package com.fenvolia.autoapps;

import org.greenrobot.eventbus.EventBus;

public class LicenseEvent {
    public static void post() {
        EventBus.getDefault().post(new LicenseEvent());
    }
}
