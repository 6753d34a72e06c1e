// Stand-in for the AdPopcorn SSP SDK: a reward video that loads for any non-blank placement id, no network.
package com.igaworks.ssp.part.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

public class AdPopcornSSPRewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String placementId;
    private IRewardVideoAdEventCallbackListener listener;
    private boolean ready;

    public AdPopcornSSPRewardVideoAd(Context context) {}

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setNetworkScheduleTimeout(int seconds) {
        // one network only here: nothing to schedule
    }

    public void setRewardVideoAdEventCallbackListener(IRewardVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (placementId == null || placementId.trim().isEmpty()) {
                ready = false;
                if (listener != null) listener.OnRewardVideoAdLoadFailed(new SSPErrorCode(SSPErrorCode.INVALID_PLACEMENT_ID));
                return;
            }
            ready = true;
            if (listener != null) listener.OnRewardVideoAdLoaded();
        });
    }

    public void showAd() {
        main.post(() -> {
            if (listener == null) return;
            if (!ready) {
                listener.OnRewardVideoAdOpenFalied();
                return;
            }
            ready = false;
            listener.OnRewardVideoAdOpened();
            // No video plays here: opened, a completion with network number 0, and closed arrive
            // together, whereas the SDK reports them as the video runs.
            listener.OnRewardVideoPlayCompleted(0, true);
            listener.OnRewardVideoAdClosed();
        });
    }

    public boolean isReady() {
        return ready;
    }
}
