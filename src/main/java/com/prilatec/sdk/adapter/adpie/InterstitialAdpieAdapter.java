/*
 * Loads and shows an AdPie interstitial for the interstitial module. loadAd initializes the SDK if
 * needed, creates the ad for the entry's pubid and relays its load, show, click and dismiss events
 * to mInterstitial. showAd starts a 3-second timer and then calls show. onAdShown cancels the
 * timer, and if the ad is not shown in time, the timer task reports a show failure instead.
 * isRunningShowTimer is shared by showAd, the timer thread and the ad callbacks. While it is set,
 * further show calls are ignored, so at most one show attempt is pending at a time.
 */
package com.prilatec.sdk.adapter.adpie;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAdpieAdapter extends InterstitialBidmad {

    private com.gomfactory.adpie.sdk.InterstitialAd interstitialAd;
    private Timer showTimer;
    /**
     * True from startShowTimer until stopShowTimer runs, either on show or on timeout. showAd
     * returns without acting while it is true.
     */
    private boolean isRunningShowTimer = false;

    public InterstitialAdpieAdapter(InterstitialModule interstitial, AdEntry adEntry, ARPMEntry mLabelEntry) {
        super(interstitial, adEntry, mLabelEntry);
    }

    @Override
    public void loadAd() {
        try {
            if (!AdPieSDK.getInstance().isInitialized())
                AdPieSDK.getInstance().initialize(mInterstitial.getContext(), adEntry.getAdcode());

            interstitialAd = new com.gomfactory.adpie.sdk.InterstitialAd(mInterstitial.getContext(), adEntry.getPubid());
            interstitialAd.setAdListener(new com.gomfactory.adpie.sdk.InterstitialAd.InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdLoaded");
                    // The tag is stored on the module before the module is told of the load.
                    mInterstitial.nSuccesCode = "c7923801-a94e-11ea-8e02-021baddf8c08";
                    // This call on the module, not on the adapter, is how a successful load is
                    // reported.
                    mInterstitial.loadAd();
                }

                @Override
                public void onAdFailedToLoad(int errCode) {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdFailedToLoad : " + errCode);
                    new BMAdError(301).printMsg("c7923801-a94e-11ea-8e02-021baddf8c08", String.valueOf(errCode));
                    // As in the other AdPie adapters, code 100 is reported as NOFILL and any other
                    // code as FAIL.
                    if (errCode == 100)
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    else
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }

                @Override
                public void onAdShown() {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdShown");
                    // The timer is cancelled first so that a successful show is not followed by a
                    // timeout failure.
                    stopShowTimer();
                    mInterstitial.showAd();
                }

                @Override
                public void onAdClicked() {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdClicked");
                    // A module without loadClicked raises NoSuchMethodError, which is ignored so
                    // the click callback does not crash.
                    try {
                        mInterstitial.loadClicked();
                    } catch (NoSuchMethodError ignore) {

                    }
                }

                @Override
                public void onAdDismissed() {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdDismissed");
                    mInterstitial.loadClose();
                }
            });
            interstitialAd.load();

        } catch (Exception e) {
            new BMAdError(300).printMsg("c7923801-a94e-11ea-8e02-021baddf8c08", e.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    @Override
    public void showAd() {
        if (interstitialAd != null) {
            // Calls made while a show is pending are dropped. For example, two showAd calls one
            // second apart call show only once.
            if (!isRunningShowTimer) {
                startShowTimer();
                interstitialAd.show();
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return mInterstitial.isLoaded();
    }

    // Reports a show failure if the ad has not been shown within 3 seconds
    private void startShowTimer() {
        // A new Timer is created for each attempt because a cancelled java.util.Timer cannot
        // schedule again.
        showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Stopping the timer on timeout ends its thread and lets a later showAd try again.
                stopShowTimer();
                try {
                    mInterstitial.showFailed(new BMAdError(140).getMsg());
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
        // The flag is set right after scheduling, so a second showAd call on the same thread
        // already sees it set.
        isRunningShowTimer = true;
    }

    private void stopShowTimer() {
        // showTimer is null before the first show, and then nothing needs cancelling.
        if (showTimer != null) {
            showTimer.cancel();
            isRunningShowTimer = false;
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the timer first prevents a show failure from being reported after the adapter
        // is destroyed.
        stopShowTimer();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
