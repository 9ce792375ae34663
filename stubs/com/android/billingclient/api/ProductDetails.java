// Stand-in for Play Billing's ProductDetails: a product id and type; a subscription has one offer.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String id;
    private final String type;

    ProductDetails(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(type) ? Collections.singletonList(new SubscriptionOfferDetails(id)) : null;
    }

    public static class SubscriptionOfferDetails {
        private final String token;

        SubscriptionOfferDetails(String token) {
            this.token = token;
        }

        /** getOfferToken */
        public String a() {
            return token;
        }
    }
}
