package com.prilatec.adapter.fnc.reward.atom;

import java.io.Serializable;

/**
 * ADOP 리워드 광고 정보: in is the video URL, log the tracking URL that gets ty=st/sk/cp.
 * Passed to RewardAdopActivity and RewardAdopCard as the "adcode" extra.
 */
public class RewardAdopEntry implements Serializable {

    private String in;
    private String log;

    public RewardAdopEntry(String in, String log) {
        this.in = in;
        this.log = log;
    }

    public String getIn() {
        return in;
    }

    public String getLog() {
        return log;
    }
}
