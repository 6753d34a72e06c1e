package kr.co.tf.starwars.web

import android.content.Context
import android.os.Looper
import android.webkit.CookieManager
import kotlin.concurrent.thread
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.web.util.Util
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The age signal reaches the site as a cookie and, asked for on the page's thread, as a quoted answer. */
@RunWith(RobolectricTestRunner::class)
class BridgeAgeSignalTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun ageSignalGoesToTheCookieAndToThePage() {
        Host.prepare(context)
        Util.getAgeSignal(context, 7) // Play answers with an error
        shadowOf(Looper.getMainLooper()).idle()
        val failure = Const.getAgeSignal(context)
        assertTrue(failure.isNotEmpty())
        val activity = startWebActivity(context)
        assertTrue(CookieManager.getInstance().getCookie(activity.cookieUrl).contains("location_age_signal=$failure"))

        Util.getAgeSignal(context, 2) // a supervised teen
        shadowOf(Looper.getMainLooper()).idle()
        val signal = Const.getAgeSignal(context)
        assertTrue(signal, signal.contains("fake_install_id"))
        val web = shadowOf(activity.binding.webView)
        val expected = "playAgeSignalsResponse(\"aos\"," + JSONObject.quote(signal) + ")"
        thread(name = "JavaBridge") { activity.bridge.playAgeSignals() }.join()
        assertNotEquals(expected, web.lastEvaluatedJavascript) // handed to the UI thread, not run on the bridge's
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(expected, web.lastEvaluatedJavascript)
    }
}
