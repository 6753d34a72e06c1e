/*
 * Loads and shows a Tapjoy rewarded placement for a BaseReward and forwards placement and video
 * callbacks to it, many of them posted to its current activity's UI thread. loadReward fails at
 * once for a zone already in the static loadedZoneIdMap; otherwise it connects to Tapjoy. A
 * successful connect starts a 5 second timer and calls rewardLoad, which requests content with the
 * two listener fields. The request callbacks and the timer compete to report the outcome, and
 * isTimedOut makes a result that arrives after the timer fired be ignored. A loaded zone stays
 * marked until its content is dismissed, and Show displays content only once the placement reports
 * it ready.
 */
package com.prilatec.adapter.fnc.reward;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class RewardTapjoy {
    /**
     * Used as the tag of every log line, given to BaseReward as nSuccesCode and passed to
     * labelInReward. Both return paths of loadReward give it back.
     */
    private static final String SUCCESS_CODE = "6c470ac8-6069-11eb-8e02-021baddf8c08";

    private BaseReward mReward;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    /**
     * Set only by onVideoComplete; onContentDismiss reads it to decide whether to report a skip as
     * well as the close.
     */
    private boolean isRewarded = false;
    private String APP_ID = "";
    private String ZONE_ID = "";
    private TJPlacement rewardPlacement;
    /**
     * Static, so one map is shared by every instance. A zone id is present from a successful
     * request with content until that content is dismissed, and while it is present any new load
     * for that zone fails at once. Key and value are both the zone id, and only presence is
     * checked.
     */
    private static HashMap<String, String> loadedZoneIdMap = new HashMap<>();
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Set by the timer task when it fires and cleared by startTimer. The request callbacks check
     * it so one load is not reported twice.
     */
    private boolean isTimedOut = false;
    private ARPMEntry mLabelEntry;

    /**
     * Duplicate zone case: if ZONE_ID is already in loadedZoneIdMap, loadFailed is posted to the
     * UI thread and no connect happens. Otherwise the connect result decides what follows. The
     * constant is returned in both cases, before any result is known.
     */
    public String loadReward(BaseReward reward, AdEntry entry, AdOption option, ARPMEntry arpmEntry) {
        mReward = reward;
        adOpt = option;
        adEntry = entry;
        mLabelEntry = arpmEntry;

        APP_ID = adEntry.getAdcode();
        ZONE_ID = adEntry.getPubid();

        FNCLog.write(SUCCESS_CODE, "loadedZoneIdMap = " + (loadedZoneIdMap.get(ZONE_ID) != null));

        if (loadedZoneIdMap.get(ZONE_ID) != null) {
            FNCLog.write(SUCCESS_CODE, "Tapjoy ad was loaded with the same ZoneID.");
            mReward.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            });
            return SUCCESS_CODE;
        }

        // Raw Hashtable of connect options; only logging is turned on.
        Hashtable connectFlags = new Hashtable();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

        Tapjoy.connect(mReward.getCurrentActivity().getApplicationContext(), APP_ID, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                FNCLog.write(SUCCESS_CODE, "onConnectSuccess");
                // The timer starts only after a successful connect, so the 5 second limit covers
                // the content request and not the connect itself.
                startTimer();
                rewardLoad();
            }

            @Override
            public void onConnectFailure() {
                FNCLog.write(SUCCESS_CODE, "onConnectFailure");
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        });
        return SUCCESS_CODE;
    }

    /**
     * Request and content listener, handed to Tapjoy.getPlacement in rewardLoad.
     */
    TJPlacementListener iListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement placement) {
            FNCLog.write(SUCCESS_CODE, "onRequestSuccess placemnet name : " + placement.getName());
            // Cancels the pending timeout first so it cannot fire for a request that has already
            // answered.
            stopTimer();
            // The timeout has already reported this load as failed.
            if (isTimedOut) {
                return;
            }
            // A successful request with no available content still counts as a failure. With
            // content, the zone is marked as loaded and loadAd is posted to the UI thread.
            if (placement.isContentAvailable()) {
                FNCLog.write(SUCCESS_CODE, "ContentAvailable");
                mReward.nSuccesCode = SUCCESS_CODE;

                loadedZoneIdMap.put(ZONE_ID, ZONE_ID);

                mReward.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mReward.loadAd(adEntry);
                    }
                });
            } else {
                mReward.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                });
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError e) {
            FNCLog.write(SUCCESS_CODE, "TJPlacementListener onRequestFailure : " + e.code + " / msg : " + e.message);
            stopTimer();
            // Same timeout guard as in onRequestSuccess. The failure here is reported on the
            // callback's own thread, not posted to the UI thread.
            if (isTimedOut) {
                return;
            }
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            FNCLog.write(SUCCESS_CODE, "TJPlacementListener onContentReady");
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            FNCLog.write(SUCCESS_CODE, "TJPlacementListener onContentShow");
            mReward.loadOpened(adEntry);
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            FNCLog.write(SUCCESS_CODE, "TJPlacementListener onContentDismiss");
            // A dismiss with no earlier onVideoComplete is reported as a skip before the close. In
            // both cases the zone leaves loadedZoneIdMap, so a later load for it can go ahead.
            if (!isRewarded) {
                mReward.loadSkipped(adEntry);
            }
            mReward.loadClosed(adEntry);

            loadedZoneIdMap.remove(ZONE_ID);
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String s) {
            FNCLog.write(SUCCESS_CODE, "TJPlacementListener onPurchaseRequest RequestId : " + request.getRequestId() + " / s : " + s);
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String s, int i) {
            FNCLog.write(SUCCESS_CODE, "TJPlacementListener onRewardRequest RequestId:" + request.getRequestId() + " / s " + s + "/ i : " + i);
        }

        @Override
        public void onClick(TJPlacement placement) {
            FNCLog.write(SUCCESS_CODE, "TJPlacementListener onClick");
            mReward.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReward.loadClicked(adEntry);
                }
            });
        }
    };

    /**
     * Video listener attached to the placement in rewardLoad. Here onVideoComplete is the reward
     * signal, since onRewardRequest only logs.
     */
    TJPlacementVideoListener vListener = new TJPlacementVideoListener() {
        @Override
        public void onVideoStart(TJPlacement placement) {
            FNCLog.write(SUCCESS_CODE, "TJPlacementVideoListener onVideoStart");
        }

        @Override
        public void onVideoError(TJPlacement placement, String s) {
            FNCLog.write(SUCCESS_CODE, "TJPlacementVideoListener onVideoError : " + s);
            mReward.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            });
        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
            FNCLog.write(SUCCESS_CODE, "TJPlacementVideoListener onVideoComplete");
            // Set on the callback thread before loadCompleted is posted, so a following
            // onContentDismiss already sees it and does not report a skip.
            isRewarded = true;
            mReward.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReward.loadCompleted(adEntry);
                }
            });
        }
    };

    /**
     * Runs after connect while the timer is running, so each failure path here stops the timer
     * before reporting TYPE_FAIL. GDPR and child-directed settings are applied before the
     * placement is created, and the answer to requestContent arrives in iListener.
     */
    private void rewardLoad() {
        try {
            if (Tapjoy.isConnected()) {
                ConsentUtil.setTapjoyGdpr(mReward.getContext());

                if(adOpt.isChildDirected()){
                    TJPrivacyPolicy.getInstance().setBelowConsentAge(true);
                }

                Tapjoy.setActivity(mReward.getCurrentActivity());
                rewardPlacement = Tapjoy.getPlacement(ZONE_ID, iListener);
                rewardPlacement.setVideoListener(vListener);
                rewardPlacement.requestContent();
            } else {
                stopTimer();
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }

        } catch (Exception e) {
            FNCLog.write(SUCCESS_CODE, "Exception loadReward : " + e.getMessage());
            stopTimer();
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }


    /**
     * Shows content only when a placement exists and reports its content ready; otherwise nothing
     * happens and nothing is reported. The opened event comes later, through onContentShow.
     */
    public void Show() {
        FNCLog.write(SUCCESS_CODE, "Show : " + (rewardPlacement != null && rewardPlacement.isContentReady()));

        if (rewardPlacement != null && rewardPlacement.isContentReady()) {
            rewardPlacement.showContent();
            mReward.showAd(adEntry);
            mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, SUCCESS_CODE);
        }
    }

    /**
     * Stops any earlier timer first, so each instance has at most one pending timeout, and clears
     * isTimedOut for the new request. A fresh Timer is created each time because a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    private void startTimer() {
        stopTimer();
        isTimedOut = false;
        // Fails the load if no request result arrives within 5 seconds
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Set before stopping and reporting, so a request callback that arrives afterwards
                // returns early.
                isTimedOut = true;
                stopTimer();
                mReward.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                });
            }
        };

        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 5000);
    }

    /**
     * The null checks let this run when no timer is pending, as on rewardLoad's failure paths.
     * Clearing the fields makes startTimer build new objects.
     */
    private void stopTimer() {
        FNCLog.write(SUCCESS_CODE, "Call stopTimer");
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

    /**
     * onStart and onStop pass the reward's current activity to Tapjoy's activity lifecycle hooks,
     * so mReward must already have been set by loadReward.
     */
    public void onStart() {
        Tapjoy.onActivityStart(mReward.getCurrentActivity());
    }

    public void onStop() {
        Tapjoy.onActivityStop(mReward.getCurrentActivity());
    }
}
