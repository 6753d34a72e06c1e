/*
 * Shows an AdPie banner inside the ad-view module. loadAd initializes the AdPie SDK if needed and
 * creates an AdView. The view's listener adds it centered to the module on load and reports
 * success, no-fill, failure or a click. The slot id comes from the entry's pubid, and onDestroy
 * releases the view.
 */
package com.prilatec.sdk.adapter.adpie;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.AdView;

public class AdViewAdpieAdapter extends AdViewBidmad {

    private AdView adView;

    public AdViewAdpieAdapter(AdViewModule adview, AdEntry adInfo, ARPMEntry labelInfo) {
        super(adview, adInfo, labelInfo);
    }

    @Override
    public void loadAd() {
        try {
            // Initialization is skipped once the SDK reports it is initialized, so only the first
            // ad code used in the process sets it up.
            if (!AdPieSDK.getInstance().isInitialized())
                AdPieSDK.getInstance().initialize(mAdview.getContext(), adEntry.getAdcode());

            adView = new AdView(mAdview.getContext());
            adView.setAdListener(new AdView.AdListener() {
                @Override
                public void onAdLoaded() {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdLoaded");
                    // The banner is added to the module only after it loads, wrapped by
                    // setPlaceCenter for centering.
                    mAdview.addView(mAdview.setPlaceCenter(adView, adEntry));
                    mAdview.loadSuccess(adEntry);
                }

                @Override
                public void onAdFailedToLoad(int errCode) {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdFailedToLoad : " + errCode);
                    new BMAdError(301).printMsg("c7923801-a94e-11ea-8e02-021baddf8c08", String.valueOf(errCode));
                    // Error code 100 is reported as NOFILL; any other code is reported as FAIL.
                    if (errCode == 100)
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    else
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }

                @Override
                public void onAdClicked() {
                    mAdview.loadClicked(adEntry);
                }
            });

            // The listener is attached before load so no load callback is missed.
            adView.setSlotId(adEntry.getPubid());
            adView.load();

        } catch (Exception e) {
            new BMAdError(300).printMsg("c7923801-a94e-11ea-8e02-021baddf8c08", e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run before any load or more than once.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
