/*
 * Loads and plays a Vungle rewarded video for the host RewardModule and passes adEntry with every
 * report. loadAd starts SDK init and sends any stored consent decision; init success calls
 * rewardLoad, whose callback marks the module as loaded. showAd sets the incentivised close-dialog
 * fields and plays with vunglePlayAdCallback. During playback, onAdRewarded sets the inherited
 * isComplete flag, and the single-argument onAdEnd reads it to report completed or skipped before
 * it reports closed, so the reward event must arrive before that end event to count.
 */
package com.prilatec.sdk.adapter.vungle;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class RewardVungleAdapter extends RewardBidmad {

    /**
     * Reused for every load; on success it sets the module's success code before calling its
     * loadAd with adEntry.
     */
    private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdLoad : " + placementId);
            mReward.nSuccesCode = "1e1947d2-eff2-11e9-9e1d-02c31b446301";
            mReward.loadAd(adEntry);
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "LoadAdCallback onError : " + placementId + " / VungleException : " + exception.getLocalizedMessage());
            new BMAdError(301).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", exception.getLocalizedMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    };

    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {

        @Override
        public void creativeId(String creativeId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "creativeId : " + creativeId);
        }

        @Override
        public void onAdStart(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdStart : " + placementId);
            // Calls the module's showAd with adEntry to report the start; this does not play the
            // ad again.
            mReward.showAd(adEntry);
        }

        @Override
        public void onAdEnd(String placementId, boolean complete, boolean isCTAClicked) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdEnd : " + placementId + " / complete : " + complete + " / isCTAClicked : " + isCTAClicked);
        }

        @Override
        public void onAdEnd(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdEnd : " + placementId);
            // isComplete decides the outcome: after onAdRewarded set it, the module gets completed
            // then closed; otherwise it gets skipped then closed. Closed is reported in both
            // cases.
            if(isComplete) {
                mReward.loadCompleted(adEntry);
            } else {
                mReward.loadSkipped(adEntry);
            }
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onAdClick(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdClick : " + placementId);
            mReward.loadClicked(adEntry);
        }

        @Override
        public void onAdRewarded(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdRewarded : " + placementId);
            // Only sets the flag; the reward is reported to the module later, from onAdEnd.
            isComplete = true;
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdLeftApplication : " + placementId);
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "PlayAdCallback onError : " + placementId + " / VungleException : " + exception.getLocalizedMessage());
            try {
                // The SDK's message is passed to showFailed; if the module has no such method at
                // runtime, only a stack trace is printed.
                mReward.showFailed(exception.getLocalizedMessage(), adEntry);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdViewed(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdViewed : " + placementId);
        }
    };

    public RewardVungleAdapter(RewardModule reward, AdEntry adEntry, ARPMEntry labelInfo) {
        super(reward, adEntry, labelInfo);
    }

    @Override
    public void loadAd() {

        // Init runs asynchronously: rewardLoad is called only from onSuccess, and an init error is
        // reported as a failure with code 300 together with adEntry.
        Vungle.init(adEntry.getAdcode(), mContext, new InitCallback() {
            @Override
            public void onSuccess() {
                LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "init onSuccess");
                rewardLoad();
            }

            @Override
            public void onError(VungleException e) {
                LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "init onError : " + e.getLocalizedMessage());
                new BMAdError(300).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", e.getLocalizedMessage());
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "init onAutoCacheAdAvailable : " + placementId);
            }
        });

        Consent consent = new Consent(mContext);
        // Consent is sent only when a decision exists, with YES as opted in and any other status
        // as opted out.
        if(consent.isConsentObtain()) {
            if(consent.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
            } else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
            }
        }
    }

    private void rewardLoad() {

        try {
            // The init state is checked again before loading; if the SDK is not initialised, the
            // load fails with code 301.
            if (Vungle.isInitialized()) {
                Vungle.loadAd(adEntry.getPubid(), loadAdCallback);
            }
            else {
                new BMAdError(301).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", "unInitialized");
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        } catch (Exception e) {
            // Exceptions thrown while requesting the load are reported with code 300 here, while
            // the uninitialised case above uses 301.
            new BMAdError(300).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

    }

    @Override
    public void showAd() {

        AdConfig config = new AdConfig();
        config.setAdOrientation(2);
        // The back button is not enabled right away during the rewarded ad, which keeps the user
        // from leaving at once.
        config.setBackButtonImmediatelyEnabled(false);
        // Sets the user id and the texts of the dialog shown when the user tries to close early;
        // these are set before playAd is called.
        Vungle.setIncentivizedFields("user_id", "Are your sure close Ad?", "you will be lost reward", "replay", "close");
        Vungle.playAd(adEntry.getPubid(), config, vunglePlayAdCallback);
    }

    @Override
    public boolean isLoaded() {
        // Delegates to the module, which is marked as loaded from loadAdCallback.onAdLoad.
        return mReward.isLoaded();
    }
}
