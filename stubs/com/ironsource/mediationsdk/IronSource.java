// Stand-in for the IronSource mediation SDK: rewarded video that becomes available on init with a non-blank app key, no network.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener listener;
    private static String appKey;
    private static String userId;
    private static boolean available;

    private IronSource() {}

    public static void setRewardedVideoListener(RewardedVideoListener l) {
        listener = l;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static boolean setDynamicUserId(String id) {
        if (id == null || id.isEmpty()) return false;
        userId = id;
        return true;
    }

    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) loadRewardedVideo();
    }

    private static void loadRewardedVideo() {
        MAIN.post(() -> {
            available = appKey != null && !appKey.trim().isEmpty();
            if (listener != null) listener.onRewardedVideoAvailabilityChanged(available);
        });
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        // no network here
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    /**
     * All events of a view fire at once in one posted task with no video played, and the reward
     * always comes before the close, an order the library doesn't promise.
     */
    public static void showRewardedVideo(String placementName) {
        MAIN.post(() -> {
            if (listener == null) return;
            if (!available) {
                listener.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                return;
            }
            available = false;
            listener.onRewardedVideoAvailabilityChanged(false);
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement(placementName));
            listener.onRewardedVideoAdClosed();
            loadRewardedVideo();
        });
    }

    public static void onResume(Activity activity) {
        // no ad views to resume here
    }

    public static void onPause(Activity activity) {
        // no ad views to pause here
    }
}
