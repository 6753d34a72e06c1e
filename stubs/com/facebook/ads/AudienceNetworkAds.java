// Stand-in for the Facebook Audience Network SDK: initialisation, no network.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {}

    public static void initialize(Context context) {
        initialized = true;
    }
}
