/*
 * Plays rewarded videos through the bridge with a signed-in user and checks the reward callbacks
 * the stub server receives. The first ad reports the user id and loads again. The second falls
 * back to an interstitial once its video is used up. A call made before the ads exist shows a
 * loading toast. The time video calls back the host that the device language selects.
 */
package kr.co.tf.starwars.web

import android.content.Context
import android.content.Intent
import android.os.Looper
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** AdPopcorn reward videos, the interstitial shown when a video is not ready, and their reward callbacks. */
@RunWith(RobolectricTestRunner::class)
class AdRewardBridgeTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val rewardPath = "/ext/freezone/adpopcorn/video/callback_android.php"
    private lateinit var activity: WebActivity

    @Before
    fun setUp() {
        Host.prepare(context)
        StubServer.clear()
        Const.setUser(context, "USER_ID", "u1001")
        // Each test starts with the activity up, so the ads have been made before the bridge is
        // called.
        activity = startWebActivity(context)
    }

    @Test
    fun rewardVideoPaysTheRewardCallbackAndLoadsAgain() {
        activity.bridge.loadSSP1_new()

        waitUntil("reward callback") { StubServer.received(rewardPath).isNotEmpty() }
        val sent = StubServer.received(rewardPath).single()
        assertEquals("api.fanapp.example", sent.host)
        // The callback query carries only the user id.
        assertEquals("dynamicUserId=u1001", sent.query)
        // After the reward, the ad has loaded again and is ready.
        assertTrue(activity.bridge.igawRewardVideoAd1.isReady)
    }

    @Test
    fun interstitialStandsInForAVideoNotReadyAndPaysTheSameReward() {
        val bridge = activity.bridge
        assertTrue(bridge.igawRewardVideoAd2.isReady)
        bridge.loadSSP2_new()
        // Tasks that other threads posted may come first; stop once the video has played, its reload still queued.
        val looper = shadowOf(Looper.getMainLooper())
        // Runs one main-looper task at a time until the video has played; if the looper empties
        // first the loop stops too, and the next assertion fails.
        while (bridge.igawRewardVideoAd2.isReady && !looper.isIdle) looper.runOneTask()
        assertFalse(bridge.igawRewardVideoAd2.isReady)
        // This call comes while the video is not ready, so the interstitial plays and pays the
        // same callback.
        bridge.loadSSP2_new()

        waitUntil("two reward callbacks") { StubServer.received(rewardPath).size == 2 }
        assertTrue(bridge.interstitialAd2.isLoaded)
    }

    @Test
    fun videoAskedForBeforeTheAdsAreMadeSaysTheyAreLoading() {
        // The SDK's init callback, which makes the ads, has not run yet.
        val early = Robolectric.buildActivity(WebActivity::class.java, Intent(context, WebActivity::class.java)).create().get()
        early.bridge.loadSSP1_new()
        assertEquals("광고 로딩 중입니다. 잠시 후 다시 시도해주세요.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun timeVideoCallsBackTheSiteOfTheDeviceLanguage() {
        // Maps each language to its expected host: string resources for en, ja, zh and ko, and 0
        // for vi, whose host is a fixed name.
        val sites = listOf("en" to R.string.default_en, "ja" to R.string.default_jp, "zh" to R.string.default_ch,
            "vi" to 0, "ko" to R.string.default_kr)
        for ((language, site) in sites) {
            // Changing qualifiers sets the device language that the next call reads.
            RuntimeEnvironment.setQualifiers(language)
            activity.bridge.loadSSP_time_new("tok-$language")
            // Each round uses its own token so callbacks from earlier rounds are told apart.
            waitUntil("time callback in $language") { StubServer.received("/api/timeupappcb").any { it.query == "tetoken=tok-$language" } }
            val host = StubServer.received("/api/timeupappcb").single { it.query == "tetoken=tok-$language" }.host
            assertEquals(if (site == 0) "vn.fanapp.example" else context.getString(site), host)
        }
    }
}
