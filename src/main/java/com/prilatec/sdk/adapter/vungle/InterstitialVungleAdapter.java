/*
 * Loads and shows a Vungle full-screen interstitial for the host InterstitialModule. loadAd starts
 * SDK init with the entry's ad code and sends any stored consent decision; once init succeeds,
 * interstitialLoad requests the placement, and loadAdCallback reports that the ad is ready by
 * setting the module's success code and calling its loadAd. showAd later plays the placement with
 * vunglePlayAdCallback, which passes start, click, end and play errors on to the module. Load
 * state is not kept here: isLoaded asks the module.
 */
package com.prilatec.sdk.adapter.vungle;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class InterstitialVungleAdapter extends InterstitialBidmad {

    /**
     * Shared by every load; onAdLoad hands the result back to the module instead of storing
     * anything in the adapter.
     */
    private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdLoad : " + placementId);
            // The success code is set before mInterstitial.loadAd is called, so it is already in
            // place when the module handles the load.
            mInterstitial.nSuccesCode = "1e1947d2-eff2-11e9-9e1d-02c31b446301";
            mInterstitial.loadAd();
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onError : " + placementId + " / VungleException : " + exception.getLocalizedMessage());
            new BMAdError(301).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", exception.getLocalizedMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    };

    /**
     * Used only by showAd; its callbacks turn the playback lifecycle into module calls.
     */
    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {

        @Override
        public void creativeId(String creativeId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "creativeId : " + creativeId);
        }

        @Override
        public void onAdStart(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdStart : " + placementId);
            // Calls the module's showAd, not this adapter's, so it reports the start without
            // playing the ad again.
            mInterstitial.showAd();
        }

        @Override
        public void onAdEnd(String placementId, boolean complete, boolean isCTAClicked) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdEnd : " + placementId + " / complete : " + complete + " / isCTAClicked : " + isCTAClicked);
        }

        @Override
        public void onAdEnd(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdEnd : " + placementId);
            // Only the single-argument onAdEnd reports the close; the three-argument variant only
            // logs.
            mInterstitial.loadClose();
        }

        @Override
        public void onAdClick(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdClick : " + placementId);
            // If the module in use has no loadClicked method at runtime, the NoSuchMethodError is
            // caught and ignored, so the click callback still returns normally.
            try {
                mInterstitial.loadClicked();
            } catch (NoSuchMethodError e) {

            }
        }

        @Override
        public void onAdRewarded(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdRewarded : " + placementId);
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdLeftApplication : " + placementId);
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onError : " + placementId + " / VungleException : " + exception.getLocalizedMessage());
            try {
                // Play errors go to showFailed; if that method is missing at runtime, only a stack
                // trace is printed.
                mInterstitial.showFailed("Interstitial TEST Call");
            } catch (NoSuchMethodError e){
                e.printStackTrace();
            }
        }

        @Override
        public void onAdViewed(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdViewed : " + placementId);
        }
    };

    public InterstitialVungleAdapter(InterstitialModule interstitial, AdEntry adEntry, ARPMEntry mLabelEntry) {
        super(interstitial, adEntry, mLabelEntry);
    }

    @Override
    public void loadAd() {
        // Init runs asynchronously: interstitialLoad is called only from onSuccess, and an init
        // error is reported as a failure with code 300.
        Vungle.init(adEntry.getAdcode(), mContext, new InitCallback() {
            @Override
            public void onSuccess() {
                LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "Vungle init onSuccess");
                interstitialLoad();
            }

            @Override
            public void onError(VungleException e) {
                new BMAdError(300).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", e.getLocalizedMessage());
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "Vungle init onAutoCacheAdAvailable : " + placementId);
            }
        });

        Consent consent = new Consent(mContext);
        // Consent is sent only when a decision exists, with YES as opted in and anything else as
        // opted out.
        if(consent.isConsentObtain()) {
            if(consent.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
            } else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
            }
        }
    }

    private void interstitialLoad() {

        try {
            // The init state is checked again before loading; if the SDK is not initialised, the
            // load fails with code 301 instead of calling loadAd.
            if (Vungle.isInitialized()) {
                Vungle.loadAd(adEntry.getPubid(), loadAdCallback);
            }
            else {
                new BMAdError(301).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", "unInitialized");
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {
            new BMAdError(301).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", e.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

    }

    @Override
    public void showAd() {
        // A new AdConfig is built on each call, so settings never carry over from one show to the
        // next.
        AdConfig config = new AdConfig();
        config.setAdOrientation(2);
        Vungle.playAd(adEntry.getPubid(), config, vunglePlayAdCallback);
    }

    @Override
    public boolean isLoaded() {
        // Delegates to the module, which learns that an ad is loaded through onAdLoad.
        return mInterstitial.isLoaded();
    }
}
