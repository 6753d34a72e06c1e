/*
 * Log.d and Log.e wrappers that log a null message as the text null.
 */
package kr.co.tf.starwars.web.util

import android.util.Log

object LogUtil {
    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String, msg: String?, tr: Throwable? = null) {
        Log.e(tag, msg ?: "null", tr)
    }
}
