// Stand-in for the AdPopcorn SSP SDK: interstitial show events.
package com.igaworks.ssp.part.interstitial.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface IInterstitialShowEventCallbackListener {
    void OnInterstitialOpened();
    void OnInterstitialOpenFailed(SSPErrorCode error);
    void OnInterstitialClosed(int closeEvent);
    void OnInterstitialClicked();
}
