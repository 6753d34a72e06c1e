// Stand-in for Google Play Billing Library: which pending purchases the client accepts.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static final class Builder {
        Builder() {}

        public Builder enableOneTimeProducts() { return this; }

        public PendingPurchasesParams build() { return new PendingPurchasesParams(); }
    }

    private PendingPurchasesParams() {}

    public static Builder newBuilder() { return new Builder(); }
}
