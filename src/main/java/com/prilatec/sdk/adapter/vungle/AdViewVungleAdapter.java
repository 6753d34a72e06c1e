/*
 * Shows a Vungle banner or MREC inside the host ad view. loadAd starts SDK init with the entry's
 * ad code, the init callback calls bannerLoad, which picks a size and asks Banners to load the
 * placement, and the load callback builds, renders and centres the banner before reporting success
 * or failure to mAdview. The load and play callbacks share the recvResponse flag, so once a result
 * for the current load has been reported, play errors and views only log. The stored consent
 * decision is passed to Vungle right after init is requested, and onDestroy releases the banner
 * created on load.
 */
package com.prilatec.sdk.adapter.vungle;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

public class AdViewVungleAdapter extends AdViewBidmad {

    // Set once a result (success or failure) has been reported for the current load
    private boolean recvResponse = false;

    /**
     * Null until onAdLoad gets a banner from Banners; onDestroy checks it, so destroying before
     * any successful load does nothing.
     */
    private VungleBanner vungleAdView;
    /**
     * Built fresh by bannerLoad on each load and read again in onAdLoad, so the size checked by
     * canPlayAd is the size that was requested.
     */
    private BannerAdConfig bannerAdConfig;

    /**
     * Receives the outcome of Banners.loadBanner: onAdLoad turns a loaded placement into a view,
     * and onError reports the SDK error as a no-fill or a failure.
     */
    private LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdLoad : " + placementId);

            // A load callback alone does not prove a banner of this size can be played, so
            // canPlayAd is checked before getBanner; if it returns false, the load is reported as
            // a plain failure.
            if (Banners.canPlayAd(adEntry.getPubid(), bannerAdConfig.getAdSize())) {
                vungleAdView = Banners.getBanner(adEntry.getPubid(), bannerAdConfig, vunglePlayAdCallback);
                // Vungle's own lifecycle handling is turned off, which leaves destroying the
                // banner to onDestroy.
                vungleAdView.disableLifeCycleManagement(true);
                vungleAdView.renderAd();

                // setPlaceCenter wraps the banner using adEntry before it is added, and success is
                // reported only after the view is in the hierarchy.
                mAdview.addView(mAdview.setPlaceCenter(vungleAdView, adEntry));
                mAdview.loadSuccess(adEntry);
            } else {
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
            // Set in both branches, so a later PlayAdCallback onError or onAdViewed for this load
            // does not report a second result.
            recvResponse = true;
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "LoadAdCallback onError : " + placementId + " / VungleException : " + exception.getLocalizedMessage());
            new BMAdError(301).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", exception.getLocalizedMessage());

            // Exception code 1 is reported as no-fill; every other code is reported as a generic
            // failure.
            if(exception.getExceptionCode() == 1) {
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }
    };

    /**
     * Passed to Banners.getBanner. Besides logging, it forwards clicks and covers results that
     * arrive before onAdLoad has set recvResponse.
     */
    private PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void creativeId(String creativeId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "creativeId : " + creativeId);
        }

        @Override
        public void onAdStart(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdStart : " + placementId);
        }

        @Override
        public void onAdEnd(String placementId, boolean complete, boolean isCTAClicked) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdEnd : " + placementId + " / complete : " + complete + " / isCTAClicked : " + isCTAClicked);
        }

        @Override
        public void onAdEnd(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdEnd : " + placementId);
        }

        @Override
        public void onAdClick(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdClick : " + placementId);
            // Clicks are forwarded every time, whatever the state of recvResponse.
            mAdview.loadClicked(adEntry);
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
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "PlayAdCallback onError : " + placementId + " / VungleException : " + exception.getLocalizedMessage());

            // After loadAd, only the first outcome is reported; onAdLoad has usually set the flag
            // already, so later calls only log.
            if (!recvResponse) {
                new BMAdError(301).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", exception.getLocalizedMessage());

                // Uses the same mapping as the load error: code 1 becomes no-fill, anything else a
                // failure.
                if(exception.getExceptionCode() == 1) {
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                } else {
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            }
            recvResponse = true;
        }

        @Override
        public void onAdViewed(String placementId) {
            LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdViewed : " + placementId);

            // Fallback success report: if the banner is viewed before any result was recorded,
            // success is reported once, and the flag blocks any repeat.
            if(!recvResponse) {
                mAdview.loadSuccess(adEntry);
            }
            recvResponse = true;
        }
    };


    public AdViewVungleAdapter(AdViewModule adview, AdEntry adinfo, ARPMEntry labelEntry) {
        super(adview, adinfo, labelEntry);
    }

    @Override
    public void loadAd() {
        try {
            // Checked first because the SDK is initialised with the Activity's application
            // context; a missing Activity goes to the catch and is reported as a failure with code
            // 300.
            if(mActivity == null) {
                throw new Exception("The Vungle banner must have the application Context of the Activity.");
            }

            // Reset before init so that a new load can report its own result even if this adapter
            // has loaded before.
            recvResponse = false;
            // Init completes asynchronously, and bannerLoad runs only from onSuccess, so a banner
            // is never requested before the SDK is ready.
            Vungle.init(adEntry.getAdcode(), mActivity.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "init onSuccess");
                    bannerLoad();
                }

                @Override
                public void onError(VungleException e) {
                    LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "init onError : " + e.getLocalizedMessage());
                    new BMAdError(300).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", e.getLocalizedMessage());
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "init onAutoCacheAdAvailable : " + placementId);
                }
            });

            // Consent is sent only when a decision exists: YES maps to opted in and any other
            // status to opted out.
            Consent consent = new Consent(mContext);
            if(consent.isConsentObtain()) {
                if(consent.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                } else {
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                }
            }
        } catch (Exception e) {
            new BMAdError(300).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    private void bannerLoad() {
        try {
            bannerAdConfig = new BannerAdConfig();

            // A size of "300x250" selects the MREC size; any other string, such as "320x50", falls
            // back to the standard banner. A null size throws here and is reported through the
            // catch with code 102.
            if(adEntry.getbSize().equals("300x250")) {
                bannerAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
            } else {
                bannerAdConfig.setAdSize(AdConfig.AdSize.BANNER);
            }
            // The placement id comes from getPubid, while init used getAdcode; the result arrives
            // in vungleLoadAdCallback.
            Banners.loadBanner(adEntry.getPubid(), bannerAdConfig, vungleLoadAdCallback);
        } catch (Exception e) {
            new BMAdError(102).printMsg("1e1947d2-eff2-11e9-9e1d-02c31b446301", e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.write_Log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onDestroy");

        // Only the banner view is destroyed; the config and callbacks stay in place for a later
        // loadAd.
        if(vungleAdView != null) {
            vungleAdView.destroyAd();
        }
    }
}
