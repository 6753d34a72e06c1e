/*
 * Covers popups opened through onCreateWindow. A popup is shown in binding.childView and shares
 * the main WebView's "android" bridge object. The home button appears only while the popup shows a
 * page of another site. Home asks the page to close with window.close(), and the popup view is
 * removed only when onCloseWindow follows. The back key first goes back in the popup, then closes
 * it, then goes back in the main WebView, and finally starts EndPopupActivity. ShadowSystemClock
 * is moved ahead so that presses are not read as a quick second press.
 */
package kr.co.tf.starwars.web

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import java.time.Duration
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import kr.co.tf.starwars.popup.EndPopupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class PopupWindowTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: WebActivity

    @Before
    fun start() {
        Host.prepare(context)
        activity = startWebActivity(context)
    }

    /** The page calls window.open: the WebView asks its chrome client for a window and loads [url] in it. */
    private fun openPopup(url: String): WebView {
        val main = activity.binding.webView
        val transport = main.WebViewTransport()
        shadowOf(main).webChromeClient.onCreateWindow(main, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        val popup = transport.webView
        // Finishing a page is what shows or hides the home button, based on the URL given here.
        shadowOf(popup).webViewClient.onPageFinished(popup, url)
        return popup
    }

    /**
     * Only the key-down is sent, and it goes straight to onKeyDown.
     */
    private fun back() = activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @Test
    fun popupSharesTheBridgeShowsHomeOnAnOuterSiteAndHomeClosesIt() {
        val popup = openPopup("https://" + context.getString(R.string.default_kr) + "/vote")
        assertEquals(View.VISIBLE, activity.binding.childView.visibility)
        // The popup must hold the same bridge instance, not just an equal one.
        assertSame(shadowOf(activity.binding.webView).getJavascriptInterface("android"), shadowOf(popup).getJavascriptInterface("android"))
        // On the app's kr site, the home button stays hidden.
        assertEquals(View.GONE, activity.binding.btnHome.visibility)

        shadowOf(popup).webViewClient.onPageFinished(popup, "https://m.facebook.com/login")
        assertEquals(View.VISIBLE, activity.binding.btnHome.visibility)

        activity.binding.btnHome.performClick()
        // Home only runs window.close() in the popup, and the popup is still attached until
        // onCloseWindow is called.
        assertEquals("javascript:window.close();", shadowOf(popup).lastEvaluatedJavascript)
        assertEquals(View.GONE, activity.binding.btnHome.visibility)
        shadowOf(popup).webChromeClient.onCloseWindow(popup)
        assertEquals(View.GONE, activity.binding.childView.visibility)
        assertEquals(0, activity.binding.childView.childCount)
    }

    @Test
    fun backKeyGoesBackInPopupThenClosesItThenGoesBackThenAsksToEnd() {
        val popup = openPopup("https://m.facebook.com/login")
        shadowOf(popup).setCanGoBack(true)
        back()
        assertEquals(1, shadowOf(popup).goBackInvocations)

        shadowOf(popup).setCanGoBack(false)
        back()
        // With no history left, back closes the popup the same way home does.
        assertEquals("javascript:window.close();", shadowOf(popup).lastEvaluatedJavascript)
        shadowOf(popup).webChromeClient.onCloseWindow(popup)

        val main = shadowOf(activity.binding.webView)
        main.setCanGoBack(true)
        // The one-second gap keeps this press from counting as a second press within 500 ms of the
        // one that closed the popup.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        back()
        assertEquals(1, main.goBackInvocations)
        // A single back with history only goes back and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        // A second back within 500 ms, or no page to go back to, asks whether to end the app.
        back()
        // This press comes at once, with history still present, yet it starts the end prompt
        // without going back again, as the unchanged count at the end shows.
        assertEquals(EndPopupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        main.setCanGoBack(false)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // After the gap, this press is not a quick second press, so the prompt comes only because
        // there is no page left to go back to.
        back()
        assertEquals(EndPopupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(1, main.goBackInvocations)
    }

    @Test
    fun endPopupOkAndCancelBothCloseIt() {
        // Both OK and cancel finish the prompt.
        for (button in listOf(R.id.btn_end_ok, R.id.btn_end_cancel)) {
            val popup = Robolectric.buildActivity(EndPopupActivity::class.java).setup().get()
            popup.findViewById<View>(button).performClick()
            assertTrue(popup.isFinishing)
        }
    }
}
