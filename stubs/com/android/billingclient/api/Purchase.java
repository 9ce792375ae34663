// Stand-in for Play Billing's Purchase: read from its original JSON and signature.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1, PENDING = 2;
    }

    private final String json;
    private final String signature;
    private final JSONObject o;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.json = originalJson;
        this.signature = signature;
        this.o = new JSONObject(originalJson);
    }

    /** getOriginalJson */
    public String a() {
        return json;
    }

    /** getPurchaseState: the JSON's purchaseState 4 is pending */
    public int b() {
        return o.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    /** getPurchaseToken */
    public String c() {
        return o.optString("token", o.optString("purchaseToken"));
    }

    /** getSignature */
    public String d() {
        return signature;
    }

    /** getSkus */
    public ArrayList<String> e() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = o.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (o.has("productId")) {
            skus.add(o.optString("productId"));
        }
        return skus;
    }

    /** isAcknowledged */
    public boolean f() {
        return o.optBoolean("acknowledged", true);
    }
}
