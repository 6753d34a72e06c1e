/*
 * Checks Google sign-in started from the page. The bridge registered as "android" receives gLogIn
 * and starts the sign-in screen with the web client ID. The result is then posted by the WebView
 * as a form, which DeviceWebView records. A result with no token, a blank token or a cancel posts
 * nothing.
 */
package kr.co.tf.starwars.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceWebView::class])
class GoogleSignInTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: WebActivity

    @Before
    fun start() {
        Host.prepare(context)
        activity = startWebActivity(context)
    }

    /** The page calls gLogIn; the sign-in screen answers [resultCode] with [account]; returns what the WebView posted. */
    private fun signIn(resultCode: Int, account: Intent?): Pair<String, String>? {
        (shadowOf(activity.binding.webView).getJavascriptInterface("android") as LoadJavaScript).gLogIn("{}")
        // The sign-in screen is only read after the work queued on the main looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.action)
        // The screen must ask for a server token for this exact web client ID.
        assertEquals(context.getString(R.string.Google_Web_Client_ID), screen.getStringExtra("serverClientId"))
        shadowOf(activity).receiveResult(screen, resultCode, account)
        shadowOf(Looper.getMainLooper()).idle()
        // This value stays null until postUrl is called, so null means nothing was posted.
        return Shadow.extract<DeviceWebView>(activity.binding.webView).lastPost
    }

    @Test
    fun signedInAccountsTokenIsPostedToTheSite() {
        val posted = signIn(Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "tok.en.1").putExtra(GoogleSignIn.EXTRA_EMAIL, "fan@example.com"))
        assertEquals("http://" + context.getString(R.string.default_kr) + "/tfcs/google_callback_jwt.php" to "aosGauth=tok.en.1&from=aos", posted)
    }

    @Test
    fun cancelledOrTokenlessSignInPostsNothing() {
        assertNull(signIn(Activity.RESULT_CANCELED, null))
        assertNull(signIn(Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "fan@example.com")))
        // A token of only whitespace counts as no token.
        assertNull(signIn(Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, " ")))
    }
}
