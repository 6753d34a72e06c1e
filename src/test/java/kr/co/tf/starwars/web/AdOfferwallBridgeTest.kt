/*
 * Calls the WebActivity JavaScript bridge methods for rewarded videos and offerwalls. Through
 * Robolectric's captured logs and started activities, it checks that these open for a signed-in
 * user and show a 'Please Login' dialog otherwise. Bridge calls post their work to the main
 * looper, so the looper is drained before each check. setUp prepares the host and clears the stub
 * server's recorded requests.
 */
package kr.co.tf.starwars.web

import android.content.Context
import android.os.Looper
import android.widget.TextView
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer

/** Tapjoy, IronSource and Adpopcorn videos and offerwalls, TNK Freebank, and the login they need. */
@RunWith(RobolectricTestRunner::class)
class AdOfferwallBridgeTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Host.prepare(context)
        StubServer.clear()
    }

    /**
     * True if any log line under the tag contains the text; logs add up over the test, so a match
     * can come from any earlier call.
     */
    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }

    @Test
    fun offerwallsAndVideosOpenForTheSignedInUser() {
        // A stored USER_ID is what makes the user count as signed in.
        Const.setUser(context, "USER_ID", "u1001")
        val activity = startWebActivity(context)
        val bridge = activity.bridge

        bridge.openVideoTabjoyReady()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logged("LoadJavaScript", "showContentTab onContentShow")) // shown once loaded

        bridge.openVideoIronsrc()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logged("LoadJavaScript", "onRewardedVideoAdRewarded"))

        bridge.openOfferwallAdpopcorn()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logged("AdPOPcornEvent", "OnClosedOfferWallPage"))

        bridge.OpenFreebank()
        val freebank = shadowOf(activity).nextStartedActivity
        assertEquals(TnkActivity::class.java.name, freebank.component?.className)
        assertEquals("u1001", freebank.getStringExtra("UserID"))
        // The freebank screen must stay open after setup with the user id it was given.
        assertFalse(Robolectric.buildActivity(TnkActivity::class.java, freebank).setup().get().isFinishing)
    }

    @Test
    fun offerwallTappedBeforeItWasMadeReadyGetsReady() {
        Const.setUser(context, "USER_ID", "u1001")
        val bridge = startWebActivity(context).bridge
        // Called without the ready step first, and it must still reach the shown state.
        bridge.openOfferwallTabjoy()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logged("LoadJavaScript", "showContentTab onContentShow"))
    }

    @Test
    fun everyAdAndOfferwallAsksForLoginWithoutAUser() {
        val activity = startWebActivity(context)
        val bridge = activity.bridge
        // Every SSP loader, the time video with any token, both videos, both offerwalls and the
        // freebank, as function values.
        val calls = listOf(bridge::loadSSP1_new, bridge::loadSSP2_new, bridge::loadSSP3_new, { bridge.loadSSP_time_new("t") },
            bridge::openVideoIronsrc, bridge::openVideoTabjoyReady, bridge::openOfferwallTabjoy, bridge::openOfferwallAdpopcorn,
            bridge::OpenFreebank)
        for (call in calls) {
            call()
            shadowOf(Looper.getMainLooper()).idle()
            // Only the newest dialog is checked, and reset clears it so the next call must raise
            // its own.
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("Please Login", dialog.findViewById<TextView>(android.R.id.message).text.toString())
            dialog.dismiss()
            ShadowDialog.reset()
        }
        // No screen was opened and no reward callback was sent for any call.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(StubServer.received("/ext/freezone/adpopcorn/video/callback_android.php").isEmpty())
    }
}
