// Stand-in for Google Play Billing Library: the billing configuration (country).
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) { this.countryCode = countryCode; }

    public String getCountryCode() { return countryCode; }
}
