/*
 * Static accessors over SharedPrefs for the deampify switches: a disabled flag under a fixed key,
 * the enabled and on-wifi settings keyed by string resources, and a white-list flag. The
 * pro-unlock methods write the disabled flag from billing results, and setting it true posts a
 * LicenseEvent. Errors go through Util.handleException and messages through ActivityLogTabs, both
 * with the Deampify tag.
 */
package com.fenvolia.deampify.util;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.autoapps.LicenseEvent;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.billing.Purchase;
import com.fenvolia.deampify.R;
import com.fenvolia.deampify.activity.ActivityAmp;
import com.fenvolia.log.ActivityLogTabs;
import com.fenvolia.reactive.rx.billing.BillingRx;
import com.fenvolia.reactive.rx.util.RxUtils;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

public class DeampifySettings {
    /**
     * Passed to Util.handleException on every logError call; being static, the same map is shared
     * by all callers.
     */
    private static HashMap<Class<?>, String> tagByClass = new HashMap<Class<?>, String>();
    private static final String TAG = "Deampify";

    /**
     * Inverts isDisabled, so a stored disabled value of true makes this false; UrlDeampifier tests
     * the negation of this before applying the wifi rule and the exception list.
     */
    public static synchronized boolean isEnabled() {
        return !isDisabled();
    }

    public static Boolean isDisabled() {
        return SharedPrefs.getBoolean2(CommonApplication.getInstance(), "asdasdasjdjjjauuuaau");
    }

    /**
     * Only a true value posts LicenseEvent; storing false just writes the preference.
     */
    public static void setDisabled(Boolean disabled) {
        SharedPrefs.putBoolean(CommonApplication.getInstance(), "asdasdasjdjjjauuuaau", disabled);
        if (disabled)
            LicenseEvent.post();

    }

    public static void logError(Context context, Throwable throwable) {
        Util.handleException(context, tagByClass, throwable, R.drawable.ic_launcher, null, "black", TAG);
    }

    /**
     * logInfo passes verbose false and logAlert passes true; both log against the application
     * instance with the Deampify tag and the config_system_logs resource id.
     */
    private static void logMessage(Context context, String message, boolean verbose, String tag) {
        ActivityLogTabs.logIfConfigured(context, message, verbose, R.string.config_system_logs, tag);
    }

    public static void logInfo(String s) {
        logMessage(CommonApplication.getInstance(), s, false, TAG);

    }

    public static void logAlert(String s) {
        logMessage(CommonApplication.getInstance(), s, true, TAG);
    }

    /**
     * Defaults to true when the setting has never been stored.
     */
    public static Boolean getEnabledSetting() {
        return SharedPrefs.getBooleanResOr(CommonApplication.getInstance(), R.string.setting_deampify_enabled, true);
    }

    /**
     * A null argument is treated as false. The value is stored first, then ActivityAmp is enabled
     * or disabled as a component, through the activity when one is given and through the
     * application otherwise.
     */
    public static void setEnabledSetting(Activity activity, Boolean enabled) {
        if (enabled == null) enabled = false;
        CommonApplication app = CommonApplication.getInstance();
        SharedPrefs.putBooleanRes(app, R.string.setting_deampify_enabled, enabled);
        if (activity != null)
            Util.setComponentEnabled(activity, ActivityAmp.class, enabled);
        else
            Util.setComponentEnabled(app, ActivityAmp.class, enabled);
    }

    /**
     * Returns a cold Single, so nothing is bought until the caller subscribes. Success sets the
     * disabled flag to true and posts a LicenseEvent, failure sets it false; doOnError does not
     * swallow the error, so the subscriber still receives it on the main thread.
     */
    public static Single<Purchase> unlockPro(final Activity activity, BillingRx billingRx) {
        return billingRx.purchaseOrUnlock(activity, "pro", "This feature can only be used if you unlock the pro version.\n\nUnlock now?")
                .observeOn(RxUtils.mainThread())
                .doOnSuccess(new Consumer<Purchase>() {
                    @Override
                    public void accept(Purchase purchaseResult) throws Exception {
                        onSuccess(purchaseResult);
                    }

                    public void onSuccess(Purchase billingInfo) throws Exception {
                        setDisabled(true);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    public void onError(Throwable e) throws Exception {
                        setDisabled(false);
                    }
                });
    }

    /**
     * Unlike unlockPro, this subscribes itself and returns nothing, using billingRx.purchase with
     * the caller's message; the same flag updates follow, with no thread switch.
     */
    public static void unlockProWithMessage(final Activity activity, BillingRx billingRx, String message) {
        billingRx.purchase(activity, "pro", message)
                .subscribe(new Consumer<Purchase>() {
                    @Override
                    public void accept(Purchase purchaseResult) throws Exception {
                        onSuccess(purchaseResult);
                    }

                    public void onSuccess(Purchase billingInfo) throws Exception {
                        setDisabled(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    public void onError(Throwable e) throws Exception {
                        setDisabled(false);
                    }
                });
    }

    private static final String PREF_WHITE_LIST = "IsWhiteList";


    /**
     * Defaults to false. When true, deampifyUrl deampifies only URLs that match the exception list
     * and returns the others unchanged.
     */
    public static Boolean isWhiteListed() {
        return SharedPrefs.getBooleanOr(CommonApplication.getInstance(), PREF_WHITE_LIST, false);
    }

    public static void setWhiteListed(Boolean whiteListed) {
        SharedPrefs.putBoolean(CommonApplication.getInstance(), PREF_WHITE_LIST, whiteListed);
    }

    public static Boolean isEnabledOnWifi() {
        return SharedPrefs.getBooleanRes( CommonApplication.getInstance(),R.string.setting_deampify_enabled_wifi);
    }
}
