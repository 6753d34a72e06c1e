/*
 * Loads and shows a Tapjoy interstitial placement for a BaseInterstitial host. loadInterstitial
 * stores the entry, then connects to Tapjoy with logging enabled. On connect success it starts a
 * 5000 ms timeout and calls interstitialLoad, which applies privacy settings and requests content
 * for the entry's pubid. The placement callbacks in iListener stop the timer and report the
 * result. Once the timer has fired and set mTimedOut, they return without reporting. Show plays
 * the content only when the placement reports it ready. onStart and onStop forward activity
 * lifecycle to the SDK.
 */
package com.prilatec.adapter.fnc.interstitial;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class InterstitialTapjoy {

    /**
     * Host that receives every load, close and show report; set in loadInterstitial and read by
     * all listeners and timer code afterwards.
     */
    private BaseInterstitial mInterstitial;

    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    /**
     * Created by interstitialLoad and null before that, which Show checks.
     */
    private TJPlacement interstitialPlacement;
    private boolean mInterstitialAdLoaded = false;
    /**
     * Filled from the entry's adcode and used as the Tapjoy connect key.
     */
    private String APP_ID = "";
    /**
     * Filled from the entry's pubid and used as the placement name in interstitialLoad.
     */
    private String ZONE_ID = "";
    private ARPMEntry mLabelEntry;


    /**
     * Returns the constant tag at once; the load result comes later through the connect and
     * placement callbacks.
     */
    public String loadInterstitial(BaseInterstitial interstitial, AdEntry entry, AdOption option, ARPMEntry labelEntry) {

        //=====================================
        // Initialize
        //=====================================
        mInterstitial = interstitial;
        adOpt = option;
        adEntry = entry;
        mLabelEntry = labelEntry;
        APP_ID = entry.getAdcode();
        ZONE_ID = entry.getPubid();

        //=====================================
        // Connect
        //=====================================

        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        // Flag map passed to Tapjoy.connect; here it only turns on SDK logging.
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

        // Connects with the application context of the host's current activity, so the host must
        // have a current activity when this is called.
        Tapjoy.connect(interstitial.getCurrentActivity().getApplicationContext(), APP_ID, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "onConnectSuccess");
                // The timeout starts before content is requested, so a request that never calls
                // back is still reported as failed after 5000 ms. Connect failure reports right
                // away, and no timer runs in that case.
                startTimer();

                // 플레티먼트 초기화 생성 및 요청.
                interstitialLoad();
            }

            @Override
            public void onConnectFailure() {
                FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "onConnectFailure");
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        });

        return "6c470ac8-6069-11eb-8e02-021baddf8c08";
    }


    // =================================================================
    // For Load Interstitial
    // =================================================================

    /************************************************************
    Interstitial Placement Listeners
     ************************************************************/
    TJPlacementListener iListener = new TJPlacementListener() {
        // Reports the request result to the host unless the timeout has already done so.
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {

            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRequestSuccess placemnet name : " + tjPlacement.getName());
            // Stopping the timer before anything else keeps the timeout from also firing after
            // this callback reports, so the host gets a single outcome.
            stopTimer();
            // The timeout has already reported this load as failed.
            if (mTimedOut) {
                return;
            }
            // A successful request with no content available still counts as a failure for the
            // host. Both outcomes are posted to the UI thread.
            if(tjPlacement.isContentAvailable()) {
                FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "ContentAvailable");
                mInterstitialAdLoaded = true;
                // The success code is set before loadAd is posted, so it is in place when the host
                // handles the load.
                mInterstitial.nSuccesCode = "6c470ac8-6069-11eb-8e02-021baddf8c08";
                mInterstitial.getCurrentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        //INTERSTITIAL LOAD SUCCESS
                        mInterstitial.loadAd();
                    }
                });
            } else {
                mInterstitial.getCurrentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                });
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onRequestFailure : " + tjError.code +  " / msg : " +tjError.message);
            // Same timer handling as onRequestSuccess, but this failure is reported on the
            // callback's own thread rather than posted to the UI thread.
            stopTimer();
            if (mTimedOut) {
                return;
            }

            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onContentReady");
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onContentShow");
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onContentDismiss");
            // Dismissing shown content is forwarded to the host as loadClose; the remaining
            // listener methods only log.
            mInterstitial.loadClose();
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onPurchaseRequest RequestId : " + tjActionRequest.getRequestId() +" / s : " +s);
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onRewardRequest RequestId:" + tjActionRequest.getRequestId() + " / s " + s+"/ i : " +i);
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onClick");
        }
    };

    /**
     * Video events are only logged; none of them reports to the host.
     */
    TJPlacementVideoListener vListener = new TJPlacementVideoListener() {
        @Override
        public void onVideoStart(TJPlacement tjPlacement) {
            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementVideoListener onVideoStart");
        }

        /* when occurs error in playing video */
        @Override
        public void onVideoError(TJPlacement tjPlacement, String s) {
            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementVideoListener onVideoError : " + s);
        }

        @Override
        public void onVideoComplete(TJPlacement tjPlacement) {
            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementVideoListener onVideoComplete");
        }
    };

    /**
     * Called after connect success with the timer already running. Every failure path here stops
     * the timer before reporting, so the timeout cannot report a second time.
     */
    public void interstitialLoad() {
        try {
            if (Tapjoy.isConnected()) {

                // GDPR and child-directed privacy settings are applied before the placement is
                // created and requested.
                ConsentUtil.setTapjoyGdpr(mInterstitial.getContext());

                if(adOpt.isChildDirected()) {
                    TJPrivacyPolicy.getInstance().setBelowConsentAge(true);
                }

                if(adOpt.isChildDirected()) {
                    TJPrivacyPolicy.getInstance().setBelowConsentAge(true);
                }

                // Tapjoy receives the current activity before the placement is fetched.
                Tapjoy.setActivity(mInterstitial.getCurrentActivity());
                // The placement is bound to iListener and vListener, which carry all later results
                // for this load.
                interstitialPlacement = Tapjoy.getPlacement(ZONE_ID, iListener);
                interstitialPlacement.setVideoListener(vListener);
                interstitialPlacement.requestContent();
            }
            else {
                FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "Tapjoy interstitialLoad() Tapjoy.isConnected() failed!!");
                stopTimer();
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {
            FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "Exception loadInterstitial : " + e.getMessage());
            stopTimer();
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    public void Show() {

        FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "Tapjoy Show()");
        // Requires both a placement and ready content. Otherwise Show only logs, and the host gets
        // no report.
        if (interstitialPlacement != null && interstitialPlacement.isContentReady()) {
            // Tapjoy Interstitial Show
            interstitialPlacement.showContent();
            mInterstitial.showAd();
            mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, "6c470ac8-6069-11eb-8e02-021baddf8c08");
        }
    }

    /**
     * onStart and onStop forward the host activity's start and stop to Tapjoy. They read
     * mInterstitial, so they must run after loadInterstitial.
     */
    public void onStart() {
        Tapjoy.onActivityStart(mInterstitial.getCurrentActivity());
    }

    public void onStop() {
        Tapjoy.onActivityStop(mInterstitial.getCurrentActivity());
    }


    ////////////////////////////////////////////
    // handler timer
    ////////////////////////////////////////////
    private Timer mTimer;
    /**
     * mTimer and mTimerTask hold the pending timeout. mTimedOut records that it fired, which makes
     * the placement callbacks return without reporting.
     */
    private TimerTask mTimerTask;
    private boolean mTimedOut = false;

    /**
     * Cancels any earlier timeout and clears mTimedOut before scheduling a new one, so each
     * connect success starts a fresh 5000 ms window.
     */
    private void startTimer() {
        stopTimer();
        mTimedOut = false;

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The flag is set before the failure is reported, so a placement callback that
                // arrives later sees it and stays silent. The task runs on the Timer's own thread,
                // so the report is posted to the UI thread.
                mTimedOut = true;
                stopTimer();

                mInterstitial.getCurrentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                });

            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 5000);
    }

    /**
     * Can be called any number of times: each part is cancelled only when present, then set to
     * null. It does not reset mTimedOut; only startTimer does. When it is called from inside the
     * running task, Timer.cancel lets that task finish.
     */
    private void stopTimer() {
        FNCLog.write("6c470ac8-6069-11eb-8e02-021baddf8c08", "Call stopTimer");

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

    }
}
