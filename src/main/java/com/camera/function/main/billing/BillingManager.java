/*
 * Starts a Play Billing purchase for one product id and billing type. startPurchase and
 * initiatePurchaseFlow wrap the request in a PurchaseFlowRunnable, and executeServiceRequest runs
 * it at once when serviceConnected is true, or otherwise hands it to connectService. The runnable
 * builds BillingFlowParams from the stored sku, type and optional old-SKU list, then launches the
 * flow on the stored activity and logs the response code.
 */
package com.camera.function.main.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;

import java.util.ArrayList;

public class BillingManager {
    private BillingClient billingClient;
    private Activity activity;
    /**
     * Decides whether executeServiceRequest runs a request directly or goes through
     * connectService.
     */
    private boolean serviceConnected;

    /**
     * A null old-SKU list means a plain purchase rather than replacing an existing subscription.
     */
    public void startPurchase(String productId, String type) {
        initiatePurchaseFlow(productId, null, type);
    }

    public void initiatePurchaseFlow(final String subscriptionId,
                                     final ArrayList<String> oldSkus,
                                     final String billingType) {
        executeServiceRequest(new PurchaseFlowRunnable(subscriptionId, oldSkus, billingType));
        Log.d("BillingManager", "initiatePurchaseFlow: initiatePurchaseFlow");
    }
    /**
     * The Runnable passed in is not used by the listener below, so a request routed here is not
     * run by this method.
     */
    public void connectService(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {

            }
        });
    }
    private void executeServiceRequest(Runnable runnable) {
        if (serviceConnected) {
            Log.d("BillingManager", "executeServiceRequest: mIsServiceConnected,true");
            runnable.run();
        } else {
            Log.d("BillingManager", "executeServiceRequest: mIsServiceConnected,false");
            // If billing service was disconnected, we try to reconnect 1 time.
            connectService(runnable);
        }
    }
    /**
     * Captures the purchase arguments so the request can be run later, once the service is
     * connected.
     */
    private class PurchaseFlowRunnable implements Runnable {
        String sku;
        ArrayList<String> oldSkuList;
        String billingType;
        PurchaseFlowRunnable(String sku, ArrayList<String> oldSkuList, String billingType) {
            this.sku = sku;
            this.oldSkuList = oldSkuList;
            this.billingType = billingType;
        }

        @Override
        public void run() {
            Log.d("BillingManager", "Launching in-app purchase flow. Replace old SKU? " + (oldSkuList != null));
            BillingFlowParams mBillingFlowParams = BillingFlowParams.newBuilder()
                    .a(sku)
                    .b(billingType)
                    .setOldSkus(oldSkuList)
                    .build();
            // launchBillingFlow needs the Activity that shows the purchase screen; only the
            // response code is kept, for the log.
            int responseCOde = billingClient.launchBillingFlow(activity, mBillingFlowParams).getResponseCode();
            Log.d("BillingManager", "run: responseCOde,,," + responseCOde);
        }
    }

}
