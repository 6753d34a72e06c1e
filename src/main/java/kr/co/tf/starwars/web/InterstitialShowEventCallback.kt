/*
 * Handles show events of an interstitial for slot adNum. Closing grants the reward through
 * loadJavaScript and reloads the ad. A failed open only reloads, and the other events are just
 * logged.
 */
package kr.co.tf.starwars.web

import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.interstitial.AdPopcornSSPInterstitialAd
import com.igaworks.ssp.part.interstitial.listener.IInterstitialShowEventCallbackListener
import kr.co.tf.starwars.web.util.LogUtil

// 보상형 광고 대신 보여준 전면광고: 닫히면 같은 보상을 주고 다시 로드
class InterstitialShowEventCallback(
    private val adNum: Int,
    private val loadJavaScript: LoadJavaScript,
    private val ad: AdPopcornSSPInterstitialAd
) : IInterstitialShowEventCallbackListener {
    private val TAG = "InterstitialShowEvent"

    override fun OnInterstitialOpened() {
        LogUtil.d(TAG, "SSP interstitial $adNum opened")
    }

    override fun OnInterstitialOpenFailed(errorCode: SSPErrorCode?) {
        LogUtil.d(TAG, "SSP interstitial $adNum open failed : ${errorCode?.errorCode}")
        // A failed open grants no reward; the ad is reloaded so this object can be shown again.
        ad.loadAd()
    }

    override fun OnInterstitialClosed(closeEvent: Int) {
        LogUtil.d(TAG, "SSP interstitial $adNum closed : $closeEvent")
        // adNum 4 reports a completed time video ad, and any other number, e.g. 1, reports a
        // completed reward video ad, whatever closeEvent is.
        if (adNum == 4) loadJavaScript.onCompletedTimeVideoAd() else loadJavaScript.onCompletedRewardVideoAd()
        ad.loadAd()
    }

    override fun OnInterstitialClicked() {
        LogUtil.d(TAG, "SSP interstitial $adNum clicked")
    }
}
