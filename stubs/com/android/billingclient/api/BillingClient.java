// Stand-in for Play Billing's BillingClient: connects, answers that nothing is bought unless a test sets purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2, SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4,
                ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp", SUBS = "subs";
    }

    private static List<Purchase> testPurchases = new ArrayList<>();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test-only: the purchases that queries and purchase flows answer from now on; null for none. */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored, and no Play service is reached.
        return new Builder();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private BillingResult result(int code) {
        return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void startConnection(BillingClientStateListener l) {
        // The connection always succeeds on the next main-looper turn, and
        // onBillingServiceDisconnected is never called.
        post(() -> {
            ready = true;
            l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Only one exact feature string answers OK, whatever Play Billing supports.
        return result("fff".equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        BillingResult r = result(BillingResponseCode.OK);
        List<Purchase> list = new ArrayList<>(testPurchases);
        post(() -> l.onQueryPurchasesResponse(r, list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        BillingResult r = result(BillingResponseCode.OK);
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            // Details are made for every product asked for, while Play Billing returns only
            // products that exist.
            list.add(new ProductDetails(p.id, p.type));
        }
        post(() -> l.onProductDetailsResponse(r, list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        BillingResult r = result(BillingResponseCode.OK);
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails());
        }
        post(() -> l.onSkuDetailsResponse(r, list));
    }

    /** Without test purchases the item is unavailable; the result also reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean bought = !testPurchases.isEmpty();
        BillingResult r = result(bought ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE);
        List<Purchase> list = bought && ready ? new ArrayList<>(testPurchases) : null;
        post(() -> listener.onPurchasesUpdated(r, list));
        return r;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase p : testPurchases) {
            if (params.token.equals(p.c())) {
                code = BillingResponseCode.OK;
            }
        }
        BillingResult r = result(code);
        post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases */
        public Builder b() {
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here; Play Billing's build throws
            // IllegalArgumentException without one.
            return new BillingClient(listener);
        }
    }
}
