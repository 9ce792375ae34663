/*
 * Wraps the Play Billing client for one activity. The constructor connects and, once setup returns
 * OK, queries subscription purchases. Results reach onPurchasesUpdated, which checks each
 * purchase's signature, acknowledges unacknowledged PURCHASED ones, collects verified purchases in
 * a shared list and passes that list to the BillingUpdatesListener. startPurchase and
 * launchPurchaseFlow look up product details, or older SKU details when the feature check is not
 * OK, and launch the flow through executeServiceRequest, which reconnects first while the
 * connection flag is false. destroy ends the connection and drops the activity and listener
 * references.
 */
package com.video.editor.prime;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.base.common.toast.ToastCompat;
import com.camera.function.main.ui.CameraApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the client's purchases listener in the constructor, so the results of each
 * launched billing flow arrive at onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Set to null by destroy only when the client was ready; restoreOwnedPurchase and
     * onQueryPurchasesFinished return early once it is null.
     */
    private BillingClient billingClient;
    private Activity activity;
    /**
     * Verified purchases accumulate here across flows; only onQueryPurchasesFinished clears it, so
     * a query result replaces the list while flow results are appended to it.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private BillingUpdatesListener listener;
    /**
     * Set true on an OK setup and false on disconnect; executeServiceRequest reads it to choose
     * between running a task now and reconnecting first.
     */
    private boolean isServiceConnected;
    private int billingResponseCode;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        Log.d("BillingManager", "Creating Billing client.");
        this.activity = activity;
        this.listener = listener;

        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // The listener has to be set before build() so the built client reports flow results to
        // this object.
        builder.setListener(this);
        builder.b();
        billingClient = builder.build();

        Log.d("BillingManager", "Starting setup.");

        // The connection is asynchronous; a request made before this setup finishes sees the flag
        // still false and opens a second connection through startServiceConnection.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // This local shadows the field, so the constructor's setup result is never stored
                // in billingResponseCode.
                int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    // The flag was set on the line above, so queryPurchases runs its query
                    // immediately instead of reconnecting.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect the next executeServiceRequest call reconnects before running
                // its task.
                isServiceConnected = false;
            }
        });
    }

    /**
     * Either runs the task on the caller's thread right away or hands it to
     * startServiceConnection, which runs it only after a later OK setup.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
            Log.d("BillingManager", "executeServiceRequest: mIsServiceConnected,true");
            runnable.run();
        } else {
            Log.d("BillingManager", "executeServiceRequest: mIsServiceConnected,false");
            startServiceConnection(runnable);
        }
    }

    /**
     * The signature check comes first: a purchase that fails it is neither acknowledged nor added
     * to the list.
     */
    private void handlePurchase(Purchase purchase) {
        if (!verifyPurchaseSignature(purchase.a(), purchase.d())) {
            Log.i("BillingManager", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        // Acknowledgement is sent only for a PURCHASED purchase whose f() returns false; the
        // acknowledgement request is asynchronous and does not delay adding the purchase.
        if (purchase.b() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.f()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.c());
                AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        billingResult.getResponseCode();
                    }
                });
            }
        }
        Log.d("BillingManager", "Got a verified purchase: " + purchase);
        // Any purchase that passed the signature check is added, whatever its state.
        purchases.add(purchase);
    }

    /**
     * Skips the result when the client was destroyed or the query failed. Otherwise it clears the
     * list so the query result replaces it, then reuses onPurchasesUpdated so queried purchases
     * take the same verify, acknowledge and notify path as new ones.
     */
    private void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> purchases) {
        if (billingClient == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        this.purchases.clear();
        onPurchasesUpdated(billingResult, purchases);
    }

    /**
     * Delegates to Security.verifyPurchase with a fixed key string; an IOException counts as a
     * failed check and yields false.
     */
    private boolean verifyPurchaseSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", signedData, signature);
        } catch (IOException exb) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + exb);
            return false;
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
            if (listener != null) {
                listener.onPurchasesUpdated2(this.purchases);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancelled flow changes no state and does not notify the listener.
            Log.i("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned result does not reach the listener; it only restores the
            // one-time-pay flag.
            restoreOwnedPurchase();
        } else {
            // Any other response code is logged only; nothing else changes.
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            Log.d("BillingManager", "onPurchasesUpdated: 付费失败 发送广播");
        }
    }

    /**
     * Queries in-app purchases rather than subscriptions and records ownership in a preference
     * instead of in the purchase list or the listener.
     */
    private void restoreOwnedPurchase() {
        if (billingClient == null) {
            return;
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> ownedPurchases) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || ownedPurchases == null) {
                    return;
                }
                for (Purchase purchase : ownedPurchases) {
                    // The first owned purchase that is PURCHASED and has a valid signature sets
                    // the flag. For example, with three owned purchases where the second
                    // qualifies, the flag is written once and the third is never checked.
                    if (purchase.b() == Purchase.PurchaseState.PURCHASED && verifyPurchaseSignature(purchase.a(), purchase.d())) {
                        if (activity != null) {
                            // The activity reference is gone after destroy, so the application
                            // context serves as the fallback for the same default preferences.
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_one_time_pay", true).apply();
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("is_one_time_pay", true).apply();
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * 需要在Activity的onDestroy中调用
     */
    public void destroy() {
        Log.d("BillingManager", "Destroying the manager.");

        // The connection is ended and the reference cleared only when the client reports ready;
        // otherwise billingClient stays non-null.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
        if (activity != null) {
            activity = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Passes null old SKUs, so no replacement of an earlier SKU is requested.
     */
    public void startPurchase(String sku, @BillingClient.ProductType String billingType) {
        launchPurchaseFlow(sku, null, billingType);

    }

    /**
     * Chooses between the product-details path and the older SKU-details path by the response to
     * isFeatureSupported("fff"). The detail query itself goes straight to billingClient; only the
     * flow launch is routed through executeServiceRequest. Each returned details entry starts its
     * own flow.
     */
    public void launchPurchaseFlow(final String sku, final ArrayList<String> oldSkus, @BillingClient.ProductType String purchaseType) {
        int productDetailsFeatureCode = billingClient.isFeatureSupported("fff").getResponseCode();
        if (productDetailsFeatureCode == BillingClient.BillingResponseCode.OK) {
            ArrayList<QueryProductDetailsParams.Product> list = new ArrayList<>();
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            builder.b(sku);
            builder.c(purchaseType);
            list.add(builder.build());
            QueryProductDetailsParams.Builder builder3 = QueryProductDetailsParams.newBuilder();
            builder3.setProductList(list);
            QueryProductDetailsParams productParams = builder3.build();
            billingClient.queryProductDetailsAsync(productParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    // A failed detail query ends silently, without a toast.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    if (list != null) {
                        for (final ProductDetails productDetails : list) {
                            PurchaseFlowRunnable purchaseFlowRunnable = new PurchaseFlowRunnable(productDetails, sku, oldSkus, purchaseType);
                            executeServiceRequest(purchaseFlowRunnable);
                        }
                    }
                }
            });
        } else {
            // Fallback path: the same sku and product type are sent as an older SKU-details query.
            List<String> skuList = new ArrayList<> ();
            skuList.add(sku);
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList);
            builder.setType(purchaseType);
            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    if (skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            OldPurchaseFlowRunnable purchaseFlowRunnable = new OldPurchaseFlowRunnable(skuDetails, sku, oldSkus, purchaseType);
                            executeServiceRequest(purchaseFlowRunnable);
                        }
                    }

                }
            });
        }


    }

    /**
     * Queries subscriptions only; in-app purchases are looked up only by restoreOwnedPurchase. An
     * exception thrown while starting the query is caught and ignored.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                            onQueryPurchasesFinished(billingResult, purchasesList);
                        }
                    });
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Each call registers a new state listener. The task runs only on an OK setup; on any other
     * result a purchase task shows that billing is not available. The response code is stored in
     * billingResponseCode whatever it is.
     */
    public void startServiceConnection(final Runnable task) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The response code is kept in a final local so it can be stored in the field
                // after the branch below.
                final int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    if (task != null) {
                        task.run();
                    }
                } else if (task != null) {
                    // Only a PurchaseFlowRunnable gets the toast; an OldPurchaseFlowRunnable or a
                    // query task fails without any message.
                    if (task instanceof PurchaseFlowRunnable) {
                        Activity activity = null;
                        if (BillingManager.this.activity != null) {
                            activity = BillingManager.this.activity;
                        }
                        try{
                            // Uses the application context, so the toast does not depend on the
                            // activity, and any exception from building or showing it is ignored.
                            ToastCompat toast = ToastCompat.makeText(CameraApplication.getInstance(), "Billing is not available in your device", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, ToastCompat.yOffset);
                            toast.show();
                        }catch (Exception exception){

                        }

                    }
                }
                BillingManager.this.billingResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest call reconnect.
                isServiceConnected = false;
                Log.d("BillingManager", "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Holds only the product details and the product type; the sku and old SKU arguments are
     * accepted but not stored. run() treats every type other than INAPP as a subscription.
     */
    private class PurchaseFlowRunnable implements Runnable {
        ProductDetails productDetails;
        String purchaseType;

        PurchaseFlowRunnable(ProductDetails productDetails, String sku, ArrayList<String> oldSkus, String purchaseType) {
            this.productDetails = productDetails;
            this.purchaseType = purchaseType;
        }

        @Override
        public void run() {
            try {
                if (purchaseType.equals(BillingClient.ProductType.INAPP)) {
                    // In-app products are launched with a single ProductDetailsParams and no offer
                    // token.
                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    builder.setProductDetails(productDetails);
                    productDetailsParamsList.add(builder.build());

                    BillingFlowParams.Builder builder3 = BillingFlowParams.newBuilder();
                    builder3.setProductDetailsParamsList(productDetailsParamsList);
                    BillingFlowParams flowParams = builder3.build();
                    // An OK result means the purchase screen opened; the purchase outcome arrives
                    // later through onPurchasesUpdated. A non-OK result shows a short toast using
                    // the activity.
                    BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
                    if (billingResult != null) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            ToastCompat toast = ToastCompat.makeText(activity, "Billing is not available in your device", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } else {
                    // Takes the value of a() from the first subscription offer as the offer token.
                    // If the offer list is null or empty, the exception is caught below and no
                    // flow starts.
                    String selectedOfferToken = productDetails.getSubscriptionOfferDetails().get(0).a();
                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    builder.setProductDetails(productDetails);
                    builder.setOfferToken(selectedOfferToken);
                    productDetailsParamsList.add(builder.build());

                    BillingFlowParams.Builder builder3 = BillingFlowParams.newBuilder();
                    builder3.setProductDetailsParamsList(productDetailsParamsList);
                    BillingFlowParams flowParams = builder3.build();
                    BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
                    if (billingResult != null) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            ToastCompat toast = ToastCompat.makeText(activity, "Billing is not available in your device", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Keeps oldSkus only for the log line below; the flow is built from skuDetails alone.
     */
    private class OldPurchaseFlowRunnable implements Runnable {
        ArrayList<String> oldSkus;
        SkuDetails skuDetails;

        OldPurchaseFlowRunnable(SkuDetails skuDetails, String sku, ArrayList<String> oldSkus, String purchaseType) {
            this.skuDetails = skuDetails;
            this.oldSkus = oldSkus;
        }

        @Override
        public void run() {
            try {
                Log.d("BillingManager", "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));

                BillingFlowParams.Builder  billingFlowBuilder;
                billingFlowBuilder = BillingFlowParams.newBuilder();
                billingFlowBuilder.setSkuDetails(skuDetails);
                BillingFlowParams billingFlowParams = billingFlowBuilder.build();
                // As in the product-details path, the purchase outcome is delivered later to
                // onPurchasesUpdated, not through this result.
                BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                int responseCode = billingResult.getResponseCode();

                Log.d("BillingManager", "run: responseCOde,,," + responseCode);

                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    // A non-OK launch shows a long toast near the bottom, using the application
                    // context.
                    ToastCompat toast = ToastCompat.makeText(CameraApplication.getInstance(), "Billing is not available in your device", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 0, ToastCompat.yOffset);
                    toast.show();

                }

            } catch (Exception exc) {
            }
        }
    }

    /**
     * Receives the manager's own purchases list, so later clearing or appending by the manager
     * changes the list the listener holds.
     */
    public interface BillingUpdatesListener {
        void onPurchasesUpdated2(List<Purchase> purchases);

    }
}
