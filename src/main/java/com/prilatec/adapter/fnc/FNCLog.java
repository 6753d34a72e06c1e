package com.prilatec.adapter.fnc;

import com.prilatec.sdk.LogUtil;

/**
 * 어댑터 라이브러리 로그, SDK 로그로 보낸다
 */
public class FNCLog {

    public static void write(String tag, String msg) {
        LogUtil.write_Log(tag, msg);
    }
}
