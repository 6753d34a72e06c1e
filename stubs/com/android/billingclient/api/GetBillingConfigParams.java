// Stand-in for Google Play Billing Library: the (empty) billing config query.
package com.android.billingclient.api;

public final class GetBillingConfigParams {
    public static final class Builder {
        Builder() {}

        public GetBillingConfigParams build() { return new GetBillingConfigParams(); }
    }

    private GetBillingConfigParams() {}

    public static Builder newBuilder() { return new Builder(); }
}
