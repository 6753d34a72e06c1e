// Stand-in for the AdPopcorn SSP SDK: an interstitial that loads for any non-blank placement id, no network.
package com.igaworks.ssp.part.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialShowEventCallbackListener;

public class AdPopcornSSPInterstitialAd {
    /** closeEvent passed to OnInterstitialClosed when the user closes the ad. */
    private static final int CLOSE_EVENT_CLOSE_BUTTON = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String placementId;
    private IInterstitialShowEventCallbackListener showListener;
    private boolean loaded;

    public AdPopcornSSPInterstitialAd(Context context) {}

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setInterstitialShowEventCallbackListener(IInterstitialShowEventCallbackListener listener) {
        showListener = listener;
    }

    /**
     * The SDK fetches an ad and reports load events; this stub only sets loaded.
     */
    public void loadAd() {
        main.post(() -> loaded = placementId != null && !placementId.trim().isEmpty());
    }

    public void showAd() {
        main.post(() -> {
            if (showListener == null) return;
            if (!loaded) {
                showListener.OnInterstitialOpenFailed(new SSPErrorCode(SSPErrorCode.NO_AD));
                return;
            }
            loaded = false;
            // Nothing is displayed here: opened and closed are reported back to back, whereas the
            // SDK keeps the ad on screen until the user closes it.
            showListener.OnInterstitialOpened();
            showListener.OnInterstitialClosed(CLOSE_EVENT_CLOSE_BUTTON);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }
}
