// Stand-in for the AdPopcorn SSP SDK: initialisation and the user id, no network.
package com.igaworks.ssp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdPopcornSSP {
    private static boolean initialized;
    private static String userId;

    private AdPopcornSSP() {}

    /** Reports to the listener on every call, also when already initialised. */
    public static void init(Context context, SdkInitListener listener) {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void destroy() {
        initialized = false;
    }
}
