/*
 * Wraps an in-app billing helper in RxJava Singles. connect builds the helper lazily, runs its
 * setup and records success in the connected flag; the queries and purchases chain on it and
 * switch to the background scheduler. purchaseOrUnlock returns an existing in-app purchase of the
 * SKU or asks the user to confirm before buying, and purchaseItem returns an owned purchase or
 * starts a PurchaseFlow. PurchaseFlow runs the billing screen from a blank host activity and turns
 * its callback into a Single. Response codes become BillingException or UserCancelledException.
 */
package com.fenvolia.reactive.rx.billing;

import android.app.Activity;
import android.content.Intent;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.billing.BillingHelper;
import com.fenvolia.common.billing.BillingInventory;
import com.fenvolia.common.billing.BillingResult;
import com.fenvolia.common.billing.Purchase;
import com.fenvolia.reactive.ActivityBlankRx;
import com.fenvolia.reactive.rx.result.ActivityResultRx;
import com.fenvolia.reactive.rx.result.Request;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.SingleSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

public class BillingRx {
    private String publicKey = null;
    private BillingHelper billingClient;
    /**
     * True only between a successful setup and disconnect. While it is true, connect reuses the
     * existing helper and skips setup.
     */
    private boolean connected = false;

    public BillingRx() {
        publicKey = CommonApplication.getInstance().getString(ResourceIds.Strings.public_key);
    }

    /**
     * 0 returns normally, and any other code throws. 1 and -1005 both throw a
     * UserCancelledException recorded as -1005. Any other code, such as 3, throws a
     * BillingException whose message is the helper's text for 3.
     */
    private static void checkResponseCode(int responseCode) throws BillingException {
        switch (responseCode) {
            case 0:
                break;
            // both codes are reported as the user cancelling
            case 1:
            case -1005:
                throw new UserCancelledException(-1005);
            default:
                throw new BillingException(responseCode);
        }
    }

    private Single<BillingRx> connect() {
        // While not connected, every subscription creates a new helper and runs setup again.
        // Nothing is emitted until the setup callback arrives.
        return connected ? Single.just(this) : Single.create(new SingleOnSubscribe<BillingRx>() {
            @Override
            public void subscribe(final SingleEmitter<BillingRx> emitter) throws Exception {
                billingClient = new BillingHelper(CommonApplication.getInstance(), publicKey) {
                    @Override
                    protected void onServiceDisconnected() {
                        // A lost service connection tears the helper down through disconnect, so
                        // the next connect sets up afresh.
                        BillingRx.this.disconnect().subscribe();
                    }
                };
                billingClient.startSetup(new BillingHelper.SetupListener() {
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        try {
                            checkResponseCode(result.getResponse());
                            emitter.onSuccess(BillingRx.this);
                            // The flag is set only on success. A failed setup leaves it false, so
                            // the next call tries again.
                            connected = true;
                        } catch (BillingException e) {
                            emitter.onError(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * doOnError does not swallow the error: after the activity is finished, the error still
     * reaches the subscriber.
     */
    public Single<Purchase> purchase(final Activity activity, final String sku, String message) {
        // The error callback ignores its argument and only finishes the passed activity.
        return purchaseOrUnlock(activity, sku, message).doOnError(new Consumer() {
            @Override
            public void accept(Object error) throws Exception {
                handleError((Throwable) error);
            }

            public void handleError(Throwable ignored) throws Exception {
                activity.finish();
            }
        });
    }

    /**
     * An owned in-app purchase of the SKU wins. Any error from that lookup, including
     * NoSuchElementException when nothing matches, opens a confirm dialog titled Unlock Required
     * with the given message, and only a true answer starts purchaseInApp.
     */
    public Single<Purchase> purchaseOrUnlock(final Activity activity, final String sku, final String message) {
        return queryInAppPurchases(sku).onErrorResumeNext(new Function() {
            @Override
            public Object apply(Object error) throws Exception {
                return handleUnlock((Throwable) error);
            }

            public Single<Purchase> handleUnlock(Throwable ignored) throws Exception {
                return DialogRx.confirm(activity, "Unlock Required", message).flatMap(new Function() {
                    @Override
                    public Object apply(Object response) throws Exception {
                        return handleResponse((Boolean) response);
                    }

                    public Single<Purchase> handleResponse(Boolean unlock) throws Exception {
                        return unlock ? purchaseInApp(sku) : DialogRx.cancelled();
                    }
                });
            }
        });
    }

    public Single<Purchase> purchaseInApp(String sku) {
        return purchaseItem(sku, "inapp");
    }

    /**
     * The work downstream of connect, including the blocking lookup below, runs on the background
     * scheduler.
     */
    private Single<Purchase> purchaseItem(final String sku, final String itemType) {
        return connect().observeOn(RxUtils.backgroundScheduler()).flatMap(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return resolvePurchase((BillingRx) o);
            }

            public SingleSource<Purchase> resolvePurchase(BillingRx billingRx) throws Exception {
                try {
                    // When the list is empty, blockingGet on firstOrError throws
                    // NoSuchElementException, which is taken to mean nothing is owned and starts a
                    // new purchase flow. Other errors propagate.
                    return Single.just(
                            queryPurchases(itemType, sku).blockingGet()
                    );
                } catch (NoSuchElementException ignored) {
                    return new PurchaseFlow(billingClient).startPurchase(sku, itemType);
                }
            }
        });
    }

    public Single<Purchase> queryPurchases(final String itemType, final String... skus) {
        return queryPurchaseList(itemType, skus).firstOrError();
    }

    public Single<Purchase> queryInAppPurchases(String... skus) {
        return queryPurchaseList("inapp", skus).firstOrError();
    }

    /**
     * Loads the inventory and keeps the purchases of the given SKUs, or every purchase when none
     * is given. It emits them one at a time and drops any of another item type. For example, with
     * skus a and b and only a owned as inapp, asking for type subs emits nothing.
     */
    private Observable<Purchase> queryPurchaseList(final String itemType, final String... skus) {
        return queryProductDetails(skus).flatMap(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return toPurchases((BillingInventory) o);
            }
            public SingleSource<ArrayList<Purchase>> toPurchases(BillingInventory inventory) throws Exception {
                if (skus == null || skus.length == 0) return Single.just(inventory.getAllPurchases());
                ArrayList<Purchase> purchases = new ArrayList<>();
                for (String sku : skus) {
                    Purchase purchase = inventory.getPurchase(sku);
                    // SKUs with no purchase are skipped, so the list may be empty.
                    if (purchase != null) purchases.add(purchase);
                }
                return Single.just(purchases);
            }
        }).toObservable().flatMap(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return flatten((ArrayList<Purchase>) o);
            }

            public ObservableSource<Purchase> flatten(ArrayList<Purchase> purchases) throws Exception {
                return Observable.fromIterable(purchases);
            }
        }).filter(new Predicate() {
            @Override
            public boolean test(Object o) throws Exception {
                return matchesType((Purchase) o);
            }

            public boolean matchesType(Purchase purchase) throws Exception {
                return purchase.getItemType().equals(itemType);
            }
        });
    }

    public Single<BillingInventory> queryProductDetails(final String... skus) {
        return connect().observeOn(RxUtils.backgroundScheduler()).flatMap(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return toInventory((BillingRx) o);
            }

            // The helper's inventory query is called directly here, so it runs on the background
            // scheduler chosen above.
            public SingleSource<? extends BillingInventory> toInventory(BillingRx billingRx) throws Exception {
                List<String> skuList = new ArrayList<>();
                skuList.addAll(Arrays.asList(skus));
                return Single.just(
                        Single.just(
                                billingClient.queryInventory(true, skuList)
                        ).retry((long) 3).blockingGet());
            }
        });
    }

    /**
     * connect supplies the live helper, setting one up first if none is connected. Then the flag
     * is cleared, the helper is disposed and dropped, and true is emitted.
     */
    public Single<Boolean> disconnect() {
        return connect().flatMap(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return resolveDisconnect((BillingRx) o);
            }

            public SingleSource<? extends Boolean> resolveDisconnect(BillingRx billingRx) throws Exception {
                connected = false;
                billingClient.dispose();
                billingClient = null;
                return Single.just(true);
            }
        });
    }

    /**
     * Runs one purchase as an activity-result request. startPurchase stores the SKU and item type
     * before startForResult, because createTask copies those fields into the task.
     */
    public static class PurchaseFlow extends ActivityResultRx {

        /**
         * Starts the purchase flow from the host activity and forwards that activity's results to
         * the helper, which uses them to deliver the purchase callback.
         */
        public static class PurchaseResultTask extends ActivityResultRx.ResultTask<Purchase> {

            private String sku;
            private BillingHelper billing;
            private String itemType;

            public PurchaseResultTask(BillingHelper billing, String sku, String itemType) {
                this.billing = billing;
                this.sku = sku;
                this.itemType = itemType;
            }

            public PurchaseResultTask() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                billing.handleActivityResult(requestCode, resultCode, data);
            }

            @Override
            protected void startRequest(Request request) {
                billing.launchPurchaseFlow(getActivity(), sku, itemType, 131, new BillingHelper.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(final BillingResult result, final Purchase purchase) {
                        // The callback moves to the main thread before the host activity is
                        // finished and the subject is completed.
                        RxUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ActivityBlankRx) getActivity()).finishForResult().subscribe();
                                SingleSubject emitter = getSubject();
                                int responseCode = result.getResponse();
                                // Code 7 counts as success with the given purchase. Unlike code 0,
                                // it records no tracking event.
                                if (responseCode == 7) {
                                    emitter.onSuccess(purchase);
                                } else {
                                    try {
                                        checkResponseCode(responseCode);
                                        emitter.onSuccess(purchase);
                                        ActivityTracker.trackEvent(CommonApplication.getInstance(), "IAP", "Purchase Successful", sku);
                                    } catch (BillingException e) {
                                        emitter.onError(e);
                                        ActivityTracker.trackEvent(CommonApplication.getInstance(), "IAP", "Purchase Cancelled", sku);
                                    }
                                }
                            }
                        });
                    }
                }, "", true);
            }
        }

        private String sku;
        private BillingHelper billing;
        private String itemType;

        @Override
        protected Object getResult(Intent data) throws Exception {
            return parseResult(data);
        }

        public PurchaseFlow(BillingHelper billingClient) {
            // Blocks the calling thread until the blank host activity has launched. purchaseItem
            // calls this from within its background flatMap.
            super((android.support.v7.app.AppCompatActivity) ActivityBlankRx.launch().blockingGet());
            this.billing = billingClient;
        }

        public Single<Purchase> startPurchase(String sku, String itemType) {
            this.sku = sku;
            this.itemType = itemType;
            ActivityTracker.trackEvent(CommonApplication.getInstance(), "IAP", "Start Purchase", sku);
            return startForResult(new Request());
        }

        @Override
        protected ActivityResultRx.ResultTask<Purchase> createTask() {
            return new PurchaseResultTask(billing, sku, itemType);
        }

        /**
         * No intent or parsed result is produced here. The purchase is emitted by the task's
         * callback through getSubject.
         */
        @Override
        protected Intent createIntent(Request request) {
            return null;
        }

        protected Purchase parseResult(Intent data) throws Exception {
            return null;
        }
    }

    /**
     * Keeps the raw response code, while the message is the helper's text for that code.
     */
    public static class BillingException extends RuntimeException {
        private int responseCode;

        public BillingException(int responseCode) {
            super(BillingHelper.getResponseText(responseCode));
            this.responseCode = responseCode;
        }
    }

    /**
     * A subtype for cancellations, so callers can catch them apart from other billing failures.
     */
    public static class UserCancelledException extends BillingException {

        public UserCancelledException(int responseCode) {
            super(responseCode);
        }
    }
}
