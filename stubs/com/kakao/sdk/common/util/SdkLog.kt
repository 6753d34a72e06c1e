// Stand-in for the Kakao SDK v2-common logger (com.kakao.sdk.common.util.SdkLog).
package com.kakao.sdk.common.util

import android.util.Log

object SdkLog {
    @JvmStatic
    fun e(logged: Any?) {
        Log.e("KakaoSdk", logged.toString())
    }
}
