/*
 * Shows the purchase screen, starts a purchase of the one product from the buy button, and records
 * a matching owned purchase in default shared preferences before closing. The BillingManager
 * created in onCreate reports purchases to this activity and is destroyed with it.
 */
package com.video.editor.view;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.video.editor.cool.R;
import com.video.editor.prime.BillingManager;

import java.util.List;

// The one-time purchase: what it gives, and the button that buys it. Owned purchases are restored
// when the billing connection starts.
public class PrimeActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener {
    private static final String PRODUCT_ID = "cool_video_editor_one_time_pay";
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_prime);
        // This activity is both the context and the listener for purchase updates.
        billingManager = new BillingManager(this, this);
        findViewById(R.id.prime_back).setOnClickListener(v -> finish());
        findViewById(R.id.prime_buy).setOnClickListener(v -> billingManager.startPurchase(PRODUCT_ID, BillingClient.ProductType.INAPP));
    }

    // Gets only purchases whose signature passed the check.
    @Override
    public void onPurchasesUpdated2(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // The first purchase whose e() contains the product id sets the flag and closes the
            // screen; an empty list or no match leaves the screen open.
            if (purchase.e().contains(PRODUCT_ID)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_one_time_pay", true).apply();
                finish();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingManager.destroy();
    }
}
