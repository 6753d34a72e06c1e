// Stand-in for Google Play Billing Library: the outcome of showing in-app messages.
package com.android.billingclient.api;

public final class InAppMessageResult {
    public static final class InAppMessageResponseCode {
        public static final int NO_ACTION_NEEDED = 0;
        public static final int SUBSCRIPTION_STATUS_UPDATED = 1;
        private InAppMessageResponseCode() {}
    }

    private final int responseCode;
    private final String purchaseToken;

    InAppMessageResult(int responseCode, String purchaseToken) {
        this.responseCode = responseCode;
        this.purchaseToken = purchaseToken;
    }

    public int getResponseCode() { return responseCode; }

    public String getPurchaseToken() { return purchaseToken; }
}
