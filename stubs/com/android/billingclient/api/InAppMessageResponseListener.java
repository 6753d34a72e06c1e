// Stand-in for Google Play Billing Library: told the outcome of showing in-app messages.
package com.android.billingclient.api;

public interface InAppMessageResponseListener {
    void onInAppMessageResponse(InAppMessageResult inAppMessageResult);
}
