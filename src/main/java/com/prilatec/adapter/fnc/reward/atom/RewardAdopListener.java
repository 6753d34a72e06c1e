package com.prilatec.adapter.fnc.reward.atom;

/**
 * Registered with RewardAdopActivity.setRewardAdopListener under the key passed as "listener_key".
 */
public interface RewardAdopListener {

    void onOpenAd();

    void onSkippedAd();

    // Told by RewardAdopCard once the countdown has run out: the reward is earned.
    void onCompleteAd();

    void onCloseAd();

    void onFailedAd();
}
