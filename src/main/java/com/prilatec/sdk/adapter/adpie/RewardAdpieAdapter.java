/*
 * Loads and shows an AdPie rewarded video for the reward module. loadAd initializes the SDK if
 * needed, creates the video ad for the entry's pubid and relays its events to mReward. showAd
 * starts a 3-second timer before calling show. onRewardedVideoStarted cancels the timer; otherwise
 * the timer reports a show failure. When the video finishes, COMPLETED becomes loadCompleted,
 * SKIPPED or ERROR becomes loadSkipped, and loadClosed follows in every case. isRunningShowTimer,
 * shared by showAd, the timer thread and the callbacks, keeps a second show from starting while
 * one is pending.
 */
package com.prilatec.sdk.adapter.adpie;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.RewardedVideoAd;
import com.gomfactory.adpie.sdk.videoads.FinishState;

import java.util.Timer;
import java.util.TimerTask;

public class RewardAdpieAdapter extends RewardBidmad {

    /**
     * Set in loadAd; showAd uses it only when it is non-null.
     */
    private com.gomfactory.adpie.sdk.RewardedVideoAd rewardedVideoAd;
    private Timer showTimer;
    /**
     * While true, showAd ignores calls. It is cleared by stopShowTimer or by the timeout task.
     */
    private boolean isRunningShowTimer = false;

    public RewardAdpieAdapter(RewardModule reward, AdEntry adInfo, ARPMEntry labelInfo) {
        super(reward, adInfo, labelInfo);
    }

    @Override
    public void loadAd() {
        try {
            if (!AdPieSDK.getInstance().isInitialized())
                AdPieSDK.getInstance().initialize(mReward.getContext(), adEntry.getAdcode());

            rewardedVideoAd = new RewardedVideoAd(mReward.getContext(), adEntry.getPubid());
            rewardedVideoAd.setAdListener(new RewardedVideoAd.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoLoaded() {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoLoaded");
                    // The tag is stored on the module before the load is reported.
                    mReward.nSuccesCode = "c7923801-a94e-11ea-8e02-021baddf8c08";
                    mReward.loadAd(adEntry);
                }

                @Override
                public void onRewardedVideoFailedToLoad(int errCode) {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoFailedToLoad : " + errCode);
                    new BMAdError(301).printMsg("c7923801-a94e-11ea-8e02-021baddf8c08", String.valueOf(errCode));
                    // Code 100 is reported as NOFILL; any other code is reported as FAIL.
                    if (errCode == 100)
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    else
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }

                @Override
                public void onRewardedVideoClicked() {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoClicked");
                    mReward.loadClicked(adEntry);
                }

                @Override
                public void onRewardedVideoStarted() {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoStarted");
                    // The timer is cancelled when playback starts, so a started video never
                    // triggers the timeout failure.
                    stopShowTimer();
                    mReward.showAd(adEntry);
                }

                @Override
                public void onRewardedVideoFinished(FinishState state) {
                    LogUtil.write_Log("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoFinished");
                    // COMPLETED reports loadCompleted, and SKIPPED and ERROR both report
                    // loadSkipped. Any other state reports neither.
                    switch (state) {
                        case COMPLETED:
                            mReward.loadCompleted(adEntry);
                            break;
                        case SKIPPED:
                        case ERROR:
                            mReward.loadSkipped(adEntry);
                            break;
                    }
                    // The close is reported after the completed or skipped event, whatever the
                    // finish state.
                    mReward.loadClosed(adEntry);
                }
            });
            rewardedVideoAd.load();
        } catch (Exception e) {
            new BMAdError(300).printMsg("c7923801-a94e-11ea-8e02-021baddf8c08", e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    @Override
    public void showAd() {
        if (rewardedVideoAd != null) {
            // A show attempt already pending causes this call to be dropped, so show runs once per
            // timer.
            if (!isRunningShowTimer) {
                startShowTimer();
                rewardedVideoAd.show();
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return mReward.isLoaded();
    }

    // Reports a show failure if the video has not started within 3 seconds
    private void startShowTimer() {
        // Each attempt gets a new Timer, since a cancelled java.util.Timer cannot schedule again.
        showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Clearing the flag on timeout lets a later showAd start a new attempt after the
                // failure is reported.
                isRunningShowTimer = false;
                try {
                    // A NoSuchMethodError from a module without this showFailed signature is
                    // printed, so the timer thread does not crash.
                    mReward.showFailed(new BMAdError(140).getMsg(), adEntry);
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
        isRunningShowTimer = true;
    }

    private void stopShowTimer() {
        // showTimer is null before the first show, so nothing needs cancelling then.
        if (showTimer != null) {
            showTimer.cancel();
            isRunningShowTimer = false;
        }
    }

    @Override
    public void onDestroy() {
        rewardedVideoAd.destroy();
    }
}
