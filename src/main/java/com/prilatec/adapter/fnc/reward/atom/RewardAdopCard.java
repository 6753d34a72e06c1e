package com.prilatec.adapter.fnc.reward.atom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.prilatec.adapter.fnc.R;

/**
 * End card, started by RewardAdopActivity when the countdown ends. It tells the listener the ad
 * completed, and closed when the card is closed.
 */
public class RewardAdopCard extends Activity {

    private RewardAdopListener mRewardAdopListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adop_reward_card);

        // The player activity finishes after this one is created, so its listener is still
        // registered under the key.
        mRewardAdopListener = RewardAdopActivity.getRewardAdopListener(getIntent().getStringExtra("listener_key"));
        if (savedInstanceState == null && mRewardAdopListener != null) {
            mRewardAdopListener.onCompleteAd();
        }

        findViewById(R.id.adopCardCloseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mRewardAdopListener != null) {
            mRewardAdopListener.onCloseAd();
        }
        finish();
    }
}
