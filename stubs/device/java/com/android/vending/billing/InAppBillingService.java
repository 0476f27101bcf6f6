package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service on the device, which apps reach through
 * bindService, and for Play's purchase screen that its buy intent opens. It answers unpaid: the
 * user owns nothing, and the purchase screen ends unbought, as when the user backs out of it. Only
 * tests set {@link #paid}: then the purchase screen buys the item, which the user owns from then on.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
    public static final ComponentName SERVICE = new ComponentName("com.android.vending", InAppBillingService.class.getName());
    public static final ComponentName PURCHASE_SCREEN = new ComponentName("com.android.vending", "com.android.vending.billing.PurchaseActivity");
    /** Set by tests alone: the purchase screen buys. */
    public static boolean paid;

    private final Application app;
    /** Item type -> sku -> the purchase's JSON. */
    private final Map<String, Map<String, String>> owned = new HashMap<>();

    private InAppBillingService(Application app) {
        this.app = app;
    }

    /** Puts the service where bindService finds it. */
    public static InAppBillingService install(Application app) {
        InAppBillingService service = new InAppBillingService(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(SERVICE.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, SERVICE, service);
        return service;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedOf(type).values()));
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (ownedOf(type).containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }
        Intent screen = new Intent().setComponent(PURCHASE_SCREEN)
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("type", type);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    private Map<String, String> ownedOf(String type) {
        Map<String, String> purchases = owned.get(type);
        if (purchases == null) owned.put(type, purchases = new LinkedHashMap<>());
        return purchases;
    }

    /**
     * The purchase screen that the buy intent opened: buys when paid, else ends unbought, and answers
     * the activity that asked (through startIntentSenderForResult) on the main thread. Says what it did.
     */
    public String purchase(final Activity requester, Intent screen) {
        String sku = screen.getStringExtra("sku");
        final Intent data = new Intent();
        final int resultCode;
        if (paid) {
            String json = json(screen, sku);
            ownedOf(screen.getStringExtra("type")).put(sku, json);
            data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "");
            resultCode = Activity.RESULT_OK;
        } else {
            data.putExtra("RESPONSE_CODE", 1);
            resultCode = Activity.RESULT_CANCELED;
        }
        ShadowActivity.IntentSenderRequest request = shadowOf(requester).getLastIntentSenderRequest();
        final int requestCode = request.requestCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(Activity.class, requester, "onActivityResult", ClassParameter.from(int.class, requestCode),
                        ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
            }
        });
        return "Play's purchase screen: " + sku + (paid ? " bought" : " not bought, the user backs out");
    }

    private static String json(Intent screen, String sku) {
        try {
            return new JSONObject().put("packageName", screen.getStringExtra("packageName")).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", "token-" + sku).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest of the activities that opened a purchase screen. */
    public static Activity requester(Iterable<Activity> newestFirst) {
        for (Activity activity : newestFirst)
            if (shadowOf(activity).getLastIntentSenderRequest() != null) return activity;
        return null;
    }
}
