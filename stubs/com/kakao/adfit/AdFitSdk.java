// Stand-in for the Kakao AdFit SDK: registering a WebView for its ads, which needs nothing here.
package com.kakao.adfit;

import android.webkit.WebView;

public final class AdFitSdk {
    private AdFitSdk() {}

    public static void register(WebView webView) {
        // no ad scripts to serve to the page here
    }
}
