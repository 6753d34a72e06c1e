/*
 * Wraps a Google Mobile Ads rewarded ad so the reward module can load and show it through the
 * RewardBidmad contract. loadAd initializes MobileAds, and the completion callback runs loadAdMob.
 * loadAdMob applies the mute, test-device and child-directed settings and then requests the ad.
 * adLoadCallback stores the loaded ad, attaches rewardListener and reports success, no-fill or
 * failure to mReward. showAd does nothing until a load has succeeded, and the isComplete flag,
 * shared between the earned-reward listener and the dismiss callback, decides whether a close is
 * also reported as a skip.
 */
package com.prilatec.sdk.adapter.admob;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.util.Arrays;
import java.util.List;

public class RewardAdMobAdapter extends RewardBidmad {

    /**
     * Used as the log tag and as the value written to mReward.nSuccesCode. The constructor takes
     * it from the entry's ad type, or uses a fixed fallback when that is empty or reading it
     * throws.
     */
    private String AD_TAG;
    private RewardedAd mRewardedAds;
    /**
     * Set by the earned-reward listener in showAd and cleared when a new ad loads. Dismiss reads
     * it to decide whether the close also counts as a skip.
     */
    private boolean isComplete = false;

    private OnInitializationCompleteListener onInitializationCompleteListener = new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
            LogUtil.write_Log(AD_TAG, "reward initializeSDK onInitializationComplete");
        }
    };

    /**
     * Receives the result of RewardedAd.load in loadAdMob and is the only place mRewardedAds gets
     * a loaded ad.
     */
    protected RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback(){
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            LogUtil.write_Log(AD_TAG, "onRewardedVideoAdLoaded");
            mRewardedAds = rewardedAd;
            isComplete = false;

            // AdOption 의 Callback 옵션이 활성화된 경우
            if (AdOption.getInstance().getUseServerSideCallback()) {
                // The user id from AdOption is attached here, before the ad can be shown, so that
                // it goes with the ad's server-side verification.
                ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                        .setUserId(AdOption.getInstance().getCuid())
                        .build();
                mRewardedAds.setServerSideVerificationOptions(options);
            }
            // The content callback must be set before show; otherwise show, click, failure and
            // dismiss events never reach mReward.
            mRewardedAds.setFullScreenContentCallback(rewardListener);
            // The tag is stored on the module before the module is told that the load succeeded.
            mReward.nSuccesCode = AD_TAG;
            mReward.loadAd(adEntry);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            LogUtil.write_Log(AD_TAG, "onRewardedVideoAdFailedToLoad error : "+loadAdError.getCode());
            // Clearing the reference means showAd does nothing after a failed reload instead of
            // showing an older ad.
            mRewardedAds = null;
            new BMAdError(301).printMsg(AD_TAG,loadAdError.getMessage());
            // Only the SDK's no-fill code is reported as NOFILL; every other load error code is
            // reported as FAIL.
            if (AdRequest.ERROR_CODE_NO_FILL == loadAdError.getCode())
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            else
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    };

    private FullScreenContentCallback rewardListener = new FullScreenContentCallback() {

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            LogUtil.write_Log(AD_TAG, "onAdFailedToShowFullScreenContent");

            // A NoSuchMethodError from a module without this showFailed signature is printed, so
            // the SDK callback does not crash.
            try {
                // For example, message "Internal error" with code 0 gives "Internal error[0]".
                String sErrorReoson = adError.getMessage() + "[" + adError.getCode() + "]";
                mReward.showFailed(sErrorReoson,adEntry);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClicked() {
            LogUtil.write_Log(AD_TAG, "onAdClicked");
            mReward.loadClicked(adEntry);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            LogUtil.write_Log(AD_TAG, "onAdShowedFullScreenContent");
            // A rewarded ad can be shown only once, so the reference is dropped and the next show
            // needs a new load.
            mRewardedAds = null;
            mReward.showAd(adEntry);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtil.write_Log(AD_TAG, "onAdDismissedFullScreenContent");
            // isComplete becomes true only in the earned-reward listener. Closing without earning
            // the reward therefore reports loadSkipped and then loadClosed, and closing after the
            // reward reports only loadClosed.
            if (!isComplete) {
                LogUtil.write_Log(AD_TAG, "Skip");
                mReward.loadSkipped(adEntry);
            }

            LogUtil.write_Log(AD_TAG, "onRewardedVideoClosed");
            mReward.loadClosed(adEntry);
        }
    };

    public RewardAdMobAdapter(RewardModule reward, AdEntry adInfo, ARPMEntry labelInfo) {
        super(reward, adInfo, labelInfo);
        try {
            // Falls back to the fixed tag both when the ad type is empty and when reading it
            // throws.
            AD_TAG = adEntry.getAdtype().isEmpty() ? "ce56da00-1a18-11e9-9ed2-02c31b446301" : adEntry.getAdtype();
        } catch (Exception e) {
            e.printStackTrace();
            AD_TAG = "ce56da00-1a18-11e9-9ed2-02c31b446301";
        }
    }

    @Override
    public void loadAd() {
        try {
            LogUtil.write_Log(adEntry.getAdtype(), "Adcode : " + adEntry.getAdcode());
            // Settings and the ad request are deferred to loadAdMob, which runs only once
            // initialization reports completion.
            MobileAds.initialize(mReward.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadAdMob();
                }
            });
        } catch (Exception e) {
            new BMAdError(102).printMsg(AD_TAG,e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    private void loadAdMob() {
        if (AdOption.getInstance().isUseMute())
            MobileAds.setAppMuted(true);

        // Each option rebuilds the configuration through toBuilder, so test devices and the
        // child-directed tag stack. setRequestConfiguration applies globally to MobileAds requests
        // in the app.
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

        if (!Common.getGgTestDeviceid().isEmpty()) {
            // The configured value is used as a single test device id.
            List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
            requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(testDeviceIds).build();
        }

        // COPPA 대응
        if (AdOption.getInstance().isChildDirected()) {
            requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
        }
        MobileAds.setRequestConfiguration(requestConfiguration);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The request uses the module's current activity and the entry's ad code as the ad unit,
        // and its result arrives at adLoadCallback.
        RewardedAd.load(mReward.getCurrentActivity(),adEntry.getAdcode(), adRequest, adLoadCallback);
    }

    @Override
    public void showAd() {

        // A new listener is made for each show. The isComplete value it sets is what
        // onAdDismissedFullScreenContent reads.
        OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                LogUtil.write_Log(AD_TAG, "onRewardedVideoCompleted");
                isComplete = true;
                mReward.loadCompleted(adEntry);
            }
        };

        // With no loaded ad, or after the ad has already been shown, the call does nothing and
        // reports no failure.
        if (mRewardedAds != null)
            mRewardedAds.show(mActivity, onUserEarnedRewardListener);
    }

    @Override
    public boolean isLoaded() {
        // The loaded state comes from the module, not from whether mRewardedAds is set.
        return mReward.isLoaded();
    }
}
