// Stand-in for the AppLovin SDK: settings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;

    AppLovinSdkSettings() {}

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }
}
