// Stand-in for Google Play Billing Library: a purchase read from its JSON.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
        private PurchaseState() {}
    }

    private final String originalJson;
    private final JSONObject json;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() { return originalJson; }

    /**
     * Reads only productId, giving a one-element list even when the key is absent; the real class
     * also reads a productIds array.
     */
    public List<String> getProducts() { return Collections.singletonList(json.optString("productId")); }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    /** In the JSON 0 means purchased. */
    public int getPurchaseState() { return json.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING; }

    public boolean isAcknowledged() { return json.optBoolean("acknowledged"); }

    public String getOrderId() { return json.has("orderId") ? json.optString("orderId") : null; }
}
