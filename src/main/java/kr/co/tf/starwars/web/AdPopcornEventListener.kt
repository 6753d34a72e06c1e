/*
 * Receives the offerwall's close and privacy consent events and writes each one to the debug log
 * under a single tag; it takes no other action.
 */
package kr.co.tf.starwars.web

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener
import kr.co.tf.starwars.web.util.LogUtil

// 애드팝콘 오퍼월 이벤트 로그
class AdPopcornEventListener : IAdPOPcornEventListener {
    private val TAG = "AdPOPcornEvent"

    override fun OnClosedOfferWallPage() {
        LogUtil.d(TAG, "OnClosedOfferWallPage")
    }

    override fun OnAgreePrivacy() {
        LogUtil.d(TAG, "OnAgreePrivacy")
    }

    override fun OnDisagreePrivacy() {
        LogUtil.d(TAG, "OnDisagreePrivacy")
    }
}
