package com.prilatec.adapter.fnc.reward.atom;

import android.app.Activity;
import android.net.Uri;

import com.prilatec.adapter.fnc.FNCLog;

import java.net.HttpURLConnection;
import java.net.URL;

public class RewardedVideoAdop {

    /**
     * Adop 내부로깅: a GET to the entry's tracking URL with ty=type, for the entry that the most
     * recently created RewardAdopActivity was started with. Runs on its own thread; a failure is
     * only logged.
     */
    public static void requestAtomVideoLog(final String type) {
        final RewardAdopEntry entry = (RewardAdopEntry) ((Activity) RewardAdopActivity.mContext).getIntent().getSerializableExtra("adcode");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Uri.parse(entry.getLog()).buildUpon().appendQueryParameter("ty", type).build().toString();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "ADOP Reward Tracking result : " + type + " : " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "ADOP Reward Tracking error : " + e.toString());
                }
            }
        }).start();
    }
}
