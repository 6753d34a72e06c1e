// Stand-in for the AppLovin SDK: initialisation with a non-blank SDK key, no network.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private boolean initialized;

    private AppLovinSdk() {}

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /** A blank SDK key leaves the SDK uninitialised and the listener uncalled. */
    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        if (config.sdkKey == null || config.sdkKey.trim().isEmpty()) return;
        initialized = true;
        AppLovinSdkConfiguration result = new AppLovinSdkConfiguration();
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(result));
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
