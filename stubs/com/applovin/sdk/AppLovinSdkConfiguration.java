// Stand-in for the AppLovin SDK: the configuration reported after initialisation.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {}
}
