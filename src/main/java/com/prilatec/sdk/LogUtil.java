package com.prilatec.sdk;

import android.util.Log;

/**
 * Bidmad SDK 디버그 로그
 */
public class LogUtil {

    private static final String LOG_NAME = "Bidmad";

    /**
     * The tag is a network id or "", so it goes into the message under the one SDK log tag.
     */
    public static void write_Log(String tag, String msg) {
        Log.d(LOG_NAME, "[" + tag + "] " + msg);
    }
}
