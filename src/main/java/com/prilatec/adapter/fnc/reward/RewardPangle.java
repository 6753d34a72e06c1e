/*
 * Loads and shows a Pangle rewarded video for a BaseReward and turns the SDK's callbacks into
 * calls on that reward. loadReward saves its arguments in fields. It takes the app id from the
 * entry's adcode and the slot id from its pubid, then starts SDK init. Only the init success
 * callback moves on to loadPangleAd, which requests the ad and keeps the loaded TTRewardVideoAd.
 * Show acts only once that ad has arrived, so loadReward must run first and its load must succeed.
 */
package com.prilatec.adapter.fnc.reward;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardPangle {
    /**
     * Used as the tag of every log line, given to BaseReward as nSuccesCode and passed to
     * labelInReward. loadReward returns it whether loading works or not.
     */
    private static final String SUCCESS_CODE = "640ab9f2-d8b8-11eb-8e02-021baddf8c08";

    private BaseReward mReward;
    /**
     * Stays null until onRewardVideoAdLoad runs, and Show uses that null to decide whether to do
     * anything.
     */
    private TTRewardVideoAd mTTRewardVideoAd = null;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private String APP_ID = null;
    private String ZONE_ID = null;
    private ARPMEntry mLabelEntry;

    /**
     * The return value carries no result: success or failure reaches mReward later through loadAd
     * or loadFailed. An exception while reading the entry or building the config is logged and
     * reported as TYPE_FAIL, and the constant is still returned.
     */
    public String loadReward(BaseReward reward, AdEntry entry, AdOption option, ARPMEntry arpmEntry) {
        try {
            mReward = reward;
            adOpt = option;
            adEntry = entry;
            mLabelEntry = arpmEntry;

            APP_ID = adEntry.getAdcode();
            ZONE_ID = adEntry.getPubid();

            TTAdConfig.Builder builder = new TTAdConfig.Builder()
                    .appId(APP_ID)
                    .supportMultiProcess(false);

            // GDPR flag mapping: with info use on, a UNUSE consent status gives setGDPR(0) and any
            // other status gives 1. With info use off the flag is also 1, so 0 is set in that
            // single case only.
            Consent consent = new Consent(mReward.getContext());
            if (consent.isInfoUse()) {
                if (consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                    builder.setGDPR(0);
                } else {
                    builder.setGDPR(1);
                }
            } else {
                builder.setGDPR(1);
            }


            // Loading continues only from success; a failed init reports TYPE_FAIL and
            // loadPangleAd is never reached.
            TTAdSdk.init(mReward.getContext(), builder.build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    FNCLog.write(SUCCESS_CODE, "init Success");
                    loadPangleAd();
                }

                @Override
                public void fail(int code, String msg) {
                    FNCLog.write(SUCCESS_CODE, "init Fail : [" + code + "][" + msg + "]");
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            });
        } catch (Exception e) {
            FNCLog.write(SUCCESS_CODE, "Exception loadAdview : " + e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        return SUCCESS_CODE;
    }

    /**
     * Checks isInitSuccess again before requesting and reports TYPE_FAIL if it is false. The slot
     * is built from ZONE_ID alone.
     */
    private void loadPangleAd() {
        if (TTAdSdk.isInitSuccess()) {
            FNCLog.write(SUCCESS_CODE, "loadPangleAd init ok");
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mReward.getContext());

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(ZONE_ID)
                    .build();
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    FNCLog.write(SUCCESS_CODE, "onError : " + ZONE_ID);
                    FNCLog.write(SUCCESS_CODE, "errorMsg : " + message);
                    // Error code 20001 is reported as TYPE_NOFILL, and every other code becomes
                    // TYPE_FAIL.
                    if (code == 20001) {
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    } else {
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    FNCLog.write(SUCCESS_CODE, "onRewardVideoAdLoad.");
                    mTTRewardVideoAd = ttRewardVideoAd;
                    // The interaction listener is attached before mReward.loadAd is called. That
                    // way show, click, close, reward and skip events from this ad reach mReward.
                    mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            FNCLog.write(SUCCESS_CODE, "onAdShow.");
                            mReward.loadOpened(adEntry);
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            FNCLog.write(SUCCESS_CODE, "onAdVideoBarClick.");
                            mReward.loadClicked(adEntry);
                        }

                        @Override
                        public void onAdClose() {
                            FNCLog.write(SUCCESS_CODE, "onAdClose.");
                            mReward.loadClosed(adEntry);
                        }

                        @Override
                        public void onVideoComplete() {
                            FNCLog.write(SUCCESS_CODE, "onVideoComplete.");
                        }

                        @Override
                        public void onVideoError() {
                            FNCLog.write(SUCCESS_CODE, "onVideoError.");
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                            FNCLog.write(SUCCESS_CODE, "onRewardVerify.");
                            // Only a verified reward is reported as completed. An unverified
                            // result, onVideoComplete and onVideoError are only logged.
                            if (rewardVerify) {
                                mReward.loadCompleted(adEntry);
                            }
                        }

                        @Override
                        public void onSkippedVideo() {
                            FNCLog.write(SUCCESS_CODE, "onSkippedVideo.");
                            mReward.loadSkipped(adEntry);
                        }
                    });
                    // Set before loadAd so the value is already in place while loadAd runs.
                    mReward.nSuccesCode = SUCCESS_CODE;
                    mReward.loadAd(adEntry);
                }

                @Override
                public void onRewardVideoCached() {
                    FNCLog.write(SUCCESS_CODE, "onRewardVideoCached.");
                }
            });
        } else {
            FNCLog.write(SUCCESS_CODE, "isInitSuccess failed");
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    /**
     * Does nothing if no ad has loaded. Otherwise it shows the ad on the reward's current
     * activity, reports showAd and calls labelInReward with mLabelEntry. The opened event comes
     * separately, from onAdShow.
     */
    public void Show() {
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd.showRewardVideoAd(mReward.getCurrentActivity());
            mReward.showAd(adEntry);
            mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, SUCCESS_CODE);
        }
    }
}
