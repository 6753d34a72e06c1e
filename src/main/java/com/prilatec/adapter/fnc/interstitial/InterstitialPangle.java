/*
 * Loads and shows a full-screen video ad through TTAdSdk for a BaseInterstitial host.
 * loadInterstitial stores the entry and the host, builds an SDK config whose GDPR flag comes from
 * stored consent, and starts SDK init. Only a successful init goes on to loadPangleAd, which
 * requests an ad for the entry's pubid. The loaded ad is kept in mTTFullScreenVideoAd, so Show
 * does nothing until that load callback has run. Results go back to the host through loadFailed,
 * loadAd, loadClose and showAd.
 */
package com.prilatec.adapter.fnc.interstitial;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class InterstitialPangle {
    /**
     * Host that receives every load, close and show report. It is set by loadInterstitial and read
     * by all later callbacks, so loadInterstitial must run before Show.
     */
    private BaseInterstitial mInterstitial;
    /**
     * Stays null until onFullScreenVideoAdLoad stores the ad; Show checks it to decide whether
     * anything can be shown.
     */
    private TTFullScreenVideoAd mTTFullScreenVideoAd = null;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    /**
     * Filled from the entry's adcode and passed to the SDK config as the app id.
     */
    private String APP_ID = null;
    /**
     * Filled from the entry's pubid and used as the ad slot code id in loadPangleAd.
     */
    private String ZONE_ID = null;
    private ARPMEntry mLabelEntry;

    /**
     * Returns the constant tag string whether or not loading starts; the real load result arrives
     * later through the host callbacks.
     */
    public String loadInterstitial(BaseInterstitial baseInterstitial, final AdEntry entry, AdOption option, ARPMEntry labelEntry) {
        try {
            mInterstitial = baseInterstitial;
            adOpt = option;
            adEntry = entry;
            mLabelEntry = labelEntry;

            APP_ID = entry.getAdcode();
            ZONE_ID = entry.getPubid();

            // Multi-process support is turned off, and the GDPR value is added below before build
            // is called.
            TTAdConfig.Builder adConfig = new TTAdConfig.Builder()
                    .appId(APP_ID)
                    .supportMultiProcess(false);

            Consent consent = new Consent(mInterstitial.getContext());
            // GDPR is set to 0 only when consent info is in use and its GDPR status is UNUSE; in
            // every other case, including when info use is off, it is set to 1.
            if (consent.isInfoUse()) {
                if (consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                    adConfig.setGDPR(0);
                } else {
                    adConfig.setGDPR(1);
                }
            } else {
                adConfig.setGDPR(1);
            }

            // Init is asynchronous. Success chains straight into the ad request, while failure is
            // posted to the UI thread before loadFailed is reported.
            TTAdSdk.init(mInterstitial.getContext(), adConfig.build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "init Success : ");
                    loadPangleAd();
                }

                @Override
                public void fail(int code, String msg) {
                    FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "init Fail : [" + code + "][" + msg + "]");
                    mInterstitial.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception while reading the entry, building the config or starting init is
            // reported as a plain failure at once, on the calling thread.
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "Exception loadAdview : " + e.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return "640ab9f2-d8b8-11eb-8e02-021baddf8c08";
    }

    /**
     * Needs an initialised SDK and a set ZONE_ID, so it is called only from the init success
     * callback.
     */
    private void loadPangleAd() {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mInterstitial.getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ZONE_ID)
                .build();

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onError : " + ZONE_ID);
                FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "errorMsg : " + message);
                // Code 20001 is reported to the host as no-fill; every other error code is
                // reported as a generic failure.
                if (code == 20001) {
                    mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                } else {
                    mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onFullScreenVideoAdLoad.");
                // Keeping the ad in this field is what lets Show run later.
                mTTFullScreenVideoAd = ad;
                // Only onAdClose reports to the host, as loadClose; the other interaction events
                // are only logged.
                mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdShow.");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdVideoBarClick.");
                    }

                    @Override
                    public void onAdClose() {
                        FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdClose.");
                        mInterstitial.loadClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoComplete.");
                    }

                    @Override
                    public void onSkippedVideo() {
                        FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onSkippedVideo.");
                    }
                });

                // The success code is set on the host before loadAd, so it is already in place
                // when the host handles the load.
                mInterstitial.nSuccesCode = "640ab9f2-d8b8-11eb-8e02-021baddf8c08";
                mInterstitial.loadAd();
            }

            @Override
            public void onFullScreenVideoCached() {
                FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onFullScreenVideoCached.");
            }
        });
    }

    /**
     * Does nothing if no ad has loaded. Otherwise it shows the ad on the host's current activity,
     * tells the host through showAd, and passes the label entry to the host's label call.
     */
    public void Show() {
        if (mTTFullScreenVideoAd != null) {
            mTTFullScreenVideoAd.showFullScreenVideoAd(mInterstitial.getCurrentActivity());

            mInterstitial.showAd();
            mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, "640ab9f2-d8b8-11eb-8e02-021baddf8c08");
        }
    }
}
