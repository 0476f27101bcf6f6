package com.fenvolia.deampify.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.Util;
import com.fenvolia.deampify.exceptions.AmpExceptionDB;
import com.fenvolia.deampify.exceptions.AmpExceptions;
import com.fenvolia.reactive.rx.convert.UtilRx;

import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.net.HttpURLConnection;
import java.util.List;

public class UrlDeampifier {
    private static String extractUrl(String... strings) {
        String urlFound = null;

        for (String stringToCheck : strings) {
            if (Util.isNotEmpty(stringToCheck) && stringToCheck.contains("http")) {
                urlFound = stringToCheck.substring(stringToCheck.indexOf("http"));
                if (urlFound.contains(" ")) {
                    urlFound = urlFound.substring(0, urlFound.indexOf(" "));
                }
                break;
            }
        }

        return urlFound;
    }

    /**
     * Resolves the default handler for a browsable view intent on a fixed web address, falling
     * back to the first matching activity, then pins that component and swaps in the real URI so
     * the intent goes to that browser instead of being resolved again. If no activity matches, it
     * returns without opening anything or finishing.
     */
    private static void openInBrowser(Activity activity, Uri uri) {
        Uri webpage = Uri.parse("http://google.com");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        final PackageManager pm = CommonApplication.getInstance().getPackageManager();
        ResolveInfo ri = pm.resolveActivity(intent, 0);
        if (ri == null) {
            final List<ResolveInfo> activities = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.size() == 0) return;
            ri = activities.get(0);
        }
        intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        intent.setData(uri);
        activity.startActivity(intent);
        activity.finish();

    }

    /**
     * The exception list is read from AmpExceptionDB at call time. doFinally finishes the activity
     * after success or error alike.
     */
    public static void deampifyActivity(final Activity activity) {
        new UrlDeampifier().deampifyIntent(activity.getIntent(), AmpExceptionDB.getHelper().selectAll())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        activity.finish();
                    }
                })
                .subscribe(new Consumer<DeampifyResult>() {
                    @Override
                    public void accept(DeampifyResult result) throws Exception {
                        handleResult(result);
                    }

                    public void handleResult(DeampifyResult deampifyResult) throws Exception {
                        String redirectedUrl = deampifyResult.getRedirectUrl();
                        String originalUrl = deampifyResult.getOriginalUrl();

                        // A result counts as redirected only when it has a redirect URL that
                        // differs from the original; otherwise the original goes to the browser
                        // through openInBrowser.
                        if (deampifyResult.isRedirected()) {
                            DeampifySettings.logAlert("Deampified\n" + originalUrl + "\nintto\n" + redirectedUrl);
                            Util.openUrl(activity, redirectedUrl);
                        } else {
                            openInBrowser(activity, Uri.parse(originalUrl));
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    // Any error in the chain, such as an intent with no usable URL, ends here: it
                    // is logged and shown as a toast, and doFinally still finishes the activity.
                    public void handleError(Throwable throwable) throws Exception {
                        DeampifySettings.logInfo("Couldn't deampify: " + throwable.toString());
                        Util.showToast(CommonApplication.getInstance(), "Couldn't deampify");
                    }
                });
    }

    /**
     * Empty input fails with IllegalArgumentException. With the disabled flag set, the on-wifi
     * setting on and no wifi connection, the URL is returned unchanged without a request.
     */
    public Single<DeampifyResult> deampifyUrl(final String originalUrl, AmpExceptions exceptions) {
        if (Util.isEmpty(originalUrl)) {
            return Single.error(new IllegalArgumentException("No URL to deampify"));
        } else {
            if (!DeampifySettings.isEnabled() && DeampifySettings.isEnabledOnWifi() && !Util.isWifiConnected(CommonApplication.getInstance())) {

                return Single.just(new DeampifyResult(originalUrl));
            }
        }

        if (!DeampifySettings.isEnabled()) {
            // matching an exception skips the URL, unless the exceptions are a white list
            boolean shouldOpenInApp = exceptions.matchesExceptions(originalUrl);
            Boolean isWhiteList = DeampifySettings.isWhiteListed();
            // The net effect is match XOR white list: a match without a white list, or no match
            // with one, returns the URL unchanged; both true or both false go on to the HTTP
            // request.
            if (shouldOpenInApp && !isWhiteList) shouldOpenInApp = true;
            else if (!shouldOpenInApp && isWhiteList) shouldOpenInApp = true;
            else {
                shouldOpenInApp = false;
            }
            if (shouldOpenInApp) {
                return Single.just(new DeampifyResult(originalUrl));

            }
        }

        // The emitted result is cast to Util.HttpResult, so observeUtilResult must produce that
        // type for this request.
        return UtilRx.observeUtilResult(new Util.HttpRequest(originalUrl).build(true))
                .flatMap(new Function<Util.OperationResult, Single<DeampifyResult>>() {
                    @Override
                    public Single<DeampifyResult> apply(Util.OperationResult operationResult) throws Exception {
                        return toDeampifyResult((Util.HttpResult) operationResult);
                    }

                    public Single<DeampifyResult> toDeampifyResult(Util.HttpResult result) throws Exception {
                        // only a redirect carries a different URL
                        if (result.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
                            return Single.just(new DeampifyResult(originalUrl));
                        }

                        // A 302 takes the Location header as the target, while any other code,
                        // such as 200 or 301, returns the original alone. If the Location value is
                        // null or equals the original, isRedirected later reports false.
                        String location = result.getHeader("Location");
                        return Single.just(new DeampifyResult(originalUrl, location));
                    }
                });
    }

    public Single<DeampifyResult> deampifyUri(Uri originalUri, AmpExceptions exceptions) {
        if (originalUri == null) {
            return Single.error(new IllegalArgumentException("No URI to deampify"));
        }

        boolean shouldDeampify = originalUri.getHost().startsWith("www.google") && originalUri.getPath().startsWith("/amp");
        return shouldDeampify ? deampifyUrl(originalUri.toString(), exceptions) : Single.just(new DeampifyResult(originalUri.toString()));
    }

    /**
     * ACTION_VIEW takes the intent data; ACTION_SEND looks for a URL in the text extra first, then
     * the subject. Any other action, or a share with no URL, leaves uri null, which deampifyUri
     * turns into an error.
     */
    public Single<DeampifyResult> deampifyIntent(Intent intent, AmpExceptions exceptions) {
        if (intent == null) {
            return Single.error(new IllegalArgumentException("No intent to deampify"));
        }

        String action = intent.getAction();
        if (Util.isEmpty(action)) {
            return Single.error(new IllegalArgumentException("Intent to deampify should have action"));
        }

        Uri uri = null;
        if (action.equals(Intent.ACTION_VIEW)) {
            uri = intent.getData();
        } else if (action.equals(Intent.ACTION_SEND)) {
            String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            String url = extractUrl(text, subject);
            if (Util.isNotEmpty(url))
                uri = Uri.parse(url);
        }

        return deampifyUri(uri, exceptions);
    }

    /**
     * Pairs the URL that was checked with its redirect target, which stays null when no request
     * was made or no 302 came back.
     */
    public static class DeampifyResult {
        private String originalUrl;
        private String redirectUrl;

        public DeampifyResult(String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public DeampifyResult(String originalUrl, String redirectUrl) {
            this(originalUrl);
            this.redirectUrl = redirectUrl;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }


        public String getOriginalUrl() {
            return originalUrl;
        }

        public boolean isRedirected() {
            return getRedirectUrl() != null && !getRedirectUrl().equals(getOriginalUrl());
        }
    }
}
